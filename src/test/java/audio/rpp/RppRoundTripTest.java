/*
 * Parses a fixture RPP, converts it to a Project2, writes it with RppWriter and parses and
 * converts the result again, checking item timing and sources after that round trip. Other tests
 * check that numbers are written with a decimal point when the default locale is German, and that
 * LineTokenizer drops trailing blanks.
 */
package audio.rpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import project.model.Clip2;
import project.model.Project2;

/** The Convert job's RPP-to-RPP path: RppParser, RppConverter, RppWriter. */
class RppRoundTripTest {

	@Test
	void itemsSurviveParseConvertAndWrite() throws Exception {
		RppProject rpp = new RppParser().parseFile(new File("src/test/resources/rpp/short.RPP"));
		Project2 project = new RppConverter(rpp, null, null).convert();

		StringWriter text = new StringWriter();
		PrintWriter print = new PrintWriter(text);
		new RppWriter(print, project).write();
		// Closing flushes everything into the StringWriter before the text is read back.
		print.close();

		// The written text is encoded as UTF-8 and parsed as a stream, the same way a file would
		// be.
		RppProject written = new RppParser().parseStream(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
		// Items of the first audio track after the second conversion.
		List<Clip2> items = new RppConverter(written, null, null).convert().getSequence().getOrCreateTracks("Audio").get(0).getItems();

		assertEquals(2, items.size());
		assertEquals("take1.wav", items.get(0).getName());
		assertEquals(2.0, items.get(0).getPosition(), 1e-9);
		assertEquals(5.0, items.get(0).getLength(), 1e-9);
		assertEquals(1.0, items.get(0).getSlipOffset(), 1e-9);
		assertEquals(0.25, items.get(0).getFadeIn().getLength(), 1e-9);
		assertEquals("Audio/take1.wav", items.get(0).getSourceFileName());
		// the selected take's name, offset and source win over the item's first take
		assertEquals("take3.wav", items.get(1).getName());
		assertEquals(9.0, items.get(1).getPosition(), 1e-9);
		assertEquals(4.0, items.get(1).getLength(), 1e-9);
		assertEquals(2.5, items.get(1).getSlipOffset(), 1e-9);
		assertEquals("Audio/take3.wav", items.get(1).getSourceFileName());
	}

	@Test
	void numbersAreWrittenWithADecimalPointInAnyLocale() throws Exception {
		Project2 project = new RppConverter(new RppParser().parseFile(new File("src/test/resources/rpp/short.RPP")), null, null).convert();
		StringWriter text = new StringWriter();
		Locale locale = Locale.getDefault();
		// The German locale writes decimal commas, so this would show any number formatted with
		// the default locale.
		Locale.setDefault(Locale.GERMANY);
		try (PrintWriter print = new PrintWriter(text)) {
			new RppWriter(print, project).write();
		} finally {
			// Restored in finally so that later tests run with the original locale.
			Locale.setDefault(locale);
		}

		// Position 2 is written with eight decimals and a point.
		assertTrue(text.toString().contains("POSITION 2.00000000"), text.toString());
	}

	@Test
	void trailingBlanksHoldNoToken() {
		// Ends with two spaces and a tab; the quoted token comes back without its quotes.
		LineTokenizer tokens = new LineTokenizer("NAME \"Dialog 1\"  \t");
		List<String> read = new java.util.ArrayList<>();
		while (tokens.hasMore())
			read.add(tokens.nextToken());

		assertEquals(List.of("NAME", "Dialog 1"), read);
	}
}
