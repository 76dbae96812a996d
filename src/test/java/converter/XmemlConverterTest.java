/*
 * Parses an XMEML fixture the way the Convert tab does: sequences are read, cached and then built
 * into a Project2. The first test checks names, timing, slip offsets, sources, a volume envelope
 * and a marker. The second edits the fixture text first, giving the nested sequence its own file
 * and adding an audio element that holds only a format.
 */
package converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.xmeml.Sequence;
import project.model.Clip2;
import project.model.Marker2;
import project.model.Project2;

/** An XMEML sequence read the way the Convert tab reads it. */
class XmemlConverterTest {

	static final LogSink QUIET = new LogSink() {
		public void logInfo(String message) {}
		public void logWarning(String message) {}
		public void logError(Throwable error) {}
	};

	@Test
	void sequenceBecomesProject() {
		// Calls run in the order parse, getSequences, cacheSequences, then buildProject.
		XmemlConverter converter = XmemlConverter.parse(new File("src/test/resources/xmeml/edit.xml"), new SydeniaSettings(), QUIET);
		List<Sequence> sequences = converter.getSequences();
		converter.cacheSequences(sequences);
		assertEquals(1, sequences.size());
		Project2 project = converter.buildProject(sequences.get(0));

		assertEquals("Main", project.getName());
		// The project offset is 3600 s.
		assertEquals(3600.0, project.getProjectOffset(), 1e-9);
		List<Clip2> items = project.getSequence().getOrCreateTracks("Audio").get(0).getItems();
		assertEquals(2, items.size());

		Clip2 dialog = items.get(0);
		assertEquals("dialog.wav", dialog.getName());
		assertEquals(0.0, dialog.getPosition(), 1e-9);
		assertEquals(10.0, dialog.getLength(), 1e-9);
		assertEquals(4.0, dialog.getSlipOffset(), 1e-9);
		assertEquals("/media/dialog.wav", dialog.getSourceFileName());
		// level keyframes at source frames 100 and 150, relative to the item's start
		assertEquals(2, dialog.getVolumeEnvelope().getPoints().size());
		// The second point's position is measured from the item's start, not from the start of the
		// source.
		assertEquals(2.0, dialog.getVolumeEnvelope().getPoints().get(1).getPosition(), 1e-9);
		assertEquals(0.5, dialog.getVolumeEnvelope().getPoints().get(1).getValue(), 1e-9);

		// nested frames 25..225 placed at 300..500; its file is defined outside the nested sequence
		Clip2 nested = items.get(1);
		// The second item comes from the nested sequence.
		assertEquals("dialog again", nested.getName());
		assertEquals(12.0, nested.getPosition(), 1e-9);
		assertEquals(8.0, nested.getLength(), 1e-9);
		assertEquals(21.0, nested.getSlipOffset(), 1e-9);
		assertEquals("/media/dialog.wav", nested.getSourceFileName());

		Marker2 marker = project.getMarkers().get(0);
		assertEquals("Cue 1", marker.getName());
		assertEquals("Music cue", marker.getComment());
		assertEquals(2.0, marker.getPosition(), 1e-9);
		assertEquals(Marker2.TYPE_CUE, marker.getType());
	}

	@Test
	void aNestedSequencesOwnFileIsListedAndAnAudioWithoutTracksAddsNothing(@TempDir Path dir) throws Exception {
		// Both replacements need an exact text match, including the newline and the indentation;
		// if the fixture's layout changes, they silently change nothing.
		String xml = Files.readString(Path.of("src/test/resources/xmeml/edit.xml"))
				.replace("<file id=\"file-1\"/>", "<file id=\"file-2\"><name>room.wav</name><pathurl>file://localhost/media/room.wav</pathurl></file>")
				.replace("<media>\n                <audio>", "<media>\n                <audio><format><samplecharacteristics>"
						+ "<samplerate>48000</samplerate></samplecharacteristics></format></audio>\n                <audio>");
		XmemlConverter converter = XmemlConverter.parse(Files.writeString(dir.resolve("edit.xml"), xml).toFile(), new SydeniaSettings(), QUIET);
		List<Sequence> sequences = converter.getSequences();
		converter.cacheSequences(sequences);

		List<Clip2> items = converter.buildProject(sequences.get(0)).getSequence().getOrCreateTracks("Audio").get(0).getItems();

		assertEquals("/media/room.wav", items.get(1).getSourceFileName());
		// The nested sequence's own file also has to appear in the converter's file list.
		assertTrue(converter.getFilePaths().contains("/media/room.wav"), converter.getFilePaths().toString());
	}
}
