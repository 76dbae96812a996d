package diff.moveset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A collection of move/edit operations to transform a list of clips to a
 * second list.
 */
public class Moveset {

	private List<EditOperation> moves;
	private List<EdlClip> sourceClips;
	private List<EdlClip> targetClips;

	public Moveset(List<EditOperation> moves, List<EdlClip> sourceClips, List<EdlClip> targetClips) {
		super();
		this.moves = moves;
		this.sourceClips = sourceClips;
		this.targetClips = targetClips;
	}

	public List<EditOperation> getMoves() {
		return moves;
	}

	public List<EdlClip> getSourceClips() {
		return sourceClips;
	}

	public List<EdlClip> getTargetClips() {
		return targetClips;
	}

	/**
	 * Returns a subList view backed by the clip list, not a copy.
	 */
	public List<EdlClip> sourceClipsOf(EditOperation move) {
		return sourceClips.subList(move.getSourceIndex(), move.getSourceIndex() + move.getSize());
	}

	public List<EdlClip> targetClipsOf(EditOperation move) {
		return targetClips.subList(move.getTargetIndex(), move.getTargetIndex() + move.getSize());
	}

	public Region sourceRegion() {
		return regionOf(sourceClips, 0, sourceClips.size());
	}

	public Region targetRegion() {
		return regionOf(targetClips, 0, targetClips.size());
	}

	public Region sourceRegionOf(EditOperation move) {
		return regionOf(sourceClips, move.getSourceIndex(), move.getSize());
	}

	public Region targetRegionOf(EditOperation move) {
		return regionOf(targetClips, move.getTargetIndex(), move.getSize());
	}

	/**
	 * Spans from the earliest clip start to the latest clip end in clips[index, index+size).
	 * Returns null when size is 0, so an empty clip list gives a null region.
	 */
	public Region regionOf(List<EdlClip> clips, int index, int size) {
		Region bounds = null;

		for (int i = index; i < index + size; i++) {
			EdlClip clip = clips.get(i);
			Region region = new Region(clip.getPosition(), clip.getPosition().plus(clip.getDuration()));

			if (bounds == null) {
				bounds = new Region(region);
			} else {
				bounds.extend(region);
			}
		}

		return bounds;
	}

	/**
	 * Sorts the shared moves list in place, so callers see it reordered by source index. Each
	 * uncovered source range before, between or after the MOVE runs becomes a DELETE. For example,
	 * with 10 source clips and moves at 2 (size 3) and 7 (size 2), this gives deletes at 0 (size
	 * 2), 5 (size 2) and 9 (size 1).
	 */
	public List<EditOperation> deletes() {
		// Sort the moves by their source index.
		int lastIndex = 0;
		Collections.sort(moves, new Comparator<EditOperation>() {
			@Override
			public int compare(EditOperation o1, EditOperation o2) {
				return o1.getSourceIndex() == o2.getSourceIndex() ? 0 :
					(o1.getSourceIndex() < o2.getSourceIndex()) ? -1 : 1;
			}
		});

		List<EditOperation> deletes = new ArrayList<>();

		// Generate delete moves from the gaps between the sorted move clips.
		for (EditOperation move : moves) {
			if (move.getType() == EditOperation.EditKind.MOVE) {
				// Find the gap between the current move and past move (or the beginning).
				int gapSize = move.getSourceIndex() - lastIndex;

				// If there is a gap then add a new delete move.
				if (gapSize > 0) {
					// The gap start is used as both source and target index.
					EditOperation delete = new EditOperation(EditOperation.EditKind.DELETE, lastIndex, lastIndex, gapSize);
					deletes.add(delete);
				}

				// Update last index so the next gap can be found.
				lastIndex = move.getSourceIndex() + move.getSize();
			}
		}

		// Check for a final gap between the end of the moveset and the end of the clips.
		int gapSize = sourceClips.size() - lastIndex;

		if (gapSize > 0) {
			EditOperation delete = new EditOperation(EditOperation.EditKind.DELETE, lastIndex, lastIndex, gapSize);
			deletes.add(delete);
		}
		return deletes;
	}

	/**
	 * Mirror of deletes over target indices. It also sorts the shared list in place, this time by
	 * target index, undoing the source order.
	 */
	public List<EditOperation> adds() {
		// Sort the moves by their target index.
		Collections.sort(moves, new Comparator<EditOperation>() {
			@Override
			public int compare(EditOperation o1, EditOperation o2) {
				return o1.getTargetIndex() == o2.getTargetIndex() ? 0 :
					(o1.getTargetIndex() < o2.getTargetIndex()) ? -1 : 1;
			}
		});

		int lastIndex = 0;
		List<EditOperation> adds = new ArrayList<>();

		// Generate add moves from the gaps between the sorted move clips.
		for (EditOperation move : moves) {
			if (move.getType() == EditOperation.EditKind.MOVE) {
				// Find the gap between the current move and past move (or the beginning).
				int gapSize = move.getTargetIndex() - lastIndex;

				// If there is a gap then add a new add move.
				if (gapSize > 0) {
					EditOperation add = new EditOperation(EditOperation.EditKind.ADD, lastIndex, lastIndex, gapSize);
					adds.add(add);
				}

				// Update last index so the next gap can be found.
				lastIndex = move.getTargetIndex() + move.getSize();
			}
		}

		// Check for a final gap between the end of the moveset and the end of the clips.
		int gapSize = targetClips.size() - lastIndex;

		if (gapSize > 0) {
			EditOperation add = new EditOperation(EditOperation.EditKind.ADD, lastIndex, lastIndex, gapSize);
			adds.add(add);
		}

		return adds;
	}

}
