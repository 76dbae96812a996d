/*
 * Drives a Reconformer through its phases on fixture files. prepared parses the original RPP,
 * converts the revised timeline and prepares the conform. accepted approves every conform and adds
 * the unmatched ones. reconform moves the group that starts at 4.0 s together with its affected
 * items and exports. Each test then checks the exported RPP or the state of the Reconformer.
 */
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
import net.sydenia.util.Region;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.Timebase;

/**
 * Reconform of an RPP to a revised edit (A kept, B removed, C moved by 6 s, E moved back 4 s, D
 * added, an untagged item beside C), in the order the Reconform tab calls the Reconformer.
 */
class ReconformerTest {

	/**
	 * Discards every message, so the tests print nothing.
	 */
	static final LogSink QUIET = new LogSink() {
		public void logInfo(String message) {}
		public void logWarning(String message) {}
		public void logError(Throwable error) {}
	};

	@TempDir
	Path dir;

	/**
	 * convert runs before getTimeline is read, and prepare runs before any conform is looked up.
	 */
	Reconformer prepared() throws Exception {
		RppProject original = new RppParser().parseFile(new File("src/test/resources/reconform/original.RPP"));
		CyvivanAudioImporter importer = CyvivanAudioImporter.load(QUIET, new File("src/test/resources/reconform/revised.cyvivan"), new SydeniaSettings());
		importer.convert();
		Reconformer reconformer = new Reconformer(original, importer.getTimeline(), QUIET, new License(), new SydeniaSettings());
		reconformer.prepare();
		return reconformer;
	}

	/** Phase 1: Next approves the selected (first) conform until none are left, then Accept. */
	Reconformer accepted() throws Exception {
		Reconformer reconformer = prepared();
		// findConforms returns null once no conform is left, and each pass approves the first one
		// it returns.
		for (List<Conform> conforms; (conforms = reconformer.findConforms(false)) != null; )
			reconformer.approve(conforms.get(0), true);
		reconformer.addUnmatched();
		return reconformer;
	}

	File reconform() throws Exception {
		Reconformer reconformer = accepted();
		List<Block> groups = reconformer.buildBlocks();
		// phase 3: the group of the moved C; its untagged neighbour follows it
		Block moved = groups.stream().filter(b -> Math.abs(b.getIn() - 4.0) < 0.01).findFirst().get();
		List<Affected> affected = reconformer.findAffected(moved);
		reconformer.applyAffectedList(affected, true);
		return reconformer.export(dir.toFile(), "Show v2-R.RPP", groups);
	}

	static Map<String, RppTag> itemsByNameAndPosition(File project) throws Exception {
		Map<String, RppTag> items = new HashMap<>();
		for (RppTag item : new RppParser().parseFile(project).findTagsByName("ITEM"))
			items.put(item.findAttribute("NAME").getFirstParam().asString() + "@" + item.findAttribute("POSITION").getFirstParam().asDouble(), item);
		return items;
	}

	@Test
	void exportedProjectFollowsTheRevisedEdit() throws Exception {
		// C moves by 6 s from 4.0 to 10.0, and sfx follows it from 4.2 to 10.2.
		Map<String, RppTag> items = itemsByNameAndPosition(reconform());
		assertEquals(6, items.size(), items.keySet().toString());
		assertTrue(items.containsKey("A@0.0"));
		assertTrue(items.containsKey("C@10.0"));
		assertTrue(items.containsKey("E@2.0"));
		assertTrue(items.containsKey("sfx@10.2"));
		// B stays at its old position, but it is muted and given DELETED_COLOR.
		assertEquals(1, items.get("B@2.0").findAttribute("MUTE").getFirstParam().asInt());
		assertEquals(Reconformer.DELETED_COLOR, items.get("B@2.0").findAttribute("COLOR").getFirstParam().asLong());
		assertEquals(20.0, items.get("takes.wav@12.0").findAttribute("SOFFS").getFirstParam().asDouble(), 1e-9);
	}

	@Test
	void exportWritesEachItemAndAttributeOnce() throws Exception {
		// Six items, each with every child name counted exactly once.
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

	@Test
	void aGroupedItemInsideTheConformIsAffectedOnce() throws Exception {
		Reconformer reconformer = prepared();
		RppTag c = reconformer.getOriginalProject().findTagsByName("ITEM").stream()
				.filter(item -> item.findAttribute("NAME").getFirstParam().asString().equals("C")).findFirst().get();

		// Uses the first note match found for C as the region to look up.
		List<Affected> affected = reconformer.findAffected(reconformer.findNoteMatches(c).get(0));

		// sfx, grouped with C, must be listed once and not twice.
		assertEquals(1, affected.stream().filter(a -> a.getName().equals("sfx")).count());
	}

	@Test
	void anItemMutedForADeletedRegionIsMuted() throws Exception {
		Reconformer reconformer = accepted();
		// A deletion region built at 4.2, the position of sfx before any move.
		List<Affected> affected = reconformer.findAffected(new Region(Timebase.FPS25, Region.ChangeType.DEL, null, "cut", 4.2, 1.5, 0));
		assertEquals(Region.ActionType.MUTE, affected.get(0).getAction());
		reconformer.applyAffectedList(affected, true);

		RppTag sfx = itemsByNameAndPosition(reconformer.export(dir.toFile(), "Show v2-R.RPP", reconformer.buildBlocks())).get("sfx@4.2");

		assertEquals(1, sfx.findAttribute("MUTE").getFirstParam().asInt());
	}

	@Test
	void backInPhase3TakesTheLastItemOffTheQueue() throws Exception {
		Reconformer reconformer = accepted();
		List<Block> groups = reconformer.buildBlocks();
		Block moved = groups.stream().filter(b -> Math.abs(b.getIn() - 4.0) < 0.01).findFirst().get();
		reconformer.applyAffectedList(reconformer.findAffected(moved), true);
		// After two redo calls, the export must still show sfx at 4.2, its place before the move,
		// with six items in all.
		reconformer.redo();
		reconformer.redo();

		Map<String, RppTag> items = itemsByNameAndPosition(reconformer.export(dir.toFile(), "Show v2-R.RPP", groups));

		assertTrue(items.containsKey("sfx@4.2"), items.keySet().toString());
		assertEquals(6, items.size());
	}

	@Test
	void shuffleTakesConformsAlreadyInPlaceAsTheyAre() throws Exception {
		Reconformer reconformer = accepted();
		Block moved = reconformer.buildBlocks().stream().filter(b -> Math.abs(b.getIn() - 4.0) < 0.01).findFirst().get();

		// Combining a single block must keep its conforms exactly as they are.
		Block shuffled = reconformer.combineBlocks(List.of(moved));

		assertEquals(moved.getConforms(), shuffled.getConforms());
	}

	@Test
	void aGroupAndASpanGrowToCoverAnEarlierConform() throws Exception {
		Reconformer reconformer = accepted();
		List<Block> groups = reconformer.buildBlocks();
		Block late = groups.get(groups.size() - 1);
		double out = late.getOut();
		// the union the Reconform graph draws
		Region span = new Region(late, groups.get(0));

		// Adding the first group's conform to the last group moves its start back to the first
		// group's start, while its end stays the same; the span built beforehand must cover the
		// same range.
		late.add(groups.get(0).getConforms().get(0));

		assertEquals(groups.get(0).getIn(), late.getIn(), 1e-9);
		assertEquals(out, late.getOut(), 1e-9);
		assertEquals(groups.get(0).getIn(), span.getIn(), 1e-9);
		assertEquals(out, span.getOut(), 1e-9);
	}
}
