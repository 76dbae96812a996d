/*
 * Holds a time as a numerator over a denominator, where a denominator of 0 means the numerator is
 * whole seconds. It converts the time to and from the "N/Ds" or "Ns" text form, to a Rational, to
 * a double, and to a timecode string.
 */
package net.sydenia.cyvivan;

import net.sydenia.util.SydeniaUtils;

import org.jscience.mathematics.number.Rational;

public class TimeValue {

    long numerator;
    long denominator;

    public TimeValue(long numerator, long denominator) {
        super();
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long getNumerator() {
        return numerator;
    }

    public void setNumerator(long numerator) {
        this.numerator = numerator;
    }

    public long getDenominator() {
        return denominator;
    }

    public void setDenominator(long denominator) {
        this.denominator = denominator;
    }



    /**
     * Produces "1001/30000s" for 1001 over 30000, and "5s" when the denominator is 0.
     */
    public String toCYVIVANString() {
        return denominator == 0 ? numerator+"s" : numerator+"/"+denominator+"s";
    }

    /**
     * A 0 denominator becomes 1 so that the Rational never divides by zero.
     */
    public Rational toRational() {
    	return Rational.valueOf(numerator, denominator == 0 ? 1 : denominator);
    }

    @Override
    public String toString() {
        return SydeniaUtils.formatTimecode(toDouble());
    }

    public double toDouble() {
        return this.denominator != 0 ? (double) numerator / denominator : numerator;
    }

    /**
     * Expects a trailing 's': "3600/2400s" gives 3600 over 2400, and "10s" gives 10 over 0.
     * Without an 's', indexOf yields -1 and substring throws.
     */
    public static TimeValue getAsObject(String string) {
        int idx1 = string.indexOf('/');
        int idx2 = string.indexOf('s');
        if(idx1 < 0) {
            return new TimeValue(Long.parseLong(string.substring(0, idx2)), 0);
        } else {
            return new TimeValue(Long.parseLong(string.substring(0, idx1)), Long.parseLong(string.substring(idx1+1, idx2)));
        }
    }

    /**
     * A null value counts as zero seconds.
     */
    public static double getAsDouble(TimeValue tv) {
        return tv != null ? tv.toDouble() : 0;
    }
}
