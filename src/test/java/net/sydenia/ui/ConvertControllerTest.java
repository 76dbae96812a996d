/*
 * Runs the Convert tab end to end for cyvivan, XML, ADL and RPP sources and for the RPP, AES31 and
 * OpenTL formats, then reads each result back with the project's own readers. setUp makes the
 * media with ffmpeg once, copies the source resources with @DIR@ replaced, and opens one main
 * window that every test shares. run sets the tab's source and format and presses Convert; convert
 * also requires the success message and turns it into the written file's path. Further tests cover
 * a failing conversion, the AES31 writer's entry lines, a write to a full device and the parsing
 * of probe JSON.
 */
package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.adl.AdlImporter;
import app.adl.AdlWriter;
import audio.rpp.RppConverter;
import audio.rpp.RppParser;
import audio.wav.WaveMetadata;
import bwf.BwfTool;
import net.sydenia.util.License;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.Timebase;
import project.format.ProjectWriter;
import project.model.Clip2;
import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Project2;

/** The Convert tab's own chain (parse, collect audio, write) for every source kind and format. */
class ConvertControllerTest {

	/**
	 * Static because setUp fills it once, and every test then uses the same media, sources and
	 * main window.
	 */
	@TempDir
	static Path dir;

	static MainController main;

	/** Makes the test media with ffmpeg and the sources that point at it. */
	@BeforeAll
	static void setUp() throws Exception {
		Files.createDirectories(dir.resolve("media"));
		// Three seconds of a 440 Hz stereo tone at 48 kHz: the audio file the sources refer to.
		Fx.ffmpeg(dir, "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-ac", "2", "-ar", "48000", "media/dialog.wav");
		// A three-second 25 fps test picture with a tone, stamped with start timecode 01:00:00:00,
		// which the transcode and BWF checks rely on.
		Fx.ffmpeg(dir, "-f", "lavfi", "-i", "testsrc=duration=3:size=64x48:rate=25", "-f", "lavfi", "-i", "sine=duration=3",
				"-ar", "48000", "-c:v", "mpeg4", "-timecode", "01:00:00:00", "-shortest", "media/camera.mov");
		for (String name : new String[] { "edit.cyvivan", "edit.xml", "edit.adl", "edit.RPP", "long.RPP" }) {
			String text = Files.readString(Path.of("src/test/resources/convert", name));
			// The resources name their media through @DIR@, which is replaced with the temporary
			// folder so the paths point at the files just made.
			Files.writeString(dir.resolve(name), text.replace("@DIR@", dir.toString()));
		}
		main = Fx.mainWindow(List.of());
		main.getSettings().setFfmpegTools(new File("/usr/bin"));
		// The BWF metadata tool is taken from the stubs folder in the working directory.
		main.getSettings().setMetaEditTools(new File("stubs/bwfmetaedit").getAbsoluteFile());
		// the options these tests rely on, whatever an earlier run left in the settings file
		Fx.call(() -> {
			for (CheckBox option : new CheckBox[] { main.convertPanel.chkCopy, main.convertPanel.chkTranscode, main.convertPanel.chkEmbedBWF })
				option.setSelected(true);
			return null;
		});
	}

	/** Picks the source and the format on the tab, presses Convert and waits for the project file. */
	static File convert(String source, String folder, SydeniaSettings.FORMAT format) throws Exception {
		String message = run(source, format);
		assertTrue(message.startsWith("Created "), message);
		// The message is "Created " followed by a file name, and the file lies in the named folder
		// under the temporary one. For example, "Created X.RPP" with folder "Cy Edit" gives dir/Cy
		// Edit/X.RPP.
		return dir.resolve(folder).resolve(message.substring("Created ".length())).toFile();
	}

	/** Converts as convert does, and hands back the message the tab ends with. */
	static String run(String source, SydeniaSettings.FORMAT format) throws Exception {
		ConvertController convert = main.convertPanel;
		Fx.call(() -> {
			// sourceFile is private, so it is set by reflection.
			var field = ConvertController.class.getDeclaredField("sourceFile");
			field.setAccessible(true);
			field.set(convert, dir.resolve(source).toFile());
			// Exactly one format button ends up selected: the one matching format.
			convert.radRPP.setSelected(format == SydeniaSettings.FORMAT.RPP);
			convert.radAES31.setSelected(format == SydeniaSettings.FORMAT.AES31);
			convert.radOpenTL.setSelected(format == SydeniaSettings.FORMAT.OPENTL);
			// Clearing the message first makes the wait below see only this run's outcome.
			convert.lblMessage.setText("");
			convert.btnConvert.fire();
			return null;
		});
		// The wait ends on a success message or on any text containing "ail", which matches
		// "Failed".
		Fx.waitFor(() -> convert.lblMessage.getText().startsWith("Created ") || convert.lblMessage.getText().contains("ail"), 60);
		return Fx.call(() -> convert.lblMessage.getText());
	}

