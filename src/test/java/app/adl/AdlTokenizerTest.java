/*
 * Runs AdlTokenizer's main on files written to a temp folder and checks the token lines it prints.
 * A third test has Timecode format values at several rates and parses them back.
 */
package app.adl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Printed;

/** AdlTokenizer's main prints the tokens of the ADL it is given. */
class AdlTokenizerTest {

	@Test
	void printsTheTokensOfItsArgument(@TempDir Path dir) throws Exception {
		// The block comment is dropped, and the quotes are stripped from the string token.
		Path adl = Files.writeString(dir.resolve("cut.adl"), "<PROJECT>\n  /* title */ (PROJ_TITLE) \"My Cut\"\n</PROJECT>\n");

		String printed = Printed.by(() -> AdlTokenizer.main(new String[] { adl.toString() }));

		assertEquals(List.of("WORD: <PROJECT>", "WORD: (PROJ_TITLE)", "STRING: My Cut", "WORD: </PROJECT>"), printed.lines().toList());
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void anEmptyStringIsATokenAndAnOpenCommentEndsTheFile(@TempDir Path dir) throws Exception {
		// The text ends inside an unclosed comment. The timeout, run in a separate thread, makes a
		// tokenizer that never stops reading fail this test instead of hanging it.
		Path adl = Files.writeString(dir.resolve("rem.adl"), "(Rem) NAME \"\" (Rem) X \"after\" /* open *");

		String printed = Printed.by(() -> AdlTokenizer.main(new String[] { adl.toString() }));

		// The empty string still prints a line, "STRING: " with nothing after the space.
		assertEquals(List.of("WORD: (Rem)", "WORD: NAME", "STRING: ", "WORD: (Rem)", "WORD: X", "STRING: after"), printed.lines().toList());
	}

	@Test
	void timecodesReadBackAtTheirRates() {
		net.sydenia.util.Timebase ntsc30 = new net.sydenia.util.Timebase(30, true, false);
		// Each timecode is formatted with toString and then parsed again. The times must agree
		// within one sample period, for example 1/96000 s at 96 kHz.
		for (Timecode tc : new Timecode[] { new Timecode(net.sydenia.util.Timebase.FPS25, 88200, 3.5),
				new Timecode(net.sydenia.util.Timebase.FPS60, 48000, 3.5),
				// half a frame past 00:00:01:00
				new Timecode(ntsc30, 96000, 31 * 1001 / 30000. + 1601 / 96000.) })
			// an NTSC frame is no whole number of samples, so within a sample
			assertEquals(tc.time.doubleValue(), Timecode.parseTimecode(tc.toString()).time.doubleValue(), 1. / tc.sampleRate, tc.toString());
	}
}
