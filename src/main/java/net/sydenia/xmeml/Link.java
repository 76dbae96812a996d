package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for link complex type.
 */
@Root(strict = false)
public class Link {

    /**
     * Every link field is optional. A link may carry any subset, so each value needs a null check.
     */
    @Element(required = false)
    protected String mediatype;
    /**
     * Boxed BigInteger, so an absent trackindex stays null and is not read as zero.
     */
    @Element(required = false)
    protected BigInteger trackindex;
    @Element(required = false)
    protected BigInteger clipindex;
    @Element(required = false)
    protected BigInteger groupindex;
    /**
     * Kept as a plain string. Nothing here resolves it against other elements.
     */
    @Element(required = false)
    protected String linkclipref;

    /**
     * Gets the value of the mediatype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMediatype() {
        return mediatype;
    }

    /**
     * Sets the value of the mediatype property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMediatype(String value) {
        this.mediatype = value;
    }

    /**
     * Gets the value of the trackindex property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getTrackindex() {
        return trackindex;
    }

    /**
     * Sets the value of the trackindex property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setTrackindex(BigInteger value) {
        this.trackindex = value;
    }

    /**
     * Gets the value of the clipindex property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getClipindex() {
        return clipindex;
    }

    /**
     * Sets the value of the clipindex property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setClipindex(BigInteger value) {
        this.clipindex = value;
    }

    /**
     * Gets the value of the groupindex property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getGroupindex() {
        return groupindex;
    }

    /**
     * Sets the value of the groupindex property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setGroupindex(BigInteger value) {
        this.groupindex = value;
    }

    /**
     * Gets the value of the linkclipref property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLinkclipref() {
        return linkclipref;
    }

    /**
     * Sets the value of the linkclipref property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLinkclipref(String value) {
        this.linkclipref = value;
    }

}
