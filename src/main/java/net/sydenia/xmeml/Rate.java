/*
 * Pairs an integer timebase with an NTSC flag.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
Framerate of the timeline/clip
 */
@Root(strict = false)
public class Rate {

    /**
     * Optional primitive, so it stays false when the element is absent.
     */
    @Element(required = false)
    protected boolean ntsc;
    /**
     * Required, so a rate element without a timebase fails to read, and any class nesting a Rate
     * inherits that rule.
     */
    @Element
    protected BigInteger timebase;

    public boolean isNtsc() {
        return ntsc;
    }

    public void setNtsc(boolean value) {
        this.ntsc = value;
    }

    public BigInteger getTimebase() {
        return timebase;
    }

    public void setTimebase(BigInteger value) {
        this.timebase = value;
    }
}
