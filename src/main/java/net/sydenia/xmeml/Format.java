package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for format complex type.
 */
@Root(strict = false)
public class Format {

    /**
     * Required: a format element without samplecharacteristics fails to read, and writing fails
     * while the field is null.
     */
    @Element
    protected Samplecharacteristics samplecharacteristics;

    /**
     * Gets the value of the samplecharacteristics property.
     *
     * @return possible object is
     * {@link Samplecharacteristics }
     */
    public Samplecharacteristics getSamplecharacteristics() {
        return samplecharacteristics;
    }

    /**
     * Sets the value of the samplecharacteristics property.
     *
     * @param value allowed object is
     *              {@link Samplecharacteristics }
     */
    public void setSamplecharacteristics(Samplecharacteristics value) {
        this.samplecharacteristics = value;
    }

}
