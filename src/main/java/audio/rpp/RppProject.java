/*
 * Holds the root tag and searches the tree for tags that match a filter, depth first, with each
 * parent before its children.
 */
package audio.rpp;

import java.util.ArrayList;
import java.util.List;

public class RppProject {
	
	private RppTag root;
	
	
	public RppTag getRoot() {
		return root;
	}

	public void setRoot(RppTag root) {
		this.root = root;
	}
	

	/**
	 * Exact, case-sensitive name match; the root tag itself can match.
	 */
	public List<RppTag> findTagsByName(String name) {
		
		RppTagFilter filter = new RppTagFilter() {
			
			@Override
			public boolean matches(RppTag tag) {
				return tag.getName().equals(name);
			}
		};
		
		return findTags(filter);
	}
	
	
	public List<RppTag> findTags(RppTagFilter filter) {
		return findTagsUnder(root, filter);
	}
	
	
	public List<RppTag> findTagsUnder(RppTag parent, RppTagFilter filter) {
		
		List<RppTag> tags = new ArrayList<>();
		
		collectTags(parent, tags, filter);

		return tags;
	}

	
	/**
	 * Pre-order walk: the start tag is tested, then each child tag recursively in child order,
	 * with attributes skipped; e.g. root > TRACK > ITEM yields root, TRACK, ITEM.
	 */
	private void collectTags(RppTag root, List<RppTag> tags, RppTagFilter filter) {

		if (filter.matches(root))
			tags.add(root);
		
		if (root.getChildren() != null) {
			for (RppNode child : root.getChildren()) {
				if (child instanceof RppTag)
					collectTags((RppTag) child, tags, filter);
			}
		}
	}
	
	
}
