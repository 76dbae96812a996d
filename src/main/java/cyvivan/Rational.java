/*
 * Holds a time value as a numerator over a denominator, read from and written to strings like
 * "1001/30000s" or "5s". A denominator of 0 marks a whole-seconds value: parse gives it for "5s",
 * formatTime writes it back as "5s", and toSeconds then returns the numerator.
 */
package cyvivan;

public class Rational {
	long numerator;
	long denominator;

	public Rational(long numerator, long denominator) {
		this.numerator=numerator;
		this.denominator=denominator;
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

	public String formatTime() {
		return (denominator==0)?(numerator+"s"):(numerator+"/"+denominator+"s");
	}

	@Override
	public String toString() {
		return formatTime();
	}

	public double toSeconds() {
		return (denominator!=0)?((double)numerator/denominator):numerator;
	}

	// Parses "Ns" or "N/Ds"
	public static Rational parse(String string) {
		// For "1001/30000s", idx1 is 4 and idx2 is 10, giving 1001 and 30000.
		int idx1=string.indexOf('/');
		int idx2=string.indexOf('s');
		if (idx1<0)
			return new Rational(Long.parseLong(string.substring(0,idx2)),0);
		else
			return new Rational(Long.parseLong(string.substring(0,idx1)),Long.parseLong(string.substring(idx1+1,idx2)));
	}

	/**
	 * A null value counts as 0 seconds.
	 */
	public static double secondsOf(Rational tv) {
		return tv!=null ? tv.toSeconds():0;
	}
}
