/*
 * Checks two readers of the same edit.cyvivan resource: the importer, which is loaded, then
 * converted, then asked for its timeline, and the converter's parseFile, which gives a flat list
 * of clips. The importer test gathers the items of every track of every role into one list and
 * picks clips out of it by name and position, so the checks do not depend on the order of tracks
 * or items. A third test checks the channel-list intersection used when matching multicam audio.
 */
package cyvivan.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import diff.moveset.CyvivanConverter;
import diff.moveset.EdlClip;
import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;
import project.model.Clip2;
import project.model.Project2;
import project.model.Track2;

/** The cyvivan readers: the importer the Convert tab uses, and the Compare tab's converter. */
class CyvivanAudioImporterTest {

	static final File EDIT = new File("src/test/resources/cyvivan/edit.cyvivan");

	/**
	 * A log sink that drops every message and error, so the importer runs without output.
	 */
	static final LogSink QUIET = new LogSink() {
		public void logInfo(String message) {}
		public void logWarning(String message) {}
		public void logError(Throwable error) {}
	};

	/**
	 * Returns the first item with exactly this name whose position lies within 1e-9 of the given
	 * one. If none matches it throws an AssertionError giving the item count, so a missing clip
	 * fails with a message rather than a null.
	 */
	static Clip2 find(List<Clip2> items, String name, double position) {
		for (Clip2 c : items)
			if (c.getName().equals(name) && Math.abs(c.getPosition() - position) < 1e-9)
				return c;
		throw new AssertionError(name + " at " + position + " not found in " + items.size() + " items");
	}

	@Test
	void importerBuildsTheProject() throws Exception {
		// The calls run in the order load, convert, then getTimeline; the timeline is read only
		// after convert has run.
		CyvivanAudioImporter importer = CyvivanAudioImporter.load(QUIET, EDIT, new SydeniaSettings());
		importer.convert();
		Project2 project = importer.getTimeline();

		assertEquals("Edit", project.getName());
		// 3600 seconds is the one-hour start. The converter test below sees the same interview at
		// 3600, while here the interview sits at 0 and the hour is carried by the offset.
		assertEquals(3600.0, project.getProjectOffset(), 1e-9);
		List<Clip2> items = new ArrayList<>();
		for (String role : project.getSequence().getRoles())
			for (Track2 t : project.getSequence().getOrCreateTracks(role))
				items.addAll(t.getItems());
		// the interview, the connected music and the audition's first take only
		assertEquals(3, items.size());

		Clip2 interview = find(items, "Interview.wav", 0);
		assertEquals(30.0, interview.getLength(), 1e-9);
		assertEquals(10.0, interview.getSlipOffset(), 1e-9);
		assertEquals("/media/Interview.wav", interview.getSourceFileName());
		// keyframes of the audio-source's volume, relative to the clip's start
		assertEquals(2, interview.getVolumeEnvelope().getPoints().size());
		assertEquals(2.0, interview.getVolumeEnvelope().getPoints().get(0).getPosition(), 1e-9);
		// Envelope values are linear gain: the keyframe's -12 dB becomes 10^(-12/20), about 0.251.
		assertEquals(Math.pow(10, -12 / 20.0), interview.getVolumeEnvelope().getPoints().get(1).getValue(), 1e-6);

		Clip2 music = find(items, "Music.wav", 5);
		assertEquals(20.0, music.getLength(), 1e-9);
		assertEquals(2.0, music.getFadeIn().getLength(), 1e-9);
		// The music has a fade-in but no fade-out, and the missing fade is a null rather than a
		// zero-length fade.
		assertNull(music.getFadeOut());

		// The audition's take shares the interview's file name and is told apart by its position,
		// 30, where the 30-second interview ends. Its slip of 300 seconds differs from the
		// interview's 10.
		Clip2 take = find(items, "Interview.wav", 30);
		assertEquals(300.0, take.getSlipOffset(), 1e-9);
		assertEquals(5.0, take.getLength(), 1e-9);
	}

	@Test
	void converterGivesThePrimaryStoryline() {
		List<EdlClip> clips = CyvivanConverter.parseFile(EDIT).getChildren();

		// The converter keeps only the primary storyline, so the connected music and the audition
		// are absent.
		assertEquals(2, clips.size());
		assertEquals("Interview A", clips.get(0).getLabel());
		assertEquals(3600, clips.get(0).getPosition().doubleValue(), 1e-9);
		assertEquals(10, clips.get(0).getSourceIn().doubleValue(), 1e-9);
		// Positions here are absolute: the second clip at 3630 is 3600 plus the interview's 30
		// seconds.
		assertEquals(3630, clips.get(1).getPosition().doubleValue(), 1e-9);
	}

	@Test
	void multicamChannelsAreMatchedWholly() {
		// Channels are compared as whole numbers, so 1 does not match 10 or 11 and the second call
		// gives null. Empty entries such as the one in "1,,2" are ignored, and the result is
		// joined with ", ".
		assertEquals("1, 10", SydeniaUtils.intersectChannels("1, 10, 11", "1, 10"));
		assertNull(SydeniaUtils.intersectChannels("10, 11", "1"));
		assertEquals("1, 2", SydeniaUtils.intersectChannels("1, 2", "1,,2"));
	}
}
