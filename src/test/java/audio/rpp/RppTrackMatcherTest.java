/*
 * Writes minimal RPP files into a temp folder and runs RppTrackMatcher's main on one of them. Only
 * the printed lines that begin with "Track " are compared.
 */
package audio.rpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Printed;

/** RppTrackMatcher's main pairs the tracks that share an id with the other RPPs in the folder. */
class RppTrackMatcherTest {

	/**
	 * Builds one TRACK block per id, using the id both as the tag's parameter and as the quoted
	 * name.
	 */
	static String project(String... trackIds) {
		StringBuilder rpp = new StringBuilder("<REAPER_PROJECT 0.1\n");
		for (String id : trackIds)
			rpp.append("  <TRACK ").append(id).append("\n    NAME \"").append(id).append("\"\n  >\n");
		return rpp.append(">\n").toString();
	}

	@Test
	void printsTheTracksThatShareAnId(@TempDir Path dir) throws Exception {
		// Only {A-2} appears in both projects, so exactly one pair is expected.
		Files.writeString(dir.resolve("main.RPP"), project("{A-1}", "{A-2}"));
		Files.writeString(dir.resolve("other.RPP"), project("{A-2}", "{B-9}"));

		String printed = Printed.by(() -> RppTrackMatcher.main(new String[] { dir.resolve("main.RPP").toString() }));

		assertEquals(List.of("Track {A-2}: main.RPP <-> other.RPP"), printed.lines().filter(l -> l.startsWith("Track ")).toList());
	}

	@Test
	void aLowerCaseSuffixIsMatchedToo(@TempDir Path dir) throws Exception {
		// The argument has a lower-case .rpp suffix, while the other file keeps the upper-case
		// one.
		Files.writeString(dir.resolve("main.rpp"), project("{A-1}"));
		Files.writeString(dir.resolve("other.RPP"), project("{A-1}"));

		String printed = Printed.by(() -> RppTrackMatcher.main(new String[] { dir.resolve("main.rpp").toString() }));

		assertEquals(List.of("Track {A-1}: main.rpp <-> other.RPP"), printed.lines().filter(l -> l.startsWith("Track ")).toList());
	}
}
