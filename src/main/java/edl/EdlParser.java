package edl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sydenia.util.Timebase;

/**
 * Parses EDL lines into blocks. Parsing state (index, title, drop-frame setting) advances as
 * blocks are read, so one parser reads its lines only once.
 */
public class EdlParser {
	private String title;
	
	// Input
	private List<String> lines;
	
	// Processing
	private Timebase timebase;
	private int index;
	private EdlBlock currentBlock;
	
	// Construct a parser over the lines of an EDL
	public EdlParser(Timebase timebase, List<String> lines) {
		this.timebase=timebase;
		this.lines=lines;
	}
	
	public Timebase getTimebase() {
		return timebase;
	}
	
	public List<EdlBlock> readBlocks(BlockFilter filter) {
		List<EdlBlock> blocks=new ArrayList<EdlBlock>();
		EdlBlock block=null;
		while ((block = readBlock()) != null) {
			if (filter==null) blocks.add(block);
			// a block of comments only has no last edit for the filter to look at
			else if (block.getEdits().isEmpty()) continue;
			else if (filter.accept(block)) blocks.add(block);
		}
		return blocks;
	}
	
   // Returns the block of edits identified by the current position, and increments the current
	// position to beginning of next block. Each block is comprised of contiguous lines that
	// describe a set of edits, which all share the same edit number.
	public EdlBlock readBlock() {
		// Returns null once all lines are consumed; a block may hold only comments if no edit
		// lines follow.
		if (index>=lines.size()) return null;
		
		currentBlock=new EdlBlock();
		while (index<lines.size()) {
			String line=lines.get(index);
			if (isEditLine(line)) {
				EdlEvent edit=new EdlEvent(line, timebase);
				// A line with a different event number starts the next block; index is not
				// advanced, so that line is re-read as the first edit of the next call.
				if (currentBlock.getEdits().size()>0 && !currentBlock.getEdits().get(0).getNumber().equals(edit.getNumber()))  break;
				currentBlock.getEdits().add(edit);
				index++;
			}
			else {
				index++;
				// Blank lines are skipped and not kept as comments.
				if (line.trim().length()==0) continue;
				if (line.startsWith("TITLE:")) {
					title=line.substring(6).trim();
				}
				else if (line.startsWith("FCM:")) {
					String fcm=line.substring(4).trim();
					// This changes the shared timebase, so only edit lines read after an FCM line
					// are parsed with the new drop-frame setting.
					timebase.setDropFrame(fcm.equals("DROP FRAME"));
				}
				else currentBlock.getComments().add(line);
			}
		}
		
		return currentBlock;
	}
	
	public boolean isEditLine(String line) {
		try {
			// A line counts as an edit when its first three characters parse as an integer, e.g.
			// "001". Lines shorter than three characters throw and count as non-edit lines.
			Integer.parseInt(line.substring(0, 3));
			return true;
		}
		catch (Exception x) {
			return false;
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public static EdlParser load(Timebase timebase, File file) throws IOException {
		try (BufferedReader reader=new BufferedReader(new FileReader(file))) {
			return parse(timebase, reader);
		}
	}
	
	// Read all lines of an EDL from an input source
	public static EdlParser parse(Timebase timebase, BufferedReader reader) throws IOException {
		String line=null;
		// Reads the whole source into memory before parsing.
		List<String> lines=new ArrayList<String>(10000);
		while ((line=reader.readLine())!=null) lines.add(line);
		return new EdlParser(timebase, lines);
	}
}
