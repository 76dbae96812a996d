package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for file complex type.
 */
@Root(strict = false)
public class File {

    @Element(required = false)
    protected String name;
    @Element(required = false)
    protected Rate rate;
    @Element(required = false)
    protected BigInteger duration;
    @Element(required = false)
    protected Media media;
    @Element(required = false)
    protected Timecode timecode;
    /**
     * Stored exactly as read. It is not parsed or checked as a URL here.
     */
    @Element(required = false)
    protected String pathurl;
    /**
     * Width and height are optional and stay null when absent, so callers should not assume they
     * have dimensions.
     */
    @Element(required = false)
    protected BigInteger width;
    @Element(required = false)
    protected BigInteger height;
    /**
     * Optional source name. It stays null when the element is absent.
     */
    @Element(required = false)
    protected String mediaSource;
    /**
     * Required attribute: a file element without id fails to read, and writing fails while id is
     * null.
     */
    @Attribute
    protected String id;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the rate property.
     *
     * @return possible object is
     * {@link Rate }
     */
    public Rate getRate() {
        return rate;
    }

    /**
     * Sets the value of the rate property.
     *
     * @param value allowed object is
     *              {@link Rate }
     */
    public void setRate(Rate value) {
        this.rate = value;
    }

    /**
     * Gets the value of the duration property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setDuration(BigInteger value) {
        this.duration = value;
    }

    /**
     * Gets the value of the media property.
     *
     * @return possible object is
     * {@link Media }
     */
    public Media getMedia() {
        return media;
    }

    /**
     * Sets the value of the media property.
     *
     * @param value allowed object is
     *              {@link Media }
     */
    public void setMedia(Media value) {
        this.media = value;
    }

    /**
     * Gets the value of the timecode property.
     *
     * @return possible object is
     * {@link Timecode }
     */
    public Timecode getTimecode() {
        return timecode;
    }

    /**
     * Sets the value of the timecode property.
     *
     * @param value allowed object is
     *              {@link Timecode }
     */
    public void setTimecode(Timecode value) {
        this.timecode = value;
    }

    /**
     * Gets the value of the pathurl property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPathurl() {
        return pathurl;
    }

    /**
     * Sets the value of the pathurl property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPathurl(String value) {
        this.pathurl = value;
    }

    /**
     * Gets the value of the width property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setWidth(BigInteger value) {
        this.width = value;
    }

    /**
     * Gets the value of the height property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setHeight(BigInteger value) {
        this.height = value;
    }

    /**
     * Gets the value of the mediaSource property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMediaSource() {
        return mediaSource;
    }

    /**
     * Sets the value of the mediaSource property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMediaSource(String value) {
        this.mediaSource = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        // Never null after a successful read, because the attribute is required.
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

}
