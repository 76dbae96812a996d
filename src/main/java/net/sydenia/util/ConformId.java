/*
 * Holds a reel name with position, start and duration values, and converts it to and from the text
 * form "position|start|duration|reel". toString writes each number with eight decimals in US
 * locale so that parse can read it back.
 */
package net.sydenia.util;

import java.util.Locale;

public class ConformId {

	private String reel;
	private double position, start, duration;

	public ConformId(String reel, double position, double start, double duration) {
		this.reel = reel;
		this.position = position;
		this.start = start;
		this.duration = duration;
	}

	public ConformId(ConformId that) {
		this.reel = that.reel;
		this.position = that.position;
		this.start = that.start;
		this.duration = that.duration;
	}

	public static ConformId parse(String conformId) {
		try {
			// The limit of 4 keeps any further pipes inside the reel part. Example: "1.5|0|2|A|B"
			// gives position 1.5, start 0, duration 2 and reel "A|B".
			String[] cid = conformId.split("[|]", 4);
			double position = Double.parseDouble(cid[0]);
			double start = Double.parseDouble(cid[1]);
			double duration = Double.parseDouble(cid[2]);
			String reel = cid[3];
			return new ConformId(reel, position, start, duration);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getReel() {
		return reel;
	}

	public void setReel(String reel) {
		this.reel = reel;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public double getStart() {
		return start;
	}

	public void setStart(double start) {
		this.start = start;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%.8f|%.8f|%.8f|%s", position, start, duration, reel);
	}
}
