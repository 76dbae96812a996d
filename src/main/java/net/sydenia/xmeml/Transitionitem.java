/*
 * Maps a transition item with an optional name and alignment and a required rate, start and end,
 * so a transition missing any of those three fails to read.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Transitionitem {

    @Element(required = false)
    protected String name;
    @Element(required = false)
    protected String alignment;
    @Element
    protected Rate rate;
    /**
     * Start and end are kept as BigInteger values exactly as read; any length is left to the
     * caller, e.g. start 100 and end 130 give 30 by subtraction.
     */
    @Element
    protected BigInteger start;
    @Element
    protected BigInteger end;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}


    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate value) {
        this.rate = value;
    }

    public BigInteger getStart() {
        return start;
    }

    public void setStart(BigInteger value) {
        this.start = value;
    }

    public BigInteger getEnd() {
        return end;
    }

    public void setEnd(BigInteger value) {
        this.end = value;
    }
}
