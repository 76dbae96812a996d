/*
 * Loads two EDLs at 25 fps, keeps blocks whose last edit's track contains "V", and prints each
 * list under a heading with its count. computeBounds spans the record ranges of a list of blocks.
 */
package edl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sydenia.util.Timebase;

public class EdlDiff {
	public static void main(String[] args) {
		try {
			EdlParser sourceParser=EdlParser.load(Timebase.FPS25, new File(args[0]));
			EdlParser targetParser=EdlParser.load(Timebase.FPS25, new File(args[1]));
			
			BlockFilter filter=new BlockFilter() {
				public boolean accept(EdlBlock block) {
					block.getLastEdit();
					// readBlocks hands no block without edits to the filter.
					return block.getLastEdit().getTrack().contains("V");
				}
			};
			
			List<EdlBlock> sourceBlocks=sourceParser.readBlocks(filter);
			List<EdlBlock> targetBlocks=targetParser.readBlocks(filter);
			
			printBlocks("Source blocks", sourceBlocks);
			printBlocks("Target blocks", targetBlocks);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void printBlocks(String title, List<EdlBlock> blocks) {
		// The count printed is the number of blocks, not of edit lines.
		System.out.println("--- "+title+" ("+blocks.size()+" lines) ---");
		for (EdlBlock block:blocks) {
			System.out.println(block);
		}
	}
	
   /**
    * Starts from an empty range and widens it per block; an empty list gives a range with null
    * start and end.
    */
   public static TimeRange computeBounds(List blocks) {
   	TimeRange bounds=new TimeRange();
   	for (Object o:blocks) {
   		EdlBlock block=(EdlBlock)o;
   		bounds.extend(block.getRecordRange());
   	}
   	return bounds;
   }
}
