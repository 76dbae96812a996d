package app.adl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Printed;

/** AdlTokenizer's main prints the tokens of the ADL it is given. */
class AdlTokenizerTest {

	@Test
	void printsTheTokensOfItsArgument(@TempDir Path dir) throws Exception {
		Path adl = Files.writeString(dir.resolve("cut.adl"), "<PROJECT>\n  /* title */ (PROJ_TITLE) \"My Cut\"\n</PROJECT>\n");

		String printed = Printed.by(() -> AdlTokenizer.main(new String[] { adl.toString() }));

		assertEquals(List.of("WORD: <PROJECT>", "WORD: (PROJ_TITLE)", "STRING: My Cut", "WORD: </PROJECT>"), printed.lines().toList());
	}
}
