/*
 * Exercises four parts of the moveset package. Differ turns two clip lists into a moveset of typed
 * operations, and Timeline.flatten turns a nested timeline into trimmed clips. CollisionFinder
 * looks for overlaps in an RPP parsed from a string, and RationalConverter turns doubles into
 * exact rationals.
 */
package diff.moveset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.jscience.mathematics.number.Rational;
import org.junit.jupiter.api.Test;

import audio.rpp.RppParser;
import audio.rpp.RppProject;

/** The moves, deletions and additions between two edits. */
class DifferTest {

	/**
	 * Builds a clip with the given label, position and source in, a fixed duration of 2 and track
	 * V, all as whole-number rationals.
	 */
	static EdlClip clip(String name, long position, long in) {
		return new EdlClip(name, Rational.valueOf(position, 1), Rational.valueOf(in, 1), Rational.valueOf(2, 1), "V");
	}

	@Test
	void moveDeleteAndAddTogether() {
		// b is removed, d moves before c, e is added at the end
		List<EdlClip> source = List.of(clip("a", 0, 0), clip("b", 2, 5), clip("c", 4, 10), clip("d", 6, 15));
		List<EdlClip> target = List.of(clip("a", 0, 0), clip("d", 2, 15), clip("c", 4, 10), clip("e", 6, 20));

		Moveset moveset = new Differ().diff(source, target, null);

		List<String> operations = new ArrayList<>();
		for (EditOperation op : moveset.getMoves()) {
			// An ADD has no source clips, so its label is read from the target side; every other
			// kind is read from the source side.
			List<EdlClip> clips = op.getType() == EditOperation.EditKind.ADD ? moveset.targetClipsOf(op) : moveset.sourceClipsOf(op);
			operations.add(op.getType() + " " + clips.get(0).getLabel() + " " + op.getSourceIndex() + "->" + op.getTargetIndex());
		}
		// Sorting the strings makes the check independent of the order in which diff returns the
		// operations.
		operations.sort(null);
		// d goes from source index 3 to target index 1. a and c keep their indices yet are still
		// listed as MOVE, and the deleted b and the added e each carry an index on both sides.
		assertEquals(List.of("ADD e 3->3", "DELETE b 1->1", "MOVE a 0->0", "MOVE c 2->2", "MOVE d 3->1"), operations);
	}

	@Test
	void aNestedTimelineFlattensToItsTrimmedClips() {
		Timeline outer = new Timeline(net.sydenia.util.Timebase.FPS25, Rational.ZERO, "outer", Rational.ZERO, Rational.ZERO, Rational.valueOf(10, 1), "V");
		Timeline nested = new Timeline(net.sydenia.util.Timebase.FPS25, Rational.ZERO, "nested", Rational.valueOf(4, 1), Rational.ZERO, Rational.valueOf(4, 1), "V");
		// c starts a second before the nested window
		nested.getChildren().add(new EdlClip("c", Rational.valueOf(-1, 1), Rational.valueOf(10, 1), Rational.valueOf(3, 1), "V"));
		nested.getChildren().add(new EdlClip("d", Rational.valueOf(2, 1), Rational.valueOf(20, 1), Rational.valueOf(1, 1), "V"));
		outer.getChildren().add(nested);

		List<String> clips = new ArrayList<>();
		for (EdlClip clip : outer.flatten())
			clips.add(clip.getLabel() + " " + clip.getPosition() + " " + clip.getSourceIn() + " " + clip.getDuration());

		// c loses its first second to the start of the nested window. Its position -1 becomes 0,
		// then 4 in the outer timeline; its source in moves from 10 to 11 and its duration drops
		// from 3 to 2. d only shifts by 4, from 2 to 6.
		assertEquals(List.of("c 4/1 11/1 2/1", "d 6/1 20/1 1/1"), clips);
	}

	@Test
	void collisionsWithExactTimesAndAnItemWithNoLength() throws Exception {
		// The conversions are exact: zero, a whole number as large as 1e10, and 1e-10 all come
		// back as the same values.
		assertEquals(Rational.ZERO, RationalConverter.toRational(0.0));
		assertEquals(Rational.valueOf(10000000000L, 1), RationalConverter.toRational(1e10));
		assertEquals(1e-10, RationalConverter.toRational(1e-10).doubleValue());

		// A minimal RPP with one track holding item x from 1.0 to 3.0 and a zero-length item named
		// marker at 1.5.
		RppProject project = new RppParser().parseStream(new ByteArrayInputStream(("<REAPER_PROJECT 0.1\n <TRACK\n"
				+ "  <ITEM\n   NAME \"x\"\n   POSITION 1.0\n   LENGTH 2.0\n  >\n"
				+ "  <ITEM\n   NAME \"marker\"\n   POSITION 1.5\n   LENGTH 0\n  >\n >\n>\n").getBytes("UTF-8")));
		List<RegionTag> collisions = new CollisionFinder(project).findCollisions(new Region(Rational.ZERO, Rational.valueOf(2, 1)));

		// The search over 0 to 2 covers both items but reports only one collision.
		assertEquals(1, collisions.size());
		assertEquals(0.5, collisions.get(0).getCollision(), 1e-9);
	}
}
