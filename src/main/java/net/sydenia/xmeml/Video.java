/*
 * Maps the video part of a media block: optional in and out points, duration, track count, format
 * and sample characteristics, plus tracks read as repeated track children. Tracks go through the
 * lazily created list from getTrack, while every other getter returns null when its element was
 * absent.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Video {

    @Element(required = false)
    protected BigInteger in;
    @Element(required = false)
    protected BigInteger out;
    /**
     * Inline list, so each track child is read directly without a wrapping element.
     */
    @ElementList(inline=true,required=false)
    protected List<Track> track;
    @Element(required = false)
    protected Format format;
    @Element(required = false)
    protected Samplecharacteristics samplecharacteristics;
    @Element(required = false)
    protected BigInteger duration;
    /**
     * Stored as read and not derived from the size of the track list, so the two values are
     * independent.
     */
    @Element(required = false)
    protected BigInteger trackcount;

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

    /**
     * Creates the list on first call when none was read, so callers can add tracks without a null
     * check and the additions stay in this object.
     */
    public List<Track> getTrack() {
        if (track == null) {
            track = new ArrayList<>();
        }
        return this.track;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format value) {
        this.format = value;
    }

    public Samplecharacteristics getSamplecharacteristics() {
        return samplecharacteristics;
    }

    public void setSamplecharacteristics(Samplecharacteristics value) {
        this.samplecharacteristics = value;
    }

    public BigInteger getDuration() {
        return duration;
    }

    public void setDuration(BigInteger value) {
        this.duration = value;
    }

    public BigInteger getTrackcount() {
        return trackcount;
    }

    public void setTrackcount(BigInteger value) {
        this.trackcount = value;
    }
}
