package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for audio complex type.
 *
 */
@Root(strict = false)
public class Audio {

    @Element(required = false)
    protected BigInteger in;
    @Element(required = false)
    protected BigInteger out;
    /**
     * Inline list: each track element appears directly under audio with no wrapper. When none are
     * present the field stays null until getTrack makes it an empty list.
     */
    @ElementList(inline = true, required = false)
    protected List<Track> track;
    /**
     * Optional here, but Format itself requires a samplecharacteristics child.
     */
    @Element(required = false)
    protected Format format;
    @ElementList(inline = true, required = false)
    protected List<Outputs> outputs;
    @Element(required = false)
    protected BigInteger channelcount;
    @Element(required = false)
    protected String channeldescription;
    @Element(required = false)
    protected Rate rate;
    @Element(required = false)
    protected Samplecharacteristics samplecharacteristics;
    @Element(required = false)
    protected String layout;
    /**
     * Inline audiochannel entries. The field stays null when the document has none, so callers
     * must check for null before iterating.
     */
    @ElementList(inline = true, required = false)
    protected List<Audiochannel> audiochannel;
    @Element(required = false)
    protected BigInteger trackcount;
    @Element(required = false)
    protected BigInteger duration;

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
     * Gets the value of the track property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * This is why there is not a <CODE>set</CODE> method for the track property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTrack().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Track }
     *
     *
     */
    public List<Track> getTrack() {
        if (track == null) {
            track = new ArrayList<>();
        }
        return this.track;
    }

    /**
     * Gets the value of the format property.
     *
     * @return possible object is
     * {@link Format }
     */
    public Format getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value allowed object is
     *              {@link Format }
     */
    public void setFormat(Format value) {
        this.format = value;
    }

    /**
     * Gets the value of the outputs property.
     *
     * <p>
     * This accessor method returns a reference to the live list.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOutputs().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Outputs }
     *
     */
    public List<Outputs> getOutputs() {
        // Returns null when no outputs were read. Callers that add items should first install a
        // list through setOutputs.
        return outputs;
    }

    /**
     * Sets the value of the outputs property.
     *
     */
    public void setOutputs(List<Outputs> value) {
        this.outputs = value;
    }

    /**
     * Gets the value of the channelcount property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getChannelcount() {
        return channelcount;
    }

    /**
     * Sets the value of the channelcount property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setChannelcount(BigInteger value) {
        this.channelcount = value;
    }

    /**
     * Gets the value of the channeldescription property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getChanneldescription() {
        return channeldescription;
    }

    /**
     * Sets the value of the channeldescription property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChanneldescription(String value) {
        this.channeldescription = value;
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
     * Gets the value of the samplecharacteristics property.
     *
     * @return possible object is
     * {@link Samplecharacteristics }
     */
    public Samplecharacteristics getSamplecharacteristics() {
        return samplecharacteristics;
    }

    /**
     * Sets the value of the samplecharacteristics property.
     *
     * @param value allowed object is
     *              {@link Samplecharacteristics }
     */
    public void setSamplecharacteristics(Samplecharacteristics value) {
        this.samplecharacteristics = value;
    }

    /**
     * Gets the value of the layout property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLayout(String value) {
        this.layout = value;
    }

    /**
     * Gets the value of the audiochannel property.
     *
     * <p>
     * This accessor method returns a reference to the live list.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAudiochannel().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Audiochannel }
     *
     *
     */
    public List<Audiochannel> getAudiochannel() {
        // Returns null when no audiochannel elements were read. Use setAudiochannel to install a
        // list before adding to it.
        return audiochannel;
    }

    /**
     * Sets the value of the audiochannel property.
     *
     */
    public void setAudiochannel(List<Audiochannel> value) {
        this.audiochannel = value;
    }

    /**
     * Gets the value of the trackcount property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getTrackcount() {
        return trackcount;
    }

    /**
     * Sets the value of the trackcount property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setTrackcount(BigInteger value) {
        this.trackcount = value;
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

}
