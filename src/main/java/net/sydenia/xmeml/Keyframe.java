package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for keyframe complex type.
 */
@Root(strict = false)
public class Keyframe {

    /**
     * Required Double: an absent when element fails the read rather than yielding null.
     */
    @Element
    protected Double when;
    /**
     * Kept as a raw string because its type is not fixed here. No parsing is done. Optional, like
     * the other optional elements.
     */
    @Element(required = false)
    protected String value;

    /**
     * Gets the value of the when property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getWhen() {
        return when;
    }

    /**
     * Sets the value of the when property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setWhen(Double value) {
        this.when = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

}
