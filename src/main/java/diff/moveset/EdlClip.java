/*
 * One clip of an edit list: a label, a record position, a source in point and a duration as exact
 * rationals, plus a track string. The timecode getters render these at a fixed 25 fps timebase.
 * overlaps and equals compare clips by their source material, not by their place in the record.
 */
package diff.moveset;

import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;

import org.jscience.mathematics.number.Rational;

public class EdlClip {
	private String label;
	private Rational position;
	private Rational sourceIn;
	private Rational duration;
	private String track;
	
	public EdlClip(String label, Rational position, Rational sourceIn, Rational duration, String track) {
		this.position = position;
		this.label = label;
		this.sourceIn = sourceIn;
		this.duration = duration;
		this.track = track;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Rational getPosition() {
		return position;
	}
	public void setPosition(Rational position) {
		this.position = position;
	}
	public Rational getSourceIn() {
		return sourceIn;
	}
	public void setSourceIn(Rational sourceIn) {
		this.sourceIn = sourceIn;
	}
	public Rational getDuration() {
		return duration;
	}
	public void setDuration(Rational duration) {
		this.duration = duration;
	}
	public String getTrack() {
		return track;
	}
	public void setTrack(String track) {
		this.track = track;
	}
	
	
	public String getFromTimecode() {
		return new Timecode(Timebase.FPS25, getPosition()).toString();
	}

	public String getToTimecode() {
		// The end is position plus duration, e.g. 10 s + 2 s renders the timecode for 12 s.
		return new Timecode(Timebase.FPS25, getPosition().plus(getDuration())).toString();
	}
	public String getDurationTimecode() {
		return new Timecode(Timebase.FPS25, getDuration()).toString();
	}
	
	public String getSourceTimecode() {
		return new Timecode(Timebase.FPS25, getSourceIn()).toString();
	}
	
	/**
	 * Compares source ranges as half-open intervals, so [10,15) and [15,20) do not overlap while
	 * [10,15) and [14,20) do. Record positions are not consulted.
	 */
	public boolean overlaps(EdlClip that) {
		return that.sourceIn.plus(that.duration).isGreaterThan(sourceIn) &&
				that.sourceIn.isLessThan(sourceIn.plus(duration));
	}

	@Override
	public String toString() {
		return "(id=" + label + ", pos=" + position + ", in=" + sourceIn + ", duration=" + duration + ")";
	}

	/**
	 * Position and track are ignored. Two clips are equal when source in, duration and label
	 * match, and two null labels count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof EdlClip) {
			EdlClip that = (EdlClip)o;
			return sourceIn.equals(that.sourceIn) && duration.equals(that.duration) && 
					(label != null && that.label != null ? label.equals(that.label) : label == null && that.label == null); 
		}
		return false;
	}
}
