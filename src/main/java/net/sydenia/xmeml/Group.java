package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for group complex type.
 */
@Root(strict = false)
public class Group {

    /**
     * All four fields of a group are required. A missing index, numchannels, downmix or channel
     * element fails the read.
     */
    @Element
    protected BigInteger index;
    @Element
    protected BigInteger numchannels;
    @Element
    protected String downmix;
    /**
     * Inline and required, so at least one channel element must be present to read a group.
     */
    @ElementList(inline = true)
    protected List<Channel> channel;

    /**
     * Gets the value of the index property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setIndex(BigInteger value) {
        this.index = value;
    }

    /**
     * Gets the value of the numchannels property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getNumchannels() {
        return numchannels;
    }

    /**
     * Sets the value of the numchannels property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setNumchannels(BigInteger value) {
        this.numchannels = value;
    }

    /**
     * Gets the value of the downmix property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDownmix() {
        return downmix;
    }

    /**
     * Sets the value of the downmix property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDownmix(String value) {
        this.downmix = value;
    }

    /**
     * Gets the value of the channel property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * This is why there is not a <CODE>set</CODE> method for the channel property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChannel().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Channel }
     *
     *
     */
    public List<Channel> getChannel() {
        // Creates the list lazily, so callers always get a non-null list they can add to. Unlike
        // the other list getters shown, this one never returns null.
        if (channel == null) {
            channel = new ArrayList<Channel>();
        }
        return this.channel;
    }

}
