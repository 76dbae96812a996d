package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for clipitem complex type.
 */
@Root(strict = false)
public class Clipitem {

    /**
     * Optional here, unlike the required id attributes on Clip and File.
     */
    @Attribute(required = false)
    protected String id;
    @Attribute(required = false)
    protected String premiereChannelType;
    @Element(required = false)
    protected String name;
    @Element(required = false)
    protected BigInteger duration;
    @Element(required = false)
    protected Rate rate;
    /**
     * The field starts as true, so a clipitem without an enabled element stays enabled rather than
     * turning false.
     */
    @Element(required = false)
    protected boolean enabled = true;
    @Element(required = false)
    protected BigInteger in;
    @Element(required = false)
    protected BigInteger out;
    @Element(required = false)
    protected BigInteger start;
    @Element(required = false)
    protected BigInteger end;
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
    /**
     * A clipitem can carry a nested sequence, which makes sequences and clipitems mutually
     * recursive.
     */
    @Element(required = false)
    protected Sequence sequence;
    @Element(required = false)
    protected Subclipinfo subclipinfo;
    @Element(required = false)
    protected Timecode timecode;
    @Element(required = false)
    protected BigInteger syncoffset;
    @Element(required = false)
    protected File file;
    @Element(required = false)
    protected Sourcetrack sourcetrack;
    /**
     * Inline marker list. It stays null when the clipitem has no marker elements.
     */
    @ElementList(inline = true, required = false)
    protected List<Marker> marker;
    /**
     * Inline link entries. They stay null when no link elements are present.
     */
    @ElementList(inline = true, required = false)
    protected List<Link> link;
    @Element(required = false)
    protected Double subframeoffset;
    @Element(required = false)
    protected Multiclip multiclip;
    @Element(required = false)
    protected BigInteger mediadelay;
    @Element(required = false)
    protected Double mixedratesoffset;
    @Element(required = false)
    protected String subclipmasterid;
    /**
     * Inline filter entries, kept in document order. The list is null when there are none.
     */
    @ElementList(inline = true, required = false)
    protected List<Filter> filter;
    @Element(required = false)
    protected Logginginfo logginginfo;

    /**
     * Read from the premiereChannelType attribute. Null when the attribute is absent.
     */
    public String getPremiereChannelType() {
        return premiereChannelType;
    }

    public void setPremiereChannelType(String premiereChannelType) {
        this.premiereChannelType = premiereChannelType;
    }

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
     * Gets the value of the sequence property.
     *
     * @return possible object is
     * {@link Sequence }
     */
    public Sequence getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     *
     * @param value allowed object is
     *              {@link Sequence }
     */
    public void setSequence(Sequence value) {
        this.sequence = value;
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
     * Gets the value of the syncoffset property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getSyncoffset() {
        return syncoffset;
    }

    /**
     * Sets the value of the syncoffset property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setSyncoffset(BigInteger value) {
        this.syncoffset = value;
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
     * Gets the value of the link property.
     *
     * <p>
     * This accessor method returns a reference to the live list.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLink().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Link }
     *
     *
     */
    public List<Link> getLink() {
        // Returns the live list, or null when no link elements were read.
        return link;
    }

    /**
     * Sets the value of the link property.
     *
     */
    public void setLink(List<Link> value) {
        this.link = value;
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
     * Gets the value of the multiclip property.
     *
     * @return possible object is
     * {@link Multiclip }
     */
    public Multiclip getMulticlip() {
        return multiclip;
    }

    /**
     * Sets the value of the multiclip property.
     *
     * @param value allowed object is
     *              {@link Multiclip }
     */
    public void setMulticlip(Multiclip value) {
        this.multiclip = value;
    }

    /**
     * Gets the value of the mediadelay property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getMediadelay() {
        return mediadelay;
    }

    /**
     * Sets the value of the mediadelay property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setMediadelay(BigInteger value) {
        this.mediadelay = value;
    }

    /**
     * Gets the value of the mixedratesoffset property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getMixedratesoffset() {
        return mixedratesoffset;
    }

    /**
     * Sets the value of the mixedratesoffset property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setMixedratesoffset(Double value) {
        this.mixedratesoffset = value;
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
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Returns the live list, or null when no markers were read.
     */
    public List<Marker> getMarker() {
        return marker;
    }

    public void setMarker(List<Marker> marker) {
        this.marker = marker;
    }

    /**
     * Returns the live list, or null when no filters were read.
     */
    public List<Filter> getFilter() {
        return filter;
    }

    public void setFilter(List<Filter> filter) {
        this.filter = filter;
    }

    public Logginginfo getLogginginfo() {
        return logginginfo;
    }

    public void setLogginginfo(Logginginfo logginginfo) {
        this.logginginfo = logginginfo;
    }
}
