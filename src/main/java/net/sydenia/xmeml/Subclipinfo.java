/*
 * Holds the start and end offsets of a subclip, both required, so reading fails if either element
 * is missing.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Subclipinfo {
    /**
     * Stored as BigInteger, so an integer of any size in the XML is kept without overflow.
     */
    @Element
    protected BigInteger startoffset;
    @Element
    protected BigInteger endoffset;

    public BigInteger getStartoffset() {
        return startoffset;
    }

    public void setStartoffset(BigInteger value) {
        this.startoffset = value;
    }

    public BigInteger getEndoffset() {
        return endoffset;
    }

    public void setEndoffset(BigInteger value) {
        this.endoffset = value;
    }
}
