/*
 * Value holder for one step of an edit script between two sequences: a move, delete or add of a
 * block of entries. The step is identified by its source index, target index and block size, and
 * the class has no behaviour beyond accessors and a readable toString.
 */
package diff.moveset;

public class EditOperation {
	
	public static enum EditKind {
		MOVE,
		DELETE,
		ADD;
	}
	private EditKind type;
	private int sourceIndex;
	private int targetIndex;
	// Number of lines to move / delete / add
	private int size;
	public EditKind getType() {
		return type;
	}
	public void setType(EditKind type) {
		this.type = type;
	}
	public int getSourceIndex() {
		return sourceIndex;
	}
	public void setSourceIndex(int sourceIndex) {
		this.sourceIndex = sourceIndex;
	}
	public int getTargetIndex() {
		return targetIndex;
	}
	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public EditOperation(EditKind type, int sourceIndex, int targetIndex, int size) {
		this.type = type;
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
		this.size = size;
	}
	@Override
	public String toString() {
		return "(type=" + type + ", sourceIndex=" + sourceIndex + ", targetIndex" + targetIndex + ", size=" + size + ")";
	}
	
	
	
}
