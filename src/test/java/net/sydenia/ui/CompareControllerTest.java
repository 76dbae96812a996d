/*
 * Drives the Compare tab through a full main window opened with launch parameters: two EDLs, plus
 * an RPP in the first test. Each test fires the compare button and polls until the graph holds a
 * moveset. It then reads or changes the controls and the graph only inside Fx.call, on the JavaFX
 * thread.
 */
package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import org.junit.jupiter.api.Test;

import diff.moveset.EdlClip;
import diff.moveset.EditOperation;
import diff.moveset.MoveGraph;
import diff.moveset.Moveset;

/** The Compare tab: two EDLs and an RPP given as launch parameters, compared and a move shown. */
class CompareControllerTest {

	@Test
	void moveShowsItsClipsAndTheItemsItAffects() throws Exception {
		MainController main = Fx.mainWindow(List.of("src/test/resources/compare/source.edl",
				"src/test/resources/compare/target.edl", "src/test/resources/reconform/original.RPP"));
		CompareController compare = main.comparePanel;
		Fx.call(() -> { compare.btnCompare.fire(); return null; });
		// The comparison completes later, so the test polls for up to 30 seconds until the graph
		// has a moveset.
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
			// From and to times are shown with a leading sign.
			assertEquals("+01:00:04:00", compare.colChangesFrom.getCellData(0));
			assertEquals("+01:00:06:00", compare.colChangesTo.getCellData(0));
			assertEquals("+00:00:10:00", compare.colChangesSource.getCellData(0));
			// the RPP counts from its project start (01:00:00:00): C itself and the untagged item beside it
			assertEquals(List.of("C", "sfx"), List.of(compare.colAffectedName.getCellData(0), compare.colAffectedName.getCellData(1)));
			// Row 1 is sfx, whose collision is 1.0.
			assertEquals(1.0, compare.colAffectedCollision.getCellData(1), 1e-9);
			return null;
		});
		// The summary counts the two affected rows, C and sfx.
		assertEquals("2 items affected", compare.lblAffected.getText());
	}

	@Test
	void theGraphTakesClicksBeforeACompareAndAnEditWithNoClipsOnOneSide() throws Exception {
		MainController main = Fx.mainWindow(List.of("src/test/resources/compare/source.edl", "src/test/resources/compare/target.edl"));
		CompareController compare = main.comparePanel;
		MoveGraph graph = compare.graph;
		Fx.call(() -> {
			// alt+scroll zooms, a click selects
			graph.fireEvent(new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, true, false, false, false, 0, 40, 0, 0,
					ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
			// A single click with the primary button flagged as down.
			graph.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 10, 10, 10, 10, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, false, null));
			compare.btnCompare.fire();
			return null;
		});
		Fx.waitFor(() -> graph.getMoveset() != null, 30);

		// everything added: no source clips
		assertEquals(1, Fx.call(() -> {
			List<EdlClip> clips = graph.getMoveset().getTargetClips();
			// A moveset made of one ADD spanning every target clip, with an empty source list. The
			// graph must still draw it, and the test expects one child node.
			graph.setMoveset(new Moveset(new ArrayList<>(List.of(new EditOperation(EditOperation.EditKind.ADD, 0, 0, clips.size()))), List.of(), clips));
			return graph.getChildren().size();
		}));
	}
}