	static List<Clip2> rppItems(File file) throws Exception {
		Project2 project = new RppConverter(new RppParser().parseFile(file), null, null).convert();
		return project.getSequence().getOrCreateTracks("Audio").get(0).getItems();
	}

	@Test
	void cyvivanToRpp() throws Exception {
		File rpp = convert("edit.cyvivan", "Cy Edit", SydeniaSettings.FORMAT.RPP);

		List<Clip2> items = rppItems(rpp);
		assertEquals(2, items.size());
		assertEquals("dialog.wav", items.get(0).getName());
		assertEquals(0.0, items.get(0).getPosition(), 1e-6);
		assertEquals(2.0, items.get(0).getLength(), 1e-6);
		// dialog.wav starts at 0, lasts 2 seconds, begins 1 second into its source and has a
		// half-second fade-in; the second item follows at 2.
		assertEquals(1.0, items.get(0).getSlipOffset(), 1e-6);
		assertEquals(0.5, items.get(0).getFadeIn().getLength(), 1e-6);
		assertEquals(2.0, items.get(1).getPosition(), 1e-6);
		// The source path is relative to the RPP's folder, and with copying on the file must exist
		// there.
		assertTrue(new File(rpp.getParentFile(), items.get(0).getSourceFileName()).isFile());
	}

	@Test
	void xmlToAes31ReadsBackWithTheSameClips() throws Exception {
		File adl = convert("edit.xml", "Xml Edit", SydeniaSettings.FORMAT.AES31);

		Project2 project = new AdlImporter(adl, new SydeniaSettings(), null).parse();
		// The ADL carries the one-hour start as a 3600-second project offset.
		assertEquals(3600.0, project.getProjectOffset(), 1e-6);
		List<Clip2> items = project.getSequence().getOrCreateTracks("Audio").get(0).getItems();
		assertEquals(2, items.size());
		assertEquals("dialog.wav", items.get(0).getName());
		assertEquals(0.0, items.get(0).getPosition(), 1e-6);
		assertEquals(2.0, items.get(0).getLength(), 1e-6);
		assertEquals(1.0, items.get(0).getSlipOffset(), 1e-6);
		assertEquals("camera.mov", items.get(1).getName());
		assertEquals(2.0, items.get(1).getPosition(), 1e-6);
		// The movie clip is referred to through its transcoded WAV, named after the movie with
		// .wav appended.
		assertTrue(items.get(1).getSourceFileName().endsWith("camera.mov.wav"));
		assertTrue(new File(adl.getParentFile(), items.get(1).getSourceFileName()).isFile());
	}

	@Test
	void adlToOpenTl() throws Exception {
		File tl = convert("edit.adl", "Adl Edit", SydeniaSettings.FORMAT.OPENTL);

		assertTrue(tl.getName().endsWith(".tl"));
		File audio = new File(tl.getParentFile(), "Audio Files");
		assertTrue(Files.walk(audio.toPath()).anyMatch(p -> p.endsWith("dialog.wav")));
		// Each OpenTL track is a text file under Track Files beside the .tl file, with its edits
		// named by EDNM and placed by EDPT.
		String track = Files.readString(tl.toPath().resolveSibling("Track Files/Track0.txt"));
		// 2 s after the project start at 48 kHz, 2 s long
		assertTrue(track.contains("EDNM(\"Line 1\")"), track);
		assertTrue(track.contains("EDPT(96000)"), track);
	}

	@Test
	void transcodedFileCarriesBwfChunks() throws Exception {
		File rpp = convert("edit.RPP", "edit", SydeniaSettings.FORMAT.RPP);

		File wav = new File(rpp.getParentFile(), rppItems(rpp).get(0).getSourceFileName());
		assertTrue(wav.getName().endsWith("camera.mov.wav"));
		Map<String, byte[]> chunks = WaveMetadata.read(wav).getChunks();
		// 01:00:00:00 at 48 kHz
		assertEquals(3600L * 48000, ByteBuffer.wrap(chunks.get("bext")).order(ByteOrder.LITTLE_ENDIAN).getLong(338));
		String ixml = new String(chunks.get("iXML"), StandardCharsets.UTF_8);
		assertTrue(ixml.contains("<BWFXML>"), ixml);
		assertTrue(ixml.contains("<NOTE>Transcoded from camera.mov</NOTE>"), ixml);
	}

