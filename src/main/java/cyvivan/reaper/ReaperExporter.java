/*
 * Turns a CYVIVAN file into an RPP project. It parses the file into a compound timeline, flattens
 * it, maps each leaf to a Clip2 on an Audio track, and writes the result beside the input.
 */
package cyvivan.reaper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import audio.rpp.RppWriter;

import net.sydenia.util.SydeniaUtils;

import project.model.Clip2;
import project.model.Project2;

public class ReaperExporter {
	/**
	 * Expects the CYVIVAN path as the first argument and writes the RPP file next to it.
	 */
	public static void main(String[] args) {
		File file = new File(args[0]);
		CompoundItem timeline = CyvivanExpander.parseTimeline(file);
		if (timeline == null)
			return;
		System.out.println("----------------");
		System.out.println(timeline.toString());
		// flatten leaves children holding the nested compounds, so the returned list must be
		// stored back before the loop reads it.
		timeline.setChildren(timeline.flatten());
		System.out.println("-- Flattened --");
		System.out.println(timeline.toString());

		Project2 project = new Project2();
		for (TimelineItem mi : timeline.getChildren()) {
			Clip2 item = new Clip2();
			item.setName(mi.getName());
			item.setPosition( mi.getPosition().doubleValue());
			item.setLength( mi.getDuration().doubleValue());
			// Slip offset is source in minus the file start, e.g. 3605 − 3600 gives 5 s into the
			// file.
			item.setSlipOffset( mi.getSourceIn().minus(mi.getFile().getStart()).doubleValue());
			try {
				// Only the URI's path is kept; if the string does not parse, the clip is still
				// added without a source name.
				URI uri = new URI(mi.getFile().getPath());
				item.setSourceFileName(uri.getPath());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			project.getSequence().findSpaceForClip("Audio", item, 2).getItems().add(item);
		}
		File dir = file.getParentFile();
		File out = new File(dir, "Test-C" + SydeniaUtils.timestampName() + ".RPP");
		try (PrintWriter print = new PrintWriter(new FileWriter(out))) {
			RppWriter writer = new RppWriter(print, project);
			writer.write();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
