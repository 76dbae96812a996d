package edl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import audio.rpp.RppConverter;
import audio.rpp.RppParser;
import project.model.Clip2;
import project.model.Track2;

/** EdlConverter's main: the audio events of an EDL become the items of an RPP. */
class EdlConverterTest {

	@Test
	void audioEventsBecomeItems(@TempDir Path dir) throws Exception {
		Path edl = Files.writeString(dir.resolve("cut.edl"), String.join("\n",
				"TITLE: CUT", "FCM: NON-DROP FRAME", "",
				"001  TAPE01   V     C        01:00:00:00 01:00:05:00 01:00:00:00 01:00:05:00",
				"* FROM CLIP NAME: picture.mov",
				"002  DIALOG   A     C        00:00:10:00 00:00:14:00 01:00:05:00 01:00:09:00",
				"* FROM CLIP NAME: line1.wav",
				"003  MUSIC    AA/V  C        00:01:00:00 00:01:03:00 01:00:09:00 01:00:12:00",
				"* FROM CLIP NAME: music.wav", ""));
		File rpp = dir.resolve("cut.RPP").toFile();

		EdlConverter.main(new String[] { edl.toString(), rpp.toString() });

		List<Clip2> items = new ArrayList<>();
		for (Track2 track : new RppConverter(new RppParser().parseFile(rpp), null, null).convert().getSequence().getOrCreateTracks("Audio"))
			items.addAll(track.getItems());
		assertEquals(2, items.size());
		assertEquals("line1.wav", items.get(0).getName());
		assertEquals("DIALOG", items.get(0).getSourceFileName());
		assertEquals(3605.0, items.get(0).getPosition(), 1e-9);
		assertEquals(4.0, items.get(0).getLength(), 1e-9);
		assertEquals(10.0, items.get(0).getSlipOffset(), 1e-9);
		assertEquals("music.wav", items.get(1).getName());
		assertEquals(60.0, items.get(1).getSlipOffset(), 1e-9);
	}
}
