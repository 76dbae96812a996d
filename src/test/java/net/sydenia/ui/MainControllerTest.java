/*
 * Opens the main window and checks its tab titles and window title. It also checks that every
 * @FXML field of each tab's controller is filled after loading, and that selectTab selects a tab
 * and informs it even when nothing was selected before. A second test checks that the reconform
 * graph empties when given no regions.
 */
package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Tab;

import org.junit.jupiter.api.Test;

import net.sydenia.util.Region;
import net.sydenia.util.Timebase;

/** The main window: every tab loaded from its FXML with its controller's controls. */
class MainControllerTest {

	@Test
	void sevenTabsWithTheirControls() throws Exception {
		MainController main = Fx.mainWindow(List.of());

		List<String> names = new ArrayList<>();
		for (Tab tab : main.tabs.getTabs())
			names.add(tab.getText());
		assertEquals(List.of("Welcome", "Convert Project", "Extract Audio", "Reconform Project", "Compare", "Settings", "Help"), names);
		assertEquals("Sydenia 1.0.0", main.stage.getTitle());

		for (Object panel : new Object[] { main.welcomePanel, main.convertPanel, main.extractPanel, main.reconformPanel,
				main.comparePanel, main.settingsPanel, main.helpPanel }) {
			// Every @FXML field is found by reflection, so a control missing from the FXML shows
			// up as a null named by class and field.
			for (Field field : panel.getClass().getDeclaredFields()) {
				if (field.isAnnotationPresent(FXML.class)) {
					field.setAccessible(true);
					assertNotNull(field.get(panel), panel.getClass().getSimpleName() + "." + field.getName());
				}
			}
		}

		Fx.call(() -> { main.selectTab("Compare"); return null; });
		assertEquals("Compare", main.tabs.getSelectionModel().getSelectedItem().getText());

		// a selection after none: the tab gained is still told
		Fx.call(() -> {
			// The label is first set to a marker, so any text the tab writes on being selected
			// shows up as a change.
			main.extractPanel.lblMessage.setText("before");
			main.tabs.getSelectionModel().clearSelection();
			main.selectTab("Extract Audio");
			return null;
		});
		Fx.waitFor(() -> !main.extractPanel.lblMessage.getText().equals("before"), 5);
	}

	@Test
	void theReconformGraphDrawsNothingForNoRegions() throws Exception {
		MoveGraph graph = Fx.mainWindow(List.of()).reconformPanel.graph;

		assertTrue(Fx.call(() -> {
			// One region is drawn and then replaced by none; an empty child list shows the earlier
			// drawing was removed.
			graph.setRegions(List.of(new Region(Timebase.FPS25, Region.ChangeType.MOVE, null, "a", 0, 2, 1)));
			graph.setRegions(List.of());
			return graph.getChildren().isEmpty();
		}));
	}
}
