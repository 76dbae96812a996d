/*
 * Turns a parsed EDL into a Project2 of audio clips: convert keeps blocks whose last edit's track
 * contains "A", builds one Clip2 per block with times in seconds, then adds each clip to the track
 * the sequence finds for it. main runs this at 25 fps, from an input EDL path to an output file
 * written by RppWriter.
 */
package edl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import audio.rpp.RppWriter;
import net.sydenia.util.LogSink;
import net.sydenia.util.License;
import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;
import project.model.Clip2;
import project.model.Project2;

public class EdlConverter {
	public static final String AUDIO_TYPE="Audio";
	
	private EdlParser edl;
	private FileRegistry files;
	private LogSink feedback;
	private License license;
	/**
	 * Clips built by the latest convert call; each call replaces the list.
	 */
	private List<Clip2> items;
	
	public EdlConverter(FileRegistry files, LogSink feedback, License license) {
		this.files=files;
		this.feedback=feedback;
		this.license=license;
	}
	
	public static void main(String[] args) {
		try {
			File fin=new File(args[0]);
			File fout=new File(args[1]);
			Timebase timebase=Timebase.FPS25;
			EdlParser edl=EdlParser.load(timebase, fin);
			EdlConverter converter=new EdlConverter(null, null, null);
			Project2 project=converter.convert(edl);
			PrintWriter pw=new PrintWriter(fout);
			RppWriter writer=new RppWriter(pw, project);
			writer.write();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Project2 convert(EdlParser edl) {
		Project2 project=new Project2();
		
		// Each audio event becomes an item: named after its clip, sourced from its reel, placed
		// and sized by its record range and slipped by its source in.
		items=new ArrayList<Clip2>();
		for (EdlBlock block:edl.readBlocks(new BlockFilter() {
			public boolean accept(EdlBlock block) {
				return block.getLastEdit().getTrack().contains("A");
			}
		})) {
			EdlEvent edit=block.getLastEdit();
			Clip2 item=new Clip2();
			item.setName(block.getClipName());
			item.setSourceFileName(edit.getReel());
			item.setPosition(toSeconds(edit.getRecIn()));
			// Length comes from the record range in seconds, e.g. record in 250 and out 300 frames
			// at 25 fps give 12.0 - 10.0 = 2.0.
			item.setLength(toSeconds(edit.getRecOut())-toSeconds(edit.getRecIn()));
			item.setSlipOffset(toSeconds(edit.getSrcIn()));
			// One channel per audio track of the event, e.g. "AA/V" gives 2.
			item.setTrackType(edit.getTrack().replaceAll("[^A]", "").length());
			items.add(item);
		}
		log("Items created: "+items.size());

		// Add each item to the "Audio" track for its track type
		for (Clip2 item:items) {
			// Placement follows creation order, so earlier clips are placed first.
			project.getSequence()
				.findSpaceForClip("Audio", item, item.getTrackType())
				.getItems()
				.add(item);
		}
		
		return project;
	}
	
	public void log(String msg) {
		System.out.println(msg);
	}
	
	public double toSeconds(Timecode tc) {
		return framesToSeconds(tc.getFrames(), tc.getTimebase());
	}
	
	/**
	 * NTSC 24 and 30 run 1001/1000 slower, so 30 frames at NTSC 30 give 30*1001/30000 = 1.001 s,
	 * while 50 frames at 25 fps give 2.0 s; other NTSC rates fall through to the plain division.
	 */
	public double framesToSeconds(long n, Timebase timebase) {
		if (timebase.isNtsc()) {
			if (timebase.getFrameRate()==24) return (n*1001d)/24000d;
			if (timebase.getFrameRate()==30) return (n*1001d)/30000d;
		}
		return n/(double)timebase.getFrameRate();
	}
}
