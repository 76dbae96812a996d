package diff.moveset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jscience.mathematics.number.Rational;
import org.junit.jupiter.api.Test;

/** The moves, deletions and additions between two edits. */
class DifferTest {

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
			List<EdlClip> clips = op.getType() == EditOperation.EditKind.ADD ? moveset.targetClipsOf(op) : moveset.sourceClipsOf(op);
			operations.add(op.getType() + " " + clips.get(0).getLabel() + " " + op.getSourceIndex() + "->" + op.getTargetIndex());
		}
		operations.sort(null);
		assertEquals(List.of("ADD e 3->3", "DELETE b 1->1", "MOVE a 0->0", "MOVE c 2->2", "MOVE d 3->1"), operations);
	}
}
