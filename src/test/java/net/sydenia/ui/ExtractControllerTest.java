/*
 * Runs the Extract tab on a folder holding a WAV, an MP3 in a subfolder and a text file named like
 * a movie, with the Convert tab's copy and transcode options switched off. Both media files must
 * come out as WAV under the output folder, the broken file must land in the failed list, and the
 * queue must end empty.
 */
package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Extract tab's own task: every file under the dropped folders comes out as WAV. */
class ExtractControllerTest {

	@TempDir
	Path dir;

	@Test
	void extractsEveryFileEvenWithCopyAndTranscodeSwitchedOff() throws Exception {
		Path in = Files.createDirectories(dir.resolve("in/sub"));
		Path out = Files.createDirectories(dir.resolve("out"));
		Fx.ffmpeg(dir, "-f", "lavfi", "-i", "sine=duration=1", "in/short.wav");
		Fx.ffmpeg(dir, "-f", "lavfi", "-i", "sine=duration=1", "in/sub/tone.mp3");
		// Plain text with a .mov name, so its extraction fails.
		Files.writeString(dir.resolve("in/broken.mov"), "not a movie");

		MainController main = Fx.mainWindow(List.of());
		main.getSettings().setFfmpegTools(new File("/usr/bin"));
		ExtractController extract = main.extractPanel;
		Fx.call(() -> {
			main.convertPanel.chkCopy.setSelected(false);
			main.convertPanel.chkTranscode.setSelected(false);
			// what the drop handler and the output chooser do
			extract.lstSource.getItems().add(dir.resolve("in").toFile());
			// outputDir is private, so it is set by reflection.
			var field = ExtractController.class.getDeclaredField("outputDir");
			field.setAccessible(true);
			field.set(extract, out.toFile());
			extract.btnExtract.fire();
			return null;
		});
		Fx.waitFor(() -> extract.lblMessage.getText().startsWith("Done. Extracted files in"), 60);

		// A WAV keeps its own name, while the MP3 gets .wav appended to its full name.
		assertTrue(Files.walk(out).anyMatch(p -> p.endsWith("short.wav")));
		assertTrue(Files.walk(out).anyMatch(p -> p.endsWith("tone.mp3.wav")));
		// The failed list is polled on its own for up to 10 seconds rather than read straight
		// after the done message.
		Fx.waitFor(() -> extract.lstMedia.lstFailed.getItems().size() == 1, 10);
		// in is in/sub, so its parent is the in folder, and the failed entry is the broken file's
		// full path.
		assertEquals(List.of(in.getParent().resolve("broken.mov").toString()), Fx.call(() -> List.copyOf(extract.lstMedia.lstFailed.getItems())));
		assertEquals(2, Fx.call(() -> extract.lstMedia.lstCompleted.getItems().size()));
		assertEquals(0, Fx.call(() -> extract.lstMedia.lstQueue.getItems().size()));
	}
}
