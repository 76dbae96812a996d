package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for audiochannel complex type.
 */
@Root(strict = false)
public class Audiochannel {

    @Element(required = false)
    protected String channellabel;
    /**
     * A primitive int defaults to 0 when the element is absent, so a missing sourcechannel reads
     * the same as channel 0.
     */
    @Element(required = false)
    protected int sourcechannel;

    /**
     * Gets the value of the channellabel property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getChannellabel() {
        return channellabel;
    }

    /**
     * Sets the value of the channellabel property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChannellabel(String value) {
        this.channellabel = value;
    }

    /**
     * Gets the value of the sourcechannel property.
     */
    public int getSourcechannel() {
        return sourcechannel;
    }

    /**
     * Sets the value of the sourcechannel property.
     */
    public void setSourcechannel(int value) {
        this.sourcechannel = value;
    }

}
