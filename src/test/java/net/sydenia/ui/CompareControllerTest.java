package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import diff.moveset.EditOperation;

/** The Compare tab: two EDLs and an RPP given as launch parameters, compared and a move shown. */
class CompareControllerTest {

	@Test
	void moveShowsItsClipsAndTheItemsItAffects() throws Exception {
		MainController main = Fx.mainWindow(List.of("src/test/resources/compare/source.edl",
				"src/test/resources/compare/target.edl", "src/test/resources/reconform/original.RPP"));
		CompareController compare = main.otherPanel;
		Fx.call(() -> { compare.btnCompare.fire(); return null; });
		Fx.waitFor(() -> compare.graph.getMoveset() != null, 30);

		// C moved from 01:00:04:00 to 01:00:10:00
		Fx.call(() -> {
			for (EditOperation move : compare.graph.getMoveset().getMoves())
				if (move.getType() == EditOperation.EditKind.MOVE && move.getSourceIndex() == 2)
					compare.showMoveDetails(move);
			return null;
		});

		Fx.call(() -> {
			assertEquals(1, compare.tblChanges.getItems().size());
			assertEquals("C", compare.colChangesName.getCellData(0));
			assertEquals("+01:00:04:00", compare.colChangesFrom.getCellData(0));
			assertEquals("+01:00:06:00", compare.colChangesTo.getCellData(0));
			assertEquals("+00:00:10:00", compare.colChangesSource.getCellData(0));
			// the RPP counts from its project start (01:00:00:00): C itself and the untagged item beside it
			assertEquals(List.of("C", "sfx"), List.of(compare.colAffectedName.getCellData(0), compare.colAffectedName.getCellData(1)));
			assertEquals(1.0, compare.colAffectedCollision.getCellData(1), 1e-9);
			return null;
		});
		assertEquals("2 items affected", compare.lblAffected.getText());
	}
}
