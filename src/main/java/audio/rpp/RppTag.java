/*
 * Tag node that can also carry raw text lines, with lookups over its direct children only. Tags
 * whose names are in blockTags are parsed as text blocks, keeping their body lines as they are.
 * getText and setText expose those lines as plain text, with a leading '|' on each stored text
 * line.
 */
package audio.rpp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RppTag extends RppNode {
	
	/**
	 * Names are compared exactly; a tag with one of these names keeps its body lines as text.
	 */
	private static final String[] blockTags =
			new String[] { "RECCFG", "COMMENT", "VST", "AU", "JS", "NOTES" };
	
	
	private List<String> lines;
	
	
	public RppTag(RppNode parent, String name) {
		super(parent, name);
	}

	
	public RppTag(RppNode parent, String name, boolean first) {
		super(parent, name, first);
	}
	

	public RppTag(RppTag parent, String name, RppValue... params) {
		super(parent, name, params);
	}

	
	/**
	 * A node made with this tag as its parent is already among its children and is not added again.
	 */
	public void addAttribute(RppAttribute attrib) {
		if (!getChildren().contains(attrib))
			getChildren().add(attrib);
	}
	

	/**
	 * Joins only the lines starting with '|', without that character, using newlines, e.g. "|a",
	 * "x", "|b" gives "a\nb"; returns null when there are no lines or none start with '|'.
	 */
	public String getText() {
		if (lines != null) {
			String s = null;
			
			for (String l : lines) {
				if (l.startsWith("|")) {
					if (s == null)
						s = l.substring(1);
					else
						s += "\n" + l.substring(1);
				}
			}
			
			return s;
		}
		else
			return null;
	}
	
	
	public void setText(String text) {
		// Splits on LF or CRLF and replaces any existing lines; split drops trailing empty lines.
		String[] textLines = text.split("\\r?\\n");
		
		lines = new ArrayList<>();
		
		for (String l : textLines)
			lines.add("|" + l);
	}
	
	
	public boolean isTextBlock() {
		for (String tag : blockTags) {
			if (getName().equals(tag))
				return true;
		}
		
		return false;
	}

	
	public List<String> getLines() {
		return lines;
	}

	
	public void setLines(List<String> data) {
		this.lines = data;
	}
	
	
	/**
	 * Returns the first matching direct child in child order, or null; nested tags are not
	 * searched.
	 */
	public RppAttribute findAttribute(String name) {
		for (RppNode child : getChildren()) {
			if (child instanceof RppAttribute && child.getName().equals(name))
				return (RppAttribute) child;
		}
		
		return null;
	}
	
	
	public List<RppAttribute> findAttributes(String name) {
		
		List<RppAttribute> list = new ArrayList<>();
		
		for (RppNode child : getChildren()) {
			if (child instanceof RppAttribute && child.getName().equals(name))
				list.add((RppAttribute) child);
		}
		
		return list;
	}
	
	
	/**
	 * Removes every direct attribute with that name through the iterator, so the list is not
	 * changed behind the loop's back.
	 */
	public void removeAttributes(String name) {
		for (Iterator<RppNode> it = getChildren().iterator(); it.hasNext();) {
			
			RppNode child = it.next();
			
			if (child instanceof RppAttribute && child.getName().equals(name))
				it.remove();
		}
	}
	

	public List<RppTag> findTags(String name) {
		
		List<RppTag> tags = new ArrayList<>();
		
		for (RppNode child : getChildren()) {
			if (child instanceof RppTag && child.getName().equals(name))
				tags.add((RppTag) child);
		}
		
		return tags;
	}

	
	public RppTag findTag(String name) {
		
		for (RppNode child : getChildren()) {
			if (child instanceof RppTag && child.getName().equals(name))
				return (RppTag) child;
		}
		
		return null;
	}
	
}
