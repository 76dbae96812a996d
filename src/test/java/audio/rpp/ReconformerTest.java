package audio.rpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cyvivan.audio.CyvivanAudioImporter;
import net.sydenia.util.Affected;
import net.sydenia.util.Block;
import net.sydenia.util.Conform;
import net.sydenia.util.License;
import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;

/**
 * Reconform of an RPP to a revised edit (A kept, B removed, C moved by 6 s, E moved back 4 s, D
 * added, an untagged item beside C), in the order the Reconform tab calls the Reconformer.
 */
class ReconformerTest {

	static final LogSink QUIET = new LogSink() {
		public void logInfo(String message) {}
		public void logWarning(String message) {}
		public void logError(Throwable error) {}
	};

	@TempDir
	Path dir;

	File reconform() throws Exception {
		RppProject original = new RppParser().parseFile(new File("src/test/resources/reconform/original.RPP"));
		CyvivanAudioImporter importer = CyvivanAudioImporter.load(QUIET, new File("src/test/resources/reconform/revised.cyvivan"), new SydeniaSettings());
		importer.convert();
		Reconformer reconformer = new Reconformer(original, importer.getTimeline(), QUIET, new License(), new SydeniaSettings());
		reconformer.prepare();
		// phase 1: Next approves the selected (first) conform until none are left, then Accept
		for (List<Conform> conforms; (conforms = reconformer.findConforms(false)) != null; )
			reconformer.approve(conforms.get(0), true);
		reconformer.addUnmatched();
		List<Block> groups = reconformer.buildBlocks();
		// phase 3: the group of the moved C; its untagged neighbour follows it
		Block moved = groups.stream().filter(b -> Math.abs(b.getIn() - 4.0) < 0.01).findFirst().get();
		List<Affected> affected = reconformer.findAffected(moved);
		reconformer.applyAffectedList(affected, true);
		return reconformer.export(dir.toFile(), "Show v2-R.RPP", groups);
	}

	@Test
	void exportedProjectFollowsTheRevisedEdit() throws Exception {
		RppProject exported = new RppParser().parseFile(reconform());

		Map<String, RppTag> items = new HashMap<>();
		for (RppTag item : exported.findTagsByName("ITEM"))
			items.put(item.findAttribute("NAME").getFirstParam().asString() + "@" + item.findAttribute("POSITION").getFirstParam().asDouble(), item);
		assertEquals(6, items.size(), items.keySet().toString());
		assertTrue(items.containsKey("A@0.0"));
		assertTrue(items.containsKey("C@10.0"));
		assertTrue(items.containsKey("E@2.0"));
		assertTrue(items.containsKey("sfx@10.2"));
		assertEquals(1, items.get("B@2.0").findAttribute("MUTE").getFirstParam().asInt());
		assertEquals(Reconformer.DELETED_COLOR, items.get("B@2.0").findAttribute("COLOR").getFirstParam().asLong());
		assertEquals(20.0, items.get("takes.wav@12.0").findAttribute("SOFFS").getFirstParam().asDouble(), 1e-9);
	}

	@Test
	void exportWritesEachItemAndAttributeOnce() throws Exception {
		RppProject exported = new RppParser().parseFile(reconform());

		assertEquals(6, exported.findTagsByName("ITEM").size());
		for (RppTag item : exported.findTagsByName("ITEM")) {
			Map<String, Integer> counts = new HashMap<>();
			for (RppNode child : item.getChildren())
				counts.merge(child.getName(), 1, Integer::sum);
			for (Map.Entry<String, Integer> count : counts.entrySet())
				assertEquals(1, count.getValue(), item.findAttribute("NAME").getFirstParam().asString() + " " + count.getKey());
		}
	}
}
