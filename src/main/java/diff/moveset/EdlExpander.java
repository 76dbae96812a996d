/*
 * Builds a Timeline from a parsed EDL, keeping only blocks whose last event is a video cut and
 * turning each one into an EdlClip. buildTimeline filters the blocks, sets the timeline's duration
 * from the union of their record ranges, then adds one clip per block in list order. loadEdl wraps
 * loading and building and returns null if the file cannot be read. main does the same at 25 fps,
 * printing the blocks and clips.
 */
package diff.moveset;

import java.io.File;
import java.io.IOException;
import java.util.List;

import edl.BlockFilter;
import edl.EdlBlock;
import edl.EdlEvent;
import edl.EdlParser;
import edl.TimeRange;

import net.sydenia.util.Timebase;

/** 
 * Given an EdlParser representing all of the lines found in a raw EDL, produce a Timeline
 * holding a clip for each video cut.
 */
public class EdlExpander {
	

	private EdlParser edl;
	private Timeline timeline;

	public EdlExpander(EdlParser edl) {
		this.edl = edl;
	}

	public Timeline buildTimeline() {
		timeline = new Timeline();
		// A block is kept when its last event's track text contains V and its edit type is exactly
		// C. All other blocks are dropped before the bounds and clips are computed.
		List<EdlBlock> blocks = edl.readBlocks(new BlockFilter() {@Override public boolean accept(EdlBlock block) { 
			EdlEvent edit = block.getLastEdit();
			return edit.getTrack().contains("V") && edit.getEditType().equals("C");
		}});
		
		TimeRange bounds = computeBounds(blocks);
		printBlocks("Expanding " + edl.getTitle() + " " + bounds, blocks);
		timeline.setLabel(edl.getTitle());
		timeline.setTimebase(edl.getTimebase());
		timeline.setDuration(bounds.getDuration());
	
		System.out.println("Duration=" + timeline.getDuration());

		for (EdlBlock block : blocks) {
			// The record start becomes the position, the source start the source in, the record
			// duration the length, and the last event's number fills the track field.
			EdlClip clip = new EdlClip(block.getClipName(), 
					block.getRecordRange().getStart().toRationalSeconds(),
					block.getSourceRange().getStart().toRationalSeconds(),
					block.getRecordRange().getDuration(),
					block.getLastEdit().getNumber());
			System.out.println(clip);
			timeline.getChildren().add(clip);
		}
		
		return timeline;
	}
	
	
	/**
	 * Grows a fresh TimeRange by each block's record range in turn.
	 */
	public static TimeRange computeBounds(List<EdlBlock> blocks) {
		TimeRange bounds = new TimeRange();
		for (EdlBlock block : blocks) {
			bounds.extend(block.getRecordRange());
		}
		return bounds;
	}
	

	public static Timeline loadEdl(Timebase timebase, File file) {
		try {
			EdlParser edl = EdlParser.load(timebase, file);
			EdlExpander expander = new EdlExpander(edl);
			return expander.buildTimeline();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		
	}

    public static void printBlocks( String title, List<EdlBlock> blocks )
    {
        System.out.println("--- " + title + " (" + blocks.size() + " lines) ---" );
        for (EdlBlock block : blocks) {
            System.out.println(block);
        }
    }

    public static void main( String[] args )
    {
    	try { 
			new EdlExpander(EdlParser.load(Timebase.FPS25, new File(args[0]))).buildTimeline();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
}
