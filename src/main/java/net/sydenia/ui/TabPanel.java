/*
 * Contract for tab panels: set the back-reference, then initialize, then receive the selection
 * hooks.
 */
package net.sydenia.ui;

import java.util.List;

import javafx.stage.Stage;

public interface TabPanel {

	void setMainController(MainController mainController);

	void initialize(Stage stage, List<String> params);
	
	void onTabSelected();

	void onTabDeselected();

}
