/*
 * Covers two things: EdlConverter's main, which reads an EDL and writes an RPP that is then read
 * back, and the equality of parsed EDL blocks and of timecodes across frame rates.
 */
package edl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import audio.rpp.RppConverter;
import audio.rpp.RppParser;
import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;
import project.model.Clip2;
import project.model.Track2;

/** EdlConverter's main: the audio events of an EDL become the items of an RPP. */
class EdlConverterTest {

	@Test
	void audioEventsBecomeItems(@TempDir Path dir) throws Exception {
		// The EDL holds one video event and two audio events, A and AA/V; only the two with audio
		// become items.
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
		// The item name comes from the FROM CLIP NAME comment, and the source file name comes from
		// the reel name, DIALOG.
		assertEquals("DIALOG", items.get(0).getSourceFileName());
		// line1's record in of 01:00:05:00 becomes position 3605 seconds. Its source in of
		// 00:00:10:00 becomes the slip of 10, and the 4 seconds from source in to source out
		// become its length.
		assertEquals(3605.0, items.get(0).getPosition(), 1e-9);
		assertEquals(4.0, items.get(0).getLength(), 1e-9);
		assertEquals(10.0, items.get(0).getSlipOffset(), 1e-9);
		assertEquals("music.wav", items.get(1).getName());
		// music.wav's source in of 00:01:00:00 gives a slip of 60 seconds.
		assertEquals(60.0, items.get(1).getSlipOffset(), 1e-9);
	}

	@Test
	void blocksThatAreEqualHashAlikeAndTimecodesCompareTheirDurations() throws Exception {
		// Two events with the same reel, track and source times but different record times; only
		// the first has a clip name comment.
		EdlParser edl = EdlParser.parse(Timebase.FPS25, new BufferedReader(new StringReader(String.join("\n",
				"001  TAPE01   V     C        01:00:00:00 01:00:05:00 01:00:00:00 01:00:05:00",
				"* FROM CLIP NAME: picture.mov",
				"002  TAPE01   V     C        01:00:00:00 01:00:05:00 01:00:05:00 01:00:10:00"))));
		List<EdlBlock> blocks = edl.readBlocks(null);

		assertEquals(blocks.get(0), blocks.get(1));
		// The two blocks compare equal and hash alike, so a set keeps only one of them.
		assertEquals(1, new HashSet<>(blocks).size());
		// 25 frames at 25 fps and at 30 fps
		assertNotEquals(new Timecode(Timebase.FPS25, 25L), new Timecode(Timebase.FPS30, 25L));
		// 25 frames at 25 fps and 50 frames at 50 fps both last one second, so the timecodes are
		// equal. 25 frames at 30 fps is shorter, so that pair differs.
		assertEquals(new Timecode(Timebase.FPS25, 25L), new Timecode(Timebase.FPS50, 50L));
	}
}