	@Test
	void unlicensedItemsFromThreeMinutesOnAreReplaced() throws Exception {
		File rpp = convert("long.RPP", "long", SydeniaSettings.FORMAT.RPP);

		List<Clip2> items = rppItems(rpp);
		assertEquals("dialog.wav", items.get(0).getName());
		assertEquals("License Required", items.get(1).getName());
		// The second item starts at 200 seconds, past the 180-second mark. It is replaced by a
		// placeholder named License Required with an empty source file name.
		assertEquals(200.0, items.get(1).getPosition(), 1e-6);
		assertEquals("", items.get(1).getSourceFileName());
		// The conversion also opens a window with the license-required title. The test waits for
		// it and then closes it, so it does not stay open for the shared window's later tests.
		Fx.waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Stage
				&& License.LICENSE_REQUIRED_TITLE.equals(((Stage) w).getTitle())), 10);
		Fx.call(() -> {
			// The window list is copied first because closing a stage changes the live list while
			// it is being walked.
			for (Window w : List.copyOf(Window.getWindows()))
				if (w instanceof Stage && License.LICENSE_REQUIRED_TITLE.equals(((Stage) w).getTitle()))
					((Stage) w).close();
			return null;
		});
	}

	@Test
	void aCyvivanWithoutASequenceFailsToConvert() throws Exception {
		// A cyvivan with resources and a library but no sequence, whose conversion ends in the
		// failure message instead of a file.
		Files.writeString(dir.resolve("empty.cyvivan"), "<?xml version=\"1.0\"?><cyvivan version=\"1.5\"><resources/><library/></cyvivan>");

		assertEquals("Failed to convert. Details in log file.", run("empty.cyvivan", SydeniaSettings.FORMAT.RPP));
	}

	@Test
	void aes31EntriesStandOnTheirOwnLinesWithTheirMutesAndAFullDiskFailsOpenTl() throws Exception {
		Project2 project = new Project2();
		project.setName("Entries");
		// Two clips: one with no source file at 0, one on dialog.wav at 2. Each has a mute
		// envelope with one point at 0.5.
		for (String source : new String[] { null, "media/dialog.wav" }) {
			Clip2 clip = new Clip2();
			clip.setName("clip");
			clip.setSourceFileName(source);
			clip.setPosition(source == null ? 0 : 2);
			clip.setLength(2);
			clip.setMuteEnvelope(new Envelope());
			clip.getMuteEnvelope().getPoints().add(new EnvelopePoint(0.5, 0));
			project.getSequence().findSpaceForClip("Audio", clip, 1).getItems().add(clip);
		}
		File adl = dir.resolve("entries.adl").toFile();
		new AdlWriter(dir.toFile(), Timebase.FPS25, project).write(adl);
		// A line holds two (Entry) tags exactly when indexOf and lastIndexOf differ, so this
		// requires at most one per line.
		assertTrue(Files.readAllLines(adl.toPath()).stream().noneMatch(line -> line.indexOf("(Entry)") != line.lastIndexOf("(Entry)")));
		// the mute envelopes' points
		assertEquals(2, Files.readAllLines(adl.toPath()).stream().filter(line -> line.contains("(MP)") && line.endsWith(" M")).count());

		// /dev/full refuses every write
		assertThrows(IOException.class, () -> new ProjectWriter(new File("/dev"), new Project2()).writeFile("full"));
	}

	@Test
	void a2997NonDropTimecodeIsProbedAsNonDrop() {
		BwfTool.ProbeData data = new BwfTool(null, null).parseProbe(new JSONObject("{\"streams\":["
				+ "{\"codec_type\":\"video\",\"avg_frame_rate\":\"30000/1001\",\"tags\":{\"timecode\":\"01:00:00:00\"}},"
				+ "{\"codec_type\":\"audio\",\"sample_rate\":\"48000\"}]}"));

		// At 30000/1001 fps the timecode is still read as non-drop. 108000 frames is one hour
		// counted at 30 frames a second; 108000 × 1001 / 30000 = 3603.6 s, and at 48000 samples a
		// second that is 172972800.
		assertEquals(false, data.startTimecode.getTimebase().isDropFrame());
		// 108000 frames of 1001/30000 s at 48 kHz
		assertEquals(172972800L, data.timecodeSamples);
	}
}
