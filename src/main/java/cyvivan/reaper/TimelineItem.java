/*
 * A single clip on a timeline, holding position, duration and source in as exact rationals, plus a
 * media file, a track and a link to its enclosing compound item. crop trims the item to a source
 * window, and getParentSourceIn finds the time origin of the nearest ancestor that has length.
 * toTreeString prints the item and any children as an indented tree; CompoundItem.flatten relies
 * on all three.
 */
package cyvivan.reaper;

import java.util.List;

import net.sydenia.util.SydeniaUtils;

import org.jscience.mathematics.number.Rational;

public class TimelineItem {
	private String name;
	private Rational position;
	private Rational duration;
	private Rational sourceIn;
	private MediaFile file;
	private int track;
	private List<Integer> channels;
	private CompoundItem parent;
	private boolean relative;

	public static enum MediaKind {
		VIDEO,
		AUDIO;
	}
	
	
	public CompoundItem getParent() {
		return parent;
	}
	public void setParent(CompoundItem parent) {
		this.parent = parent;
	}
	public int getTrack() {
		return track;
	}
	public void setTrack(int track) {
		this.track = track;
	}
	public List<Integer> getChannels() {
		return channels;
	}
	public void setChannels(List<Integer> channels) {
		this.channels = channels;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Rational getPosition() {
		return position;
	}
	public void setPosition(Rational position) {
		this.position = position;
	}
	public Rational getDuration() {
		return duration;
	}
	public void setDuration(Rational duration) {
		this.duration = duration;
	}
	public Rational getSourceIn() {
		return sourceIn;
	}
	public void setSourceIn(Rational sourceIn) {
		this.sourceIn = sourceIn;
	}
	public MediaFile getFile() {
		return file;
	}
	public void setFile(MediaFile file) {
		this.file = file;
	}
	
	
	public boolean isRelative() {
		return relative;
	}
	public void setRelative(boolean relative) {
		this.relative = relative;
	}
	@Override
	public String toString() {
		return toTreeString(0);
	}
	
	/**
	 * Narrows the item to [start, start+length); position, duration and source in must be
	 * non-null. With a window of 10..15, an item at P=8, D=4 loses 2 on the left (P=10, source in
	 * +2, D=2). An item at P=13, D=4 loses 2 on the right (D=2). An item wholly outside the window
	 * ends with zero or negative duration.
	 */
	public void crop(Rational start, Rational length) {
		Rational out = start.plus(length);
		Rational left = start.minus(position);
		Rational right = position.plus(duration).minus(out);
		if (left.isGreaterThan(Rational.ZERO)) {
			System.out.println("Cropped left by " + SydeniaUtils.formatSeconds(left));
			position = position.plus(left);
			sourceIn = sourceIn.plus(left);
			duration = duration.minus(left);
		}
		if (right.isGreaterThan(Rational.ZERO)) {
			System.out.println("Cropped right by " + SydeniaUtils.formatSeconds(right));
			duration = duration.minus(right);
		}
	}

	/**
	 * Skips ancestors whose duration is zero or less and returns the source in of the first one
	 * with positive duration. With no such ancestor, or no parent at all, the result is zero.
	 */
	public Rational getParentSourceIn() {
		TimelineItem ancestor = parent;
		while (ancestor != null) {
			if (ancestor.getDuration().isGreaterThan(Rational.ZERO)) {
				return ancestor.getSourceIn();
			}
			ancestor = ancestor.parent;
		}
		return Rational.ZERO;
	}
	/**
	 * Compounds are tagged CI and other items MI, and a star marks relative items. Each level
	 * prepends two dashes only to the start of its own line, since the child lines already carry
	 * their own deeper dashes.
	 */
	public String toTreeString(int indent) {
		String s = (this instanceof CompoundItem ? "CI" : "MI") +
				(relative ? "*" : " ") +
				" P=" + SydeniaUtils.formatSeconds(position) +
				" D=" + SydeniaUtils.formatSeconds(duration) +
				" S=" + SydeniaUtils.formatSeconds(sourceIn) +
				" (" + name + ")" + " " + file;
		if (this instanceof CompoundItem) {
			for (TimelineItem child : ((CompoundItem)this).getChildren()) {
				s += "\n" + child.toTreeString(indent + 1);
			}
		}
		for (int level = 0; level < indent; ++level) {
			s = "--"  + s;
		}
		return s;
	}
}
