/*
 * Describes a span of time with in and duration in seconds, plus a delta, under a timebase, tagged
 * with a change type, an action and a name. The Timecode getters convert these values to whole
 * frames of that timebase by rounding. expand grows a region to cover another one, and the varargs
 * constructor uses it to build the union span of several regions.
 */
package net.sydenia.util;

public class Region {

	public enum ChangeType {
		MOVE, EDGE, DEL, ADD;
	}

	public enum ActionType {
		NONE, LEAVE, MOVE, MUTE, SPLIT;
	}

	public ChangeType type;
	public ActionType action;
	public String name;

	public Timebase timebase;
	public double in, duration, delta;

	public Region(Timebase timebase, ChangeType type, ActionType action, String name, double in, double duration, double delta) {
		this.timebase = timebase;
		this.type = type;
		this.action = action;
		this.name = name;

		this.in = in;
		this.duration = duration;
		this.delta = delta;
	}

	public Region(Region that) {
		this.timebase = that.timebase;
		this.type = that.type;
		this.action = that.action;
		this.name = that.name;

		this.in = that.in;
		this.duration = that.duration;
		this.delta = that.delta;
	}

	/**
	 * Needs at least one region, since an empty call throws ArrayIndexOutOfBoundsException. The
	 * first region supplies type, action, name and delta; later regions only widen the span.
	 */
	public Region(Region... regions) {
		this(regions[0]);
		for (int i = 1; i < regions.length; i++) {
			expand(regions[i]);
		}
	}

	public ChangeType getType() {
		return type;
	}

	public void setType(ChangeType type) {
		this.type = type;
	}

	public ActionType getAction() {
		return action;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timebase getTimebase() {
		return timebase;
	}

	public void setTimebase(Timebase timebase) {
		this.timebase = timebase;
	}

	public double getIn() {
		return in;
	}

	public void setIn(double in) {
		this.in = in;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	/**
	 * Keeps in fixed and derives the duration from it, so call setIn first when moving both ends.
	 */
	public void setOut(double out) {
		this.duration = out - in;
	}

	public double getOut() {
		return in + duration;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public Timecode getOriginalIn() {
		return new Timecode(timebase, in);
	}

	public Timecode getOriginalOut() {
		return new Timecode(timebase, in + duration);
	}

	/**
	 * The revised in is the original in shifted by delta. Example: in 10.0 s with delta -0.5 s at
	 * 25 fps is 237.5 frames, which rounds to frame 238.
	 */
	public Timecode getRevisedIn() {
		return new Timecode(timebase, in + delta);
	}

	public Timecode getOriginalDuration() {
		return new Timecode(timebase, duration);
	}

	public Timecode getDeltaTimecode() {
		return new Timecode(timebase, delta);
	}

	/**
	 * Only ever widens: a region lying inside this one changes nothing. Example: this region 5..10
	 * (in 5, duration 5) and that region 3..12 give in 3 and duration 7 after the first step, then
	 * duration 9.
	 */
	public void expand(Region that) {
		if (that.in < this.in) {
			// the start moves earlier and the end stays where it was
			this.duration += this.in - that.in;
			this.in = that.in;
		}
		if (that.in + that.duration > this.in + this.duration) {
			this.duration = that.in + that.duration - this.in;
		}
	}
}
