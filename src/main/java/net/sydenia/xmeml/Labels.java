package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for labels complex type.
 */
@Root(strict = false)
public class Labels {

    /**
     * Both labels are optional strings and stay null when absent.
     */
    @Element(required = false)
    protected String label;
    @Element(required = false)
    protected String label2;

    /**
     * Gets the value of the label property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the label2 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLabel2() {
        // Null when no label2 element was read.
        return label2;
    }

    /**
     * Sets the value of the label2 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLabel2(String value) {
        this.label2 = value;
    }

}
