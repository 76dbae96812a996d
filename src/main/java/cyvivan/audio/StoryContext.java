/*
 * Builds a chain of contexts, each wrapping one StoryElement and linking to its parent, and on
 * construction works out its depth and a Crop that maps the element's timing into the root
 * context's time base. Because computeCrop reads the parent's depth and crop, a parent must be
 * fully built before its children. Callers walk up the chain to find the enclosing Sequence or
 * Multicam context or to check whether an anchored clip lies between two contexts.
 */
package cyvivan.audio;

import net.sydenia.cyvivan.Clip;
import net.sydenia.cyvivan.MCClip;
import net.sydenia.cyvivan.Multicam;
import net.sydenia.cyvivan.RefClip;
import net.sydenia.cyvivan.Sequence;
import net.sydenia.cyvivan.StoryElement;
import net.sydenia.cyvivan.TimeValue;
import net.sydenia.util.SydeniaUtils;

public class StoryContext {

	private StoryContext parent;
	private StoryElement element;
	/**
	 * 0 for a root, one more than the parent otherwise; set in computeCrop.
	 */
	private int depth;
	/**
	 * Computed only in the constructor; setCrop replaces it, and children built afterwards read
	 * the replaced value.
	 */
	private Crop crop;

	public StoryContext(StoryContext parent, StoryElement storyElement) {
		this.parent=parent;
		this.element=storyElement;
		// Must run after parent and element are assigned, since computeCrop reads both.
		computeCrop();
	}

	public boolean isAnchored() {
		return element.isAnchored();
	}

	public boolean hasDuration() {
		// Only checks presence, so a zero duration still counts.
		return element.getDuration() != null;
	}

	// True if no anchored clip lies between the given context and this one
	public boolean hasNoAnchoredClipSince(StoryContext lastSourceContext) {
		// Walks from lastSourceContext up through parents until it reaches this context, which is
		// itself never tested; this must be lastSourceContext or one of its ancestors. Passing
		// this itself returns true at once.
		for (StoryContext ctx=lastSourceContext;ctx!=this;ctx=ctx.parent)
			if ((ctx.element instanceof Clip || ctx.element instanceof RefClip || ctx.element instanceof MCClip) &&
					ctx.isAnchored())
				return false;
		return true;
	}

	public StoryContext findSequenceContext() {
		// Starts with this context itself, so a Sequence or Multicam context returns itself; null
		// when no context up to the root is one.
		for (StoryContext ctx=this;ctx!=null;ctx=ctx.getParent()) {
			if (ctx.getElement() instanceof Sequence || ctx.getElement() instanceof Multicam) return ctx;
		}
		return null;
	}

	// Maps the element's timing into the parent's time base
	private void computeCrop() {
		depth=parent!=null ? parent.depth+1 : 0;
		// A root uses 0 for both parent values.
		double parentOffset=parent!=null ? parent.getCrop().getOffset() : 0;
		double parentSrcStart=parent!=null ? parent.getCrop().getStart() : 0;

		if (element instanceof Sequence) {
			Sequence seq=(Sequence)element;
			double tcStart=TimeValue.getAsDouble(seq.getTcStart());
			// Local sequence times begin at tcStart, so start is tcStart and the offset is shifted
			// by it. Example: parent offset 10, parent start 2, tcStart 3600 give offset 3608 and
			// start 3600.
			crop=new Crop(
					parentOffset-parentSrcStart+tcStart,
					tcStart,
					TimeValue.getAsDouble(seq.getDuration()));
		}
		else if (element instanceof Multicam) {
			Multicam mul=(Multicam)element;
			// Keeps the parent's offset and moves the parent's start into multicam time by
			// subtracting tcStart; example: parent start 3605, tcStart 3600 give start 5.
			crop=new Crop(
					parentOffset,
					parentSrcStart-TimeValue.getAsDouble(mul.getTcStart()),
					TimeValue.getAsDouble(mul.getDuration()));
		}
		else {
			crop=new Crop();
			// Example: a clip at offset 3610 inside a parent with start 3600 and offset 20 lands
			// at 30, while start and duration are taken as is.
			crop.setOffset(TimeValue.getAsDouble(element.getOffset())-parentSrcStart+parentOffset);
			crop.setStart(TimeValue.getAsDouble(element.getStart()));
			crop.setDuration(TimeValue.getAsDouble(element.getDuration()));
		}
	}
	
	public Crop getCrop() {
		return crop;
	}

	public void setCrop(Crop cropRegion) {
		this.crop=cropRegion;
	}
	
	public StoryContext getParent() {
		return parent;
	}
	public int getDepth() {
		return depth;
	}
	public boolean isRoot() {
		return parent==null;
	}
	public StoryElement getElement() {
		return element;
	}

	/**
	 * Recurses up to the root; each level does nothing but call its own parent.
	 */
	public void refreshAncestors() {
		if (parent!=null) parent.refreshAncestors();
	}

	@Override
	public String toString() {
		// Builds a one-line description: depth, element, name when set, timing fields as timecode,
		// then fields specific to the element's type and finally its lane.
		String s=depth+": "+element+(element.getName()!=null ? " ("+element.getName()+") ": " ")+
				"offset="+SydeniaUtils.timeValueToTimecode(element.getOffset())+
				", start="+SydeniaUtils.timeValueToTimecode(element.getStart())+
				", duration="+SydeniaUtils.timeValueToTimecode(element.getDuration());
		if (element instanceof Clip) {
			Clip clip=(Clip)element;
			s+=", audioStart="+SydeniaUtils.timeValueToTimecode(clip.getAudioStart())+
					", audioDuration="+SydeniaUtils.timeValueToTimecode(clip.getAudioDuration());
		}
		if (element instanceof Sequence) {
			Sequence seq=(Sequence)element;
			s+=", tcStart="+SydeniaUtils.timeValueToTimecode(seq.getTcStart());
		}
		if (element instanceof Multicam) {
			Multicam mc=(Multicam)element;
			s+=", tcStart="+SydeniaUtils.timeValueToTimecode(mc.getTcStart());
		}
		s+=",lane="+element.getLane();
		return s;
	}
}
