/*
 * Stores a signed whole frame count under a timebase. It can be built from frames, HMSF text, or
 * seconds given as a double or a Rational, rounding to the nearest frame unless truncation is
 * asked for. Formatting splits the absolute count through the timebase and adds the sign, with ';'
 * before the frame field for drop-frame timebases. Equality and hash go by exact rational seconds.
 */
package net.sydenia.util;

import org.jscience.mathematics.number.Rational;

/**
 * Represents a duration. A frame at time 0 starts inclusive at time 0 and ends exclusive at the duration for the first frame
 */
public class Timecode {

	private Timebase timebase;
	private long frames;

	public Timecode(Timebase timebase) {
		this(timebase, 0);
	}

	public Timecode(Timecode that) {
		this.timebase = that.timebase;
		this.frames = that.frames;
	}

	public Timecode(Timebase timebase, long frames) {
		this.timebase = timebase;
		this.frames = frames;
	}

	public Timecode(Timebase timebase, String hmsf) {
		this.timebase = timebase;
		this.frames = parseHmsf(hmsf);
	}

	public Timecode(Timebase timebase, double seconds) {
		this(timebase, seconds, true);
	}

	public Timecode(Timebase timebase, double seconds, boolean round) {
		// Example: 1.0 s at 25 fps is 25 frames; 1.03 s is 25.75 frames, which rounds to 26 or
		// truncates to 25.
		this(timebase, round ? Math.round(seconds / timebase.frameDuration().doubleValue()) : (long) (seconds / timebase.frameDuration().doubleValue()));
	}

	public Timecode(Timebase timebase, Rational seconds) {
		this(timebase, seconds, true);
	}

	public Timecode(Timebase timebase, Rational seconds, boolean round) {
		// Divides by the exact frame duration, so no double error enters. Example: 1 s at 30 NTSC
		// is 30000/1001, about 29.97 frames, which rounds to 30 or truncates to 29.
		this(timebase, round ? seconds.divide(timebase.frameDuration()).round().longValue() : seconds.divide(timebase.frameDuration()).longValue());
	}

	public Timebase getTimebase() {
		return timebase;
	}

	public long getFrames() {
		return frames;
	}

	public Rational toRationalSeconds() {
		return Rational.valueOf(this.frames, 1).times(this.timebase.frameDuration());
	}

	/**
	 * Accepts an optional leading sign and ':' or ';' between the four fields. Fewer than four
	 * fields throws ArrayIndexOutOfBoundsException, and a field that is not a number throws
	 * NumberFormatException. The sign is applied after the unsigned fields are converted, so
	 * "-00:00:01:00" at 25 fps gives -25.
	 */
	public long parseHmsf(String text) {
		boolean negative = false;
		if (text.startsWith("-")) {
			text = text.substring(1);
			negative = true;
		} else if (text.startsWith("+")) {
			text = text.substring(1);
		}

		final String[] hmsf = text.split(":|;");

		final int h = Integer.parseInt(hmsf[0]);
		final int m = Integer.parseInt(hmsf[1]);
		final int s = Integer.parseInt(hmsf[2]);
		final int f = Integer.parseInt(hmsf[3]);

		return negative ? -this.timebase.toFrames(h, m, s, f) : this.timebase.toFrames(h, m, s, f);
	}

	@Override
	public String toString() {
		return format(true);
	}

	public long[] toHmsf() {
		return timebase.toHmsf(Math.abs(this.frames));
	}

	public String format(boolean signed) {
		long[] hmsf = this.toHmsf();
		// Non-negative counts get "+" only when signed is true; negative counts always show "-".
		final String sign = (this.frames >= 0) ? signed ? "+" : "" : "-";
		final String df = timebase.isDropFrame() ? ";" : ":";

		return String.format("%s%02d:%02d:%02d%s%02d", sign, hmsf[0], hmsf[1], hmsf[2], df, hmsf[3]);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Timecode) {
			Timecode that = (Timecode) o;
			// Equal durations, whatever the timebases.
			return this.toRationalSeconds().equals(that.toRationalSeconds());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same rational seconds that equals compares, so 25 frames at 25 fps and 30
		// frames at 30 fps hash alike.
		return toRationalSeconds().hashCode();
	}

	/**
	 * Prints frame counts and their formatted forms for a few timecodes, including drop-frame and
	 * non-drop readings of the same count, for checking by eye.
	 */
	public static void main(String[] args) {

		long f = new Timecode(Timebase.FPS30_NTSC_DROP, "15:15:15;15").getFrames();
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC_DROP, f).getFrames());
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC_DROP, f));

		f = new Timecode(Timebase.FPS30_NTSC, "15:15:15:15").getFrames();
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC, f).getFrames());
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC, f));

		f = new Timecode(Timebase.FPS30_NTSC_DROP, "15:15:15;15").getFrames();
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC_DROP, f).getFrames());
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC, f));

		f = new Timecode(Timebase.FPS30_NTSC, "15:15:15:15").getFrames();
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC, f).getFrames());
		System.out.println(f + "=" + new Timecode(Timebase.FPS30_NTSC_DROP, f));

		f = new Timecode(Timebase.FPS25, "15:15:15:15").getFrames();
		System.out.println(f + "=" + new Timecode(Timebase.FPS25, f).getFrames());
		System.out.println(f + "=" + new Timecode(Timebase.FPS25, f));
	}
}
