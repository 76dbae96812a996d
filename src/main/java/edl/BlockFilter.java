/*
 * Lets EdlParser.readBlocks keep or drop each block that has edits.
 */
package edl;

public interface BlockFilter {
	boolean accept(EdlBlock block);
}
