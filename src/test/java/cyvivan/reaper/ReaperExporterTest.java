/*
 * Runs ReaperExporter's main on a copy of a cyvivan edit in a temporary folder, then reads back
 * the single RPP it writes beside the input through the RPP parser and converter, and checks the
 * first Audio track's items.
 */
package cyvivan.reaper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import audio.rpp.RppConverter;
import audio.rpp.RppParser;
import project.model.Clip2;

/** ReaperExporter's main writes the clips of a sequence that starts at 01:00:00:00 beside it. */
class ReaperExporterTest {

	@Test
	void sequenceClipsAreExported(@TempDir Path dir) throws Exception {
		Path cyvivan = Files.copy(Path.of("src/test/resources/reconform/revised.cyvivan"), dir.resolve("edit.cyvivan"));

		ReaperExporter.main(new String[] { cyvivan.toString() });

		// The written file is found by its name, a Test-C prefix and an .RPP suffix, and exactly
		// one file must match.
		File[] written = dir.toFile().listFiles((d, name) -> name.startsWith("Test-C") && name.endsWith(".RPP"));
		assertEquals(1, written.length);
		List<Clip2> items = new RppConverter(new RppParser().parseFile(written[0]), null, null).convert()
				.getSequence().getOrCreateTracks("Audio").get(0).getItems();
		assertEquals(4, items.size());
		assertEquals(0.0, items.get(0).getPosition(), 1e-9);
		// The first item sits at 0, so positions count from the sequence start rather than from
		// 01:00:00:00. The third item starts at 10 seconds and 10 seconds into its source.
		assertEquals(10.0, items.get(2).getPosition(), 1e-9);
		assertEquals(10.0, items.get(2).getSlipOffset(), 1e-9);
		assertEquals("/media/takes.wav", items.get(2).getSourceFileName());
	}
}
