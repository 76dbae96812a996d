package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for comments complex type.
 */
@Root(strict = false)
public class Comments {

    /**
     * All six comment fields are optional strings. Any field whose element is absent stays null.
     */
    @Element(required = false)
    protected String mastercomment1;
    @Element(required = false)
    protected String mastercomment2;
    @Element(required = false)
    protected String mastercomment3;
    @Element(required = false)
    protected String mastercomment4;
    @Element(required = false)
    protected String clipcommenta;
    @Element(required = false)
    protected String clipcommentb;

    /**
     * Gets the value of the mastercomment1 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMastercomment1() {
        // Null when no mastercomment1 element was read.
        return mastercomment1;
    }

    /**
     * Sets the value of the mastercomment1 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMastercomment1(String value) {
        this.mastercomment1 = value;
    }

    /**
     * Gets the value of the mastercomment2 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMastercomment2() {
        return mastercomment2;
    }

    /**
     * Sets the value of the mastercomment2 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMastercomment2(String value) {
        this.mastercomment2 = value;
    }

    /**
     * Gets the value of the mastercomment3 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMastercomment3() {
        return mastercomment3;
    }

    /**
     * Sets the value of the mastercomment3 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMastercomment3(String value) {
        this.mastercomment3 = value;
    }

    /**
     * Gets the value of the mastercomment4 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMastercomment4() {
        return mastercomment4;
    }

    /**
     * Sets the value of the mastercomment4 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMastercomment4(String value) {
        this.mastercomment4 = value;
    }

    /**
     * Gets the value of the clipcommenta property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClipcommenta() {
        // Null when no clipcommenta element was read.
        return clipcommenta;
    }

    /**
     * Sets the value of the clipcommenta property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClipcommenta(String value) {
        this.clipcommenta = value;
    }

    /**
     * Gets the value of the clipcommentb property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClipcommentb() {
        return clipcommentb;
    }

    /**
     * Sets the value of the clipcommentb property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClipcommentb(String value) {
        this.clipcommentb = value;
    }

}
