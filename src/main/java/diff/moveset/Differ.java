package diff.moveset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Differ {

	/**
	 * Compare two lists of clips and return the removal, addition and move operations.
	 * @param sourceClips source clip list
	 * @param targetClips target clip list
	 * @param callback optional progress listener
	 * @return move set that transforms the input to the output list
	 */
	public Moveset diff(List<EdlClip> sourceClips, List<EdlClip> targetClips, ProgressListener callback) {
		// Works on a copy because matched clips are removed as they are found; the caller's list
		// is left untouched.
		List<EdlClip> targetCopy = new ArrayList<>(targetClips);
		int targetSize = targetCopy.size();
		List<EditOperation> moves = new ArrayList<>();

		// Greedy: at each target position, takes the longest source run that matches, then removes
		// it. targetIndex advances only when nothing matches, because removal already brings the
		// next unmatched clip into that slot.
		for (int targetIndex = 0; targetIndex < targetCopy.size(); ) {
			// Inform listener a move has been processed, if they want to know.
			if (callback != null) {
				// Fraction of target clips consumed. For example, 10 targets with 4 left gives
				// 0.6.
				double progress = 1.0 - (double) targetCopy.size() / targetSize;
				callback.onProgress(progress);
			}

			EditOperation longestMove = null;

			// Iterate over the source clip list to find a matching sequence that starts at
			// targetCopy[targetIndex].
			for (int sourceIndex = 0; sourceIndex < sourceClips.size(); ) {
				int length = matchLength(sourceClips, sourceIndex, targetCopy, targetIndex);

				// Use the match with the longest length.
				if ((length > 0) && ((longestMove == null) || (length > longestMove.getSize()))) {
					longestMove = new EditOperation(EditOperation.EditKind.MOVE, sourceIndex, targetIndex, length);
				}

				// Skip past the matched source clips.
				sourceIndex += Math.max(1, length);
			}

			// Repeat the process until no more matches can be found in the lists.
			if (longestMove != null) {
				// Keep track of move operations for this matching sequence.
				moves.add(longestMove);

				// Eliminate matches from the target copy.
				for (int i = 0; i < longestMove.getSize(); i++) {
					targetCopy.remove(longestMove.getTargetIndex());
				}
			} else {
				// Move onto to next clip to match, if there are any.
				targetIndex++;
			}
		}

		// Adjust the target indices to be in sequence.
		int offset = 0;

		for (EditOperation pm : moves) {
			pm.setTargetIndex(pm.getTargetIndex() + offset);
			offset += pm.getSize();
		}

		// Identify the remaining items to be deleted and added.

		Moveset moveset = new Moveset(moves, sourceClips, targetClips);
		// Both calls re-sort moves in place. The final sort below sets the order the returned
		// moveset exposes.
		List<EditOperation> deletes = moveset.deletes();
		List<EditOperation> adds = moveset.adds();

		// Combine the deletes and adds with the move operations. Sort the edits before return.
		moves.addAll(deletes);
		moves.addAll(adds);

		Collections.sort(moves, new Comparator<EditOperation>() {
			@Override
			public int compare(EditOperation o1, EditOperation o2) {
				return o1.getSourceIndex() == o2.getSourceIndex() ? 0 :
					(o1.getSourceIndex() < o2.getSourceIndex()) ? -1 : 1;
			}
		});

		// Inform listener percentage is 100%.
		if (callback != null) {
			callback.onProgress(1.0);
		}

		return moveset;
	}

	/**
	 * Find the length of matching source and target clips.
	 * @param source source clip list
	 * @param sourceIndex starting index of match in source
	 * @param target target clip list
	 * @param targetIndex starting index of match in target
	 * @return the length of the matching clips
	 */
	private int matchLength(List<EdlClip> source, int sourceIndex, List<EdlClip> target, int targetIndex) {
		// Keep track of the length of the matching portion of those lists.
		int count = 0;

		// Align first clip in match sequence to 0, then all others are compared by relative positions.
		EdlClip sourceHead = null;
		EdlClip targetHead = null;

		// Check for a matching sequence of clips until something doesn't line up.
		for (int sourceCursor = sourceIndex, targetCursor = targetIndex;
			 (sourceCursor < source.size()) && (targetCursor < target.size());
			 sourceCursor++, targetCursor++) {
			EdlClip sourceClip = source.get(sourceCursor);
			EdlClip targetClip = target.get(targetCursor);

			if (sourceHead == null) {
				// Align the first clip so the relative positions after it can be checked.
				sourceHead = sourceClip;
			}

			if (targetHead == null) {
				targetHead = targetClip;
			}

			// Position in the clip in the target must be relatively as far from the first clip
			// in the match as in the source.
			if (!((sourceClip.getPosition().minus(sourceHead.getPosition()))
				.equals(targetClip.getPosition().minus(targetHead.getPosition())))

				// Source in, duration and label must match.
				|| (!sourceClip.getSourceIn().equals(targetClip.getSourceIn()))
				|| (!sourceClip.getDuration().equals(targetClip.getDuration()))
				|| (((sourceClip.getLabel() != null) && (targetClip.getLabel() != null)) ?
				!sourceClip.getLabel().equals(targetClip.getLabel()) :
				(sourceClip.getLabel() != null) || (targetClip.getLabel() != null))) {
				break;
			}

			count++;
		}

		return count;
	}

}
