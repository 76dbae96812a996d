/*
 * Groups the edit lines sharing one event number with the comment lines read alongside them;
 * EdlParser.readBlock fills the lists through the getters. Most queries look only at the last
 * edit, so callers need at least one edit, and clip names come from comment lines.
 */
package edl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Encapsulates a contiguous set of edits in an EDL
public class EdlBlock {
	private List<String> headers;
	private List<EdlEvent> edits;
	private List<String> comments;
	
	/**
	 * Starts with empty mutable lists so the parser can add to them through the getters.
	 */
	public EdlBlock() {
		headers=new ArrayList<String>();
		edits=new ArrayList<EdlEvent>();
		comments=new ArrayList<String>();
	}
	
	public List<String> getHeaders() {
		return headers;
	}
	
	public void setHeaders(List<String> headers) {
		this.headers=headers;
	}
	
	public List<EdlEvent> getEdits() {
		return edits;
	}
	
	public void setEdits(List<EdlEvent> edits) {
		this.edits=edits;
	}
	
	public List<String> getComments() {
		return comments;
	}
	
	public void setComments(List<String> comments) {
		this.comments=comments;
	}
	
	/**
	 * Gives one line per edit, each tagged with the block's FROM clip name; with no edits it
	 * returns null rather than an empty string.
	 */
	public String toString() {
		String lines=null;
		for (EdlEvent edit:edits) {
			if (lines==null) lines=edit.getLine()+" ("+getFromClipName()+")";
			else lines+="\n"+edit.getLine()+" ("+getFromClipName()+")";
		}
		return lines;
	}
	
	/**
	 * Picks the clip by the last edit's type: "D" takes the TO clip name, "C" the FROM clip name,
	 * and any other type gives null.
	 */
	public String getClipName() {
		EdlEvent edit=getLastEdit();
		if (edit.getEditType().equals("D")) return getToClipName();
		if (edit.getEditType().equals("C")) return getFromClipName();
		return null;
	}
	
   public String getFromClipName() {
   	// The first matching comment wins; 17 is the prefix length, so "* FROM CLIP NAME:  Take 1 "
   	// yields "Take 1".
   	for (String s:comments) if (s.startsWith("* FROM CLIP NAME:")) return s.substring(17).trim();
   	return null;
   }
	
   public String getToClipName() {
   	for (String s:comments) if (s.startsWith("* TO CLIP NAME:")) return s.substring(15).trim();
   	return null;
   }
	
	/**
	 * Hashes what equals compares, the last edit's reel, track, edit type and source in/out.
	 */
	public int hashCode() {
		// A block with no edits hashes to 0, since getLastEdit would throw on it.
		if (edits.isEmpty()) return 0;
		EdlEvent edit=getLastEdit();
		return Objects.hash(edit.getReel(), edit.getTrack(), edit.getEditType(), edit.getSrcIn(), edit.getSrcOut());
	}
	
	public EdlEvent getLastEdit() {
		// Throws IndexOutOfBoundsException when the block has no edits.
		return edits.get(edits.size()-1);
	}
	
   public TimeRange getSourceRange() {
   	EdlEvent edit=getLastEdit();
   	return new TimeRange(edit.getSrcIn(), edit.getSrcOut());
   }
	
   public TimeRange getRecordRange() {
   	EdlEvent edit=getLastEdit();
   	return new TimeRange(edit.getRecIn(), edit.getRecOut());
   }
	
	public boolean equals(Object o) {
		EdlBlock that=(EdlBlock)o;
		EdlEvent edit=getLastEdit();
		if (!edit.getReel().equals(that.getLastEdit().getReel())) return false;
		if (!edit.getTrack().equals(that.getLastEdit().getTrack())) return false;
		if (!edit.getEditType().equals(that.getLastEdit().getEditType())) return false;
		if (!getLastEdit().getSrcIn().equals(that.getLastEdit().getSrcIn())) return false;
		if (!getLastEdit().getSrcOut().equals(that.getLastEdit().getSrcOut())) return false;
		return true;
	}
}
