/*
 * Holds a span as offset, start and duration, with constructors to build or copy one and intersect
 * to narrow it to another span. StoryContext creates one per context and reads the parent's offset
 * and start to place children.
 */
package cyvivan.audio;

import net.sydenia.util.SydeniaUtils;

public class Crop {

	private double offset, start, duration;
	// Not used
	private double end, sourceEnd;

	/**
	 * Copies only offset, start and duration.
	 */
	public Crop(Crop crop) {
		offset=crop.offset;
		start=crop.start;
		duration=crop.duration;
	}
	
	public Crop(double offset, double start, double duration) {
		this.offset=offset;
		this.start=start;
		this.duration=duration;
	}

	/**
	 * Leaves all three values at 0 for the caller to set.
	 */
	public Crop() {
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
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

	// Narrows this crop so it lies within the given one
	public void intersect(Crop that) {
		// start moves by the same delta as offset, so the same source point stays under the new
		// offset. Example: this offset 2, start 10, duration 8 against that offset 4, duration 3:
		// offset becomes 4, start 12, duration 6.
		if (that.offset>offset) {
			double delta=that.offset-offset;
			offset+=delta;
			start+=delta;
			duration-=delta;
		}
		// Continuing the example, this end 10 exceeds that end 7, so duration drops by 3 to 3;
		// start and offset stay put when only the end is trimmed.
		if (that.offset+that.duration<offset+duration) {
			double delta=offset+duration-(that.offset+that.duration);
			duration-=delta;
		}
	}

	@Override
	public String toString() {
		return "Crop: offset="+SydeniaUtils.formatTimecode(offset)+", duration="+SydeniaUtils.formatTimecode(duration)+", start="+SydeniaUtils.formatTimecode(start);
	}
}
