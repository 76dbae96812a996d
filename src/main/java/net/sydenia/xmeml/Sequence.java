/*
 * Maps a sequence element: an optional id attribute plus optional children for name, timing, rate,
 * timecode, media tracks, labels, comments, master clip link, file, uuid and markers. Every member
 * is optional, so each object or number getter may return null and the master clip flag defaults
 * to false. Nested Rate and Timecode objects still carry their own required children, which a
 * present element must satisfy.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Sequence {

    /**
     * Optional attribute, so a sequence without an id still reads and leaves this null.
     */
    @Attribute(required=false)
    protected String id; 
    @Element(required = false)
    protected String name;
    /**
     * Duration, in and out are kept as raw integers exactly as read; the class does not relate
     * them to each other or convert units.
     */
    @Element(required = false)
    protected BigInteger duration;
    @Element(required = false)
    protected Rate rate;
    /**
     * If present, the timecode element must include a rate and a displayformat child, since
     * Timecode marks both required.
     */
    @Element(required = false)
    protected Timecode timecode;
    @Element(required = false)
    protected BigInteger in;
    @Element(required = false)
    protected BigInteger out;
    @Element(required = false)
    protected Media media;
    /**
     * Primitive boolean, so an absent element reads as false.
     */
    @Element(required = false)
    protected boolean ismasterclip;
    @Element(required = false)
    protected Labels labels;
    @Element(required = false)
    protected Comments comments;
    @Element(required = false)
    protected String masterclipid;
    @Element(required = false)
    protected File file;
    @Element(required = false)
    protected String uuid;
    /**
     * Markers appear as repeated marker children with no wrapping element.
     */
    @ElementList(inline = true, required = false)
    protected List<Marker> marker;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public BigInteger getDuration() {
        return duration;
    }

    public void setDuration(BigInteger value) {
        this.duration = value;
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate value) {
        this.rate = value;
    }

    public Timecode getTimecode() {
        return timecode;
    }

    public void setTimecode(Timecode value) {
        this.timecode = value;
    }

    public BigInteger getIn() {
        return in;
    }

    public void setIn(BigInteger value) {
        this.in = value;
    }

    public BigInteger getOut() {
        return out;
    }

    public void setOut(BigInteger value) {
        this.out = value;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media value) {
        this.media = value;
    }

    public boolean isIsmasterclip() {
        return ismasterclip;
    }

    public void setIsmasterclip(boolean value) {
        this.ismasterclip = value;
    }

    public Labels getLabels() {
        return labels;
    }

    public void setLabels(Labels value) {
        this.labels = value;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments value) {
        this.comments = value;
    }

    public String getMasterclipid() {
        return masterclipid;
    }

    public void setMasterclipid(String value) {
        this.masterclipid = value;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File value) {
        this.file = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public String getId() {
        return this.id;
    }
    
    /**
     * Unlike the lazily created lists in Media, Track and Video, this returns null when no marker
     * was read, so callers must check before iterating.
     */
    public List<Marker> getMarker() {
        return marker;
    }

    /**
     * Stores the passed list reference itself, so later changes to that list show up in this
     * sequence.
     */
    public void setMarker(List<Marker> marker) {
        this.marker = marker;
    }

    public void setId(String value) {
        this.id = value;
    }
    
    /**
     * Builds a short label from id and name: id seq-1 with name Main gives "seq-1 (Main)", and a
     * null name gives just "seq-1". A null id prints as the text null through string
     * concatenation.
     */
    @Override
    public String toString() {
    	return id + (name != null ? " ("+name +")" : "");
    }

}
