/*
 * A clip that holds child clips, some of which may be timelines themselves. flatten returns the
 * leaf clips in this timeline's coordinates. Each child is trimmed to its parent's window, which
 * runs from the parent's source-in for the parent's duration, then shifted by the parent's
 * position. Children with no duration left are dropped. Nested timelines are flattened first, so
 * their clips are trimmed and shifted once per level. The child clips are changed in place, not
 * copied.
 */
package diff.moveset;

import java.util.ArrayList;
import java.util.List;

import net.sydenia.util.Timebase;

import org.jscience.mathematics.number.Rational;

public class Timeline extends EdlClip {

	private Timebase timebase;
	private Rational start;
	private List<EdlClip> children = new ArrayList<>();

	public Timeline() {
		this(Timebase.FPS25, Rational.ZERO, "Timeline", Rational.ZERO, Rational.ZERO, Rational.ZERO, "N/A");
	}

	public Timeline(Timebase timebase, Rational start, String id, Rational position, Rational in, Rational duration,
					String track) {
		super(id, position, in, duration, track);
		this.timebase = timebase;
		this.start = start;
	}

	public Rational getStart() {
		return start;
	}

	public void setStart(Rational start) {
		this.start = start;
	}

	public List<EdlClip> getChildren() {
		return children;
	}

	public void setChildren(List<EdlClip> children) {
		this.children = children;
	}

	public Timebase getTimebase() {
		return timebase;
	}

	public void setTimebase(Timebase timebase) {
		this.timebase = timebase;
	}

	public List<EdlClip> flatten() {
		return flattenClips(this);
	}

	private List<EdlClip> flattenClips(Timeline timeline) {
		List<EdlClip> clips = new ArrayList<>();

		for (EdlClip child : timeline.children) {
			if (child instanceof Timeline) {
				// Recursively flatten nested timelines; their clips come back trimmed to the
				// nested window and placed in this timeline, and are trimmed to this one's here.
				List<EdlClip> flattened = flattenClips((Timeline) child);

				for (EdlClip flat : flattened) {
					trimClip(timeline, flat);
					if (flat.getDuration().isGreaterThan(Rational.ZERO)) {
						clips.add(flat);
					}
				}
			} else {
				trimClip(timeline, child);
				if (child.getDuration().isGreaterThan(Rational.ZERO)) {
					clips.add(child);
				}
			}
		}

		return clips;
	}

	private void trimClip(Timeline timeline, EdlClip clip) {
		// Correct for timeline source-in and duration.
		Rational t1 = timeline.getSourceIn();
		Rational t2 = t1.plus(timeline.getDuration());
		Rational p1 = clip.getPosition();
		Rational p2 = p1.plus(clip.getDuration());

		if (p1.isLessThan(t1)) {
			// The part before the window is cut: the clip starts diff later, at t1.
			Rational diff = t1.minus(p1);
			clip.setSourceIn(clip.getSourceIn().plus(diff));
			clip.setDuration(clip.getDuration().minus(diff));
			clip.setPosition(t1);
		}

		// Example: take a window with source-in 10, duration 20 and position 100. A clip at 5 for
		// 10 gains 5 of source-in and becomes length 5 at 10, then 110. A clip at 40 for 5 ends
		// with length -10 and is dropped by the duration check in flattenClips.
		if (p2.isGreaterThan(t2)) {
			Rational diff = p2.minus(t2);
			clip.setDuration(clip.getDuration().minus(diff));
		}

		clip.setPosition(clip.getPosition().plus(timeline.getPosition()));
	}

}
