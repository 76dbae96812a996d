/*
 * Pairs one edit operation with the time regions it covers, computed once from the moveset at
 * construction. MOVE and DELETE get a source region, and MOVE and ADD get a target region. The
 * unused side stays null, and MoveGraph draws each kind from the side it has.
 */
package diff.moveset;

/**
 * A position in a move graph. Includes the move/edit operation and optional
 * source/target regions based on the move kind.
 */
public class MoveEntry {

	private Moveset moveset;
	private EditOperation move;
	private Region sourceRegion;
	private Region targetRegion;

	public MoveEntry(Moveset moveset, EditOperation move) {
		super();
		this.moveset = moveset;
		this.move = move;

		if ((move.getType() == EditOperation.EditKind.MOVE) || (move.getType() == EditOperation.EditKind.DELETE)) {
			sourceRegion = moveset.sourceRegionOf(move);
		}

		if ((move.getType() == EditOperation.EditKind.MOVE) || (move.getType() == EditOperation.EditKind.ADD)) {
			targetRegion = moveset.targetRegionOf(move);
		}
	}

	public Moveset getMoveset() {
		return moveset;
	}

	public EditOperation getMove() {
		return move;
	}

	public Region getSourceRegion() {
		return sourceRegion;
	}

	public Region getTargetRegion() {
		return targetRegion;
	}

	@Override
	public String toString() {
		return "type=" + move.getType() + ", sourceRegion=" + sourceRegion + ", targetRegion=" + targetRegion;
	}

}
