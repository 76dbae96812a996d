/*
 * Describes a frame rate with NTSC and drop-frame flags and converts between frame counts, seconds
 * and hours-minutes-seconds-frames. Exact frame durations are Rationals: 1/rate normally and
 * 1001/(rate*1000) for NTSC. The HMSF conversions count NTSC frames at the nominal rate and handle
 * drop frame only at 30. The preset constants are shared instances, so their setters change them
 * for every user.
 */
package net.sydenia.util;

import org.jscience.mathematics.number.Rational;

public class Timebase {

	public static final Timebase FPS24_NTSC = new Timebase(24, true, false);
	public static final Timebase FPS24 = new Timebase(24, false, false);
	public static final Timebase FPS25 = new Timebase(25, false, false);
	public static final Timebase FPS30_NTSC = new Timebase(30, true, false);
	public static final Timebase FPS30_NTSC_DROP = new Timebase(30, true, true);
	public static final Timebase FPS30 = new Timebase(30, false, false);
	public static final Timebase FPS48 = new Timebase(48, false, false);
	public static final Timebase FPS50 = new Timebase(50, false, false);
	public static final Timebase FPS60_NTSC = new Timebase(60, true, false);
	public static final Timebase FPS60_NTSC_DROP = new Timebase(60, true, true);
	public static final Timebase FPS60 = new Timebase(60, false, false);

	private int frameRate;
	private boolean ntsc;
	private boolean dropFrame;

	public Timebase(int frameRate, boolean ntsc, boolean dropFrame) {
		this.frameRate = frameRate;
		this.ntsc = ntsc;
		this.dropFrame = dropFrame;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public boolean isNtsc() {
		return ntsc;
	}

	public boolean isDropFrame() {
		return dropFrame;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setNtsc(boolean ntsc) {
		this.ntsc = ntsc;
	}

	public void setDropFrame(boolean dropFrame) {
		this.dropFrame = dropFrame;
	}

	/**
	 * This overload multiplies exactly before converting to double; the double overload multiplies
	 * the already-converted frame duration.
	 */
	public double framesToSeconds(long frames) {
		return frameDuration().times(frames).doubleValue();
	}

	public double framesToSeconds(double frames) {
		return frameDuration().doubleValue() * frames;
	}

	public Rational frameDuration() {
		if (ntsc) {
			// Example: 30 with NTSC gives 1001/30000 s, about 0.0334 s per frame.
			return Rational.valueOf(1001, frameRate * 1000);
		} else {
			return Rational.valueOf(1, frameRate);
		}
	}

	public Rational frameRate() {
		return frameDuration().inverse();
	}

	public long toFrames(long hours, long minutes, long seconds, long frames) {
		// Drop frame is implemented only for rate 30; any other rate throws.
		if (ntsc && dropFrame) {
			if (this.frameRate == 30) {
				final long totalMinutes = 60 * hours + minutes;
				// Counts frames at a nominal 30, then removes 2 frame numbers for every minute
				// except each tenth one. Example: 00:01:00;02 gives 1800+2-2*(1-0)=1800.
				return 108000 * hours + 1800 * minutes + 30 * seconds + frames - 2 * (totalMinutes - (totalMinutes / 10));
			} else {
				throw new UnsupportedOperationException("Drop frame not supported for timebase " + this.frameRate);
			}
		} else {
			// NTSC timecode counts at the nominal rate, so 1/frameRate is used instead of the
			// 1001-based duration. For example, 00:00:01:00 at 30 NTSC is 30 frames.
			Rational rate = ntsc ? Rational.valueOf(1, frameRate) : this.frameDuration();
			return Rational.valueOf(hours * 3600 + minutes * 60 + seconds, 1).divide(rate).longValue() + frames;
		}
	}

	public long[] toHmsf(long frames) {
		if (ntsc && dropFrame) {
			if (this.frameRate == 30) {
				// Adds back the frame numbers skipped so far to get a nominal count, then splits
				// that count. Example: 1800 frames gives d=0 and m=1800, so 2*((1800-2)/1798)=2 is
				// added, giving 1802, which reads 00:01:00;02.
				final long d = frames / 17982, m = frames % 17982;
				frames += 18 * d + 2 * ((m - 2) / 1798);
				final long f = frames % 30;
				final long s = (frames / 30) % 60;
				final long n = ((frames / 30) / 60) % 60;
				final long h = (((frames / 30) / 60) / 60) % 24;
				return new long[] { h, n, s, f };
			} else {
				throw new UnsupportedOperationException("Drop frame not supported for timebase " + this.frameRate);
			}
		} else {
			Rational rate = ntsc ? Rational.valueOf(1, frameRate) : this.frameDuration();
			final Rational t = rate.times(frames);

			// Hours, minutes and seconds come from the elapsed time, while the frame field is the
			// remainder of the count. Example: 90 frames at 25 fps is 3.6 s, giving 00:00:03:15.
			final long h = (t.divide(Rational.valueOf(3600, 1)).longValue()) % 24;
			final long n = (t.divide(Rational.valueOf(60, 1)).longValue()) % 60;
			final long s = t.longValue() % 60;
			final long f = frames % frameRate;
			return new long[] { h, n, s, f };
		}
	}

	public Timecode toTimecode(long frames) {
		return new Timecode(this, frames);
	}

	@Override
	public String toString() {
		return "{Timebase=" + this.frameRate + ", NTSC=" + this.ntsc + ", DF=" + this.dropFrame + "}";
	}
}
