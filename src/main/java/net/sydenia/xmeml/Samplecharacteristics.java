/*
 * Carries optional numeric sample properties and a nested Rate, each null when its element is
 * absent.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
Sample width, height, depth, sample rate and rate
 */
@Root(strict = false)
public class Samplecharacteristics {

    /**
     * All numbers are BigInteger, so values of any size in the XML are kept without overflow, and
     * callers must null-check and convert them before arithmetic.
     */
    @Element(required = false)
    protected BigInteger width;
    @Element(required = false)
    protected BigInteger height;
    @Element(required = false)
    protected BigInteger depth;
    @Element(required = false)
    protected BigInteger samplerate;
    /**
     * Read through the Rate mapping, so when present it must contain a timebase or reading fails.
     */
    @Element(required = false)
    protected Rate rate;

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger value) {
        this.height = value;
    }

    public BigInteger getDepth() {
        return depth;
    }

    public void setDepth(BigInteger value) {
        this.depth = value;
    }

    public BigInteger getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(BigInteger value) {
        this.samplerate = value;
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate value) {
        this.rate = value;
    }
}
