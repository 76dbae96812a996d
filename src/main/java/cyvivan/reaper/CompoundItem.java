/*
 * Holds child timeline items and flattens its subtree into a plain list of leaf items. flatten
 * first recurses depth-first into child compounds. It then crops each returned leaf to this item's
 * source window and re-bases the leaf's position onto this item's own parent, so each level of
 * nesting is undone once on the way up. The getter hands out the live children list, and flatten
 * changes the leaf items it returns.
 */
package cyvivan.reaper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sydenia.util.SydeniaUtils;

import org.jscience.mathematics.number.Rational;

public class CompoundItem extends TimelineItem {
	private List<TimelineItem> children = new ArrayList<>();

	public List<TimelineItem> getChildren() {
		return children;
	}
	public void setChildren(List<TimelineItem> children) {
		this.children = children;
	}
	/**
	 * Returns a new list and leaves children unchanged, so a caller that wants the flat form must
	 * store the result, as ReaperExporter does with setChildren.
	 */
	public List<TimelineItem> flatten() {
		System.out.println("---> Flattening item: " + getName());
		List<TimelineItem> list = new ArrayList<>();
		for (TimelineItem child : children) {
			if (child instanceof CompoundItem) {
				CompoundItem ci = (CompoundItem)child;
				List<TimelineItem> citems = ci.flatten();
				list.addAll(citems);
			}
			else {
				list.add(child);
			}
		}
		
		System.out.println("*** Flatten list contains " + list.size() + " items");
		Iterator<TimelineItem> it = list.iterator();
		
		while (it.hasNext()) {
			TimelineItem item = it.next();
			System.out.println("***In container: " + getName() + 
					": P=" + SydeniaUtils.formatSeconds(getPosition()) +
					" D=" + SydeniaUtils.formatSeconds(getDuration()) + 
					" S=" + SydeniaUtils.formatSeconds(getSourceIn()));
			System.out.println(this);
			System.out.println("Container parent time: S=" + SydeniaUtils.formatSeconds(getParentSourceIn()));
			System.out.println("Item parent time: S=" + SydeniaUtils.formatSeconds(item.getParentSourceIn()));

			System.out.println("Processing Item: " + item);

			// A container with zero or negative duration crops nothing, and its leaves pass
			// through at full length. Example: a container with S=10 and D=5 crops a leaf at P=8,
			// D=4 to P=10, D=2, with the leaf's source in moved 2 later.
			if (getDuration().isGreaterThan(Rational.ZERO)) {
				System.out.println("Crop item to: I " +  SydeniaUtils.formatSeconds(getSourceIn()) + " D" + SydeniaUtils.formatSeconds(getDuration()));
				item.crop(getSourceIn(), getDuration());
				System.out.println("Item cropped to: " + item);
				if (item.getDuration().isNegative()) {
					// Remove items cropped to a negative length
					it.remove();
					System.out.println("***Item cropped out of existence: " + item);
				}
			}
			// Update time references to be relative to the inserted timeline,
			// keeping the item's offset from its parent source time.
			Rational offset = item.getPosition().minus(item.getParentSourceIn());
			// For a leaf at P=12 whose parent source time is 10, in a container at P=100, the
			// offset is 2 and the new position is 102.
			item.setPosition(getPosition().plus(offset));
			// The parent is replaced only after the offset is taken, because getParentSourceIn
			// walks the item's parent chain and would read the new ancestor instead.
			item.setParent(getParent());
			System.out.println("Item now: " + item);
		}
		System.out.println("--- Start Flattened List ---");
		for (TimelineItem entry : list) {
			System.out.println(entry);
		}
		System.out.println("--- End Flattened List ---");
		return list;
	}

}
