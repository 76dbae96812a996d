package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for clip complex type.
 *
 */
@Root(strict = false)
public class Clip {

    @Element(required = false)
    protected String name;
    @Element(required = false)
    protected BigInteger duration;
    @Element(required = false)
    protected Rate rate;
    /**
     * Unlike Clipitem, this field has no default, so an absent enabled element reads as false.
     */
    @Element(required = false)
    protected boolean enabled;
    @Element(required = false)
    protected BigInteger in;
    @Element(required = false)
    protected BigInteger out;
    @Element(required = false)
    protected String masterclipid;
    /**
     * An absent ismasterclip element reads as false.
     */
    @Element(required = false)
    protected boolean ismasterclip;
    @Element(required = false)
    protected Labels labels;
    @Element(required = false)
    protected Comments comments;
    @Element(required = false)
    protected Subclipinfo subclipinfo;
    @Element(required = false)
    protected File file;
    @Element(required = false)
    protected Sourcetrack sourcetrack;
    /**
     * A boxed Double, so an absent element stays null and can be told apart from 0.0.
     */
    @Element(required = false)
    protected Double subframeoffset;
    @Element(required = false)
    protected Timecode timecode;
    @Element(required = false)
    protected Media media;
    @Element(required = false)
    protected BigInteger start;
    @Element(required = false)
    protected BigInteger end;
    @Element(required = false)
    protected BigInteger startoffset;
    @Element(required = false)
    protected BigInteger endoffset;
    @Element(required = false)
    protected String defaultangle;
    @Element(required = false)
    protected String uuid;
    @Element(required = false)
    protected String subclipmasterid;
    /**
     * Required attribute: a clip without id fails to read, and writing fails while id is null.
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
     * Gets the value of the enabled property.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the in property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getIn() {
        return in;
    }

    /**
     * Sets the value of the in property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setIn(BigInteger value) {
        this.in = value;
    }

    /**
     * Gets the value of the out property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getOut() {
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setOut(BigInteger value) {
        this.out = value;
    }

    /**
     * Gets the value of the masterclipid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMasterclipid() {
        return masterclipid;
    }

    /**
     * Sets the value of the masterclipid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMasterclipid(String value) {
        this.masterclipid = value;
    }

    /**
     * Gets the value of the ismasterclip property.
     */
    public boolean isIsmasterclip() {
        return ismasterclip;
    }

    /**
     * Sets the value of the ismasterclip property.
     */
    public void setIsmasterclip(boolean value) {
        this.ismasterclip = value;
    }

    /**
     * Gets the value of the labels property.
     *
     * @return possible object is
     * {@link Labels }
     */
    public Labels getLabels() {
        return labels;
    }

    /**
     * Sets the value of the labels property.
     *
     * @param value allowed object is
     *              {@link Labels }
     */
    public void setLabels(Labels value) {
        this.labels = value;
    }

    /**
     * Gets the value of the comments property.
     *
     * @return possible object is
     * {@link Comments }
     */
    public Comments getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value allowed object is
     *              {@link Comments }
     */
    public void setComments(Comments value) {
        this.comments = value;
    }

    /**
     * Gets the value of the subclipinfo property.
     *
     * @return possible object is
     * {@link Subclipinfo }
     */
    public Subclipinfo getSubclipinfo() {
        return subclipinfo;
    }

    /**
     * Sets the value of the subclipinfo property.
     *
     * @param value allowed object is
     *              {@link Subclipinfo }
     */
    public void setSubclipinfo(Subclipinfo value) {
        this.subclipinfo = value;
    }

    /**
     * Gets the value of the file property.
     *
     * @return possible object is
     * {@link File }
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     *
     * @param value allowed object is
     *              {@link File }
     */
    public void setFile(File value) {
        this.file = value;
    }

    /**
     * Gets the value of the sourcetrack property.
     *
     * @return possible object is
     * {@link Sourcetrack }
     */
    public Sourcetrack getSourcetrack() {
        return sourcetrack;
    }

    /**
     * Sets the value of the sourcetrack property.
     *
     * @param value allowed object is
     *              {@link Sourcetrack }
     */
    public void setSourcetrack(Sourcetrack value) {
        this.sourcetrack = value;
    }

    /**
     * Gets the value of the subframeoffset property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getSubframeoffset() {
        return subframeoffset;
    }

    /**
     * Sets the value of the subframeoffset property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setSubframeoffset(Double value) {
        this.subframeoffset = value;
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
     * Gets the value of the start property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setStart(BigInteger value) {
        this.start = value;
    }

    /**
     * Gets the value of the end property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getEnd() {
        return end;
    }

    /**
     * Sets the value of the end property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setEnd(BigInteger value) {
        this.end = value;
    }

    /**
     * Gets the value of the startoffset property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getStartoffset() {
        return startoffset;
    }

    /**
     * Sets the value of the startoffset property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setStartoffset(BigInteger value) {
        this.startoffset = value;
    }

    /**
     * Gets the value of the endoffset property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getEndoffset() {
        return endoffset;
    }

    /**
     * Sets the value of the endoffset property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setEndoffset(BigInteger value) {
        this.endoffset = value;
    }

    /**
     * Gets the value of the defaultangle property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDefaultangle() {
        return defaultangle;
    }

    /**
     * Sets the value of the defaultangle property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDefaultangle(String value) {
        this.defaultangle = value;
    }

    /**
     * Gets the value of the uuid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the value of the uuid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUuid(String value) {
        this.uuid = value;
    }

    /**
     * Gets the value of the subclipmasterid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSubclipmasterid() {
        return subclipmasterid;
    }

    /**
     * Sets the value of the subclipmasterid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSubclipmasterid(String value) {
        this.subclipmasterid = value;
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
