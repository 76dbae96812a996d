/*
 * Describes a timecode: a required rate and display format plus an optional text form, frame
 * number, source, format, reel and field. Reading fails if the rate or display format is missing,
 * and a present rate must itself carry a timebase.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Timecode {

    @Element
    protected Rate rate;
    /**
     * The text and frame forms are optional and read independently; the class does not derive one
     * from the other.
     */
    @Element(required = false)
    protected String string;
    @Element(required = false)
    protected BigInteger frame;
    @Element(required = false)
    protected String source;
    /**
     * Required, so a timecode element without a displayformat child fails to read.
     */
    @Element
    protected String displayformat;
    /**
     * Format and Reel are nested objects read through their own mappings, and each is null when
     * absent.
     */
    @Element(required = false)
    protected Format format;
    @Element(required = false)
    protected Reel reel;
    /**
     * Null when the field element is missing.
     */
    @Element(required = false)
    protected BigInteger field;

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate value) {
        this.rate = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String value) {
        this.string = value;
    }

    public BigInteger getFrame() {
        return frame;
    }

    public void setFrame(BigInteger value) {
        this.frame = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getDisplayformat() {
        return displayformat;
    }

    public void setDisplayformat(String value) {
        this.displayformat = value;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format value) {
        this.format = value;
    }

    public Reel getReel() {
        return reel;
    }

    public void setReel(Reel value) {
        this.reel = value;
    }

    public BigInteger getField() {
        return field;
    }

    public void setField(BigInteger value) {
        this.field = value;
    }
}
