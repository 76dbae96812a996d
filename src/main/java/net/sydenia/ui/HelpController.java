/*
 * Shows the online manual in a web view, loading it when the tab is first selected and whenever
 * the guide button is pressed. Both progress controls are visible only while the load worker is
 * scheduled or running. A move to any location outside the manual's host is undone by reloading
 * the previous page, and the new location opens through the host services instead.
 */
package net.sydenia.ui;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class HelpController implements TabPanel {

	public static final String MANUAL_URL = "http://docs-site.example/manual/";
	@FXML
	Button btnGuide;
	@FXML
	ProgressBar prgLoading;
	@FXML
	ProgressIndicator prgBusy;
	@FXML
	WebView htmlHelp;

	private Stage stage;
	private MainController mainController;
	private WebEngine engine;

	/**
	 * Set on the first load and never cleared, so later tab selections keep the current page.
	 */
	private boolean manualLoaded = false;

	@Override
	public void initialize(Stage stage, List<String> params) {
		this.stage = stage;

		engine = htmlHelp.getEngine();
		btnGuide.setOnAction(event -> loadManual());
		// The bar follows the page-load progress of the engine's worker.
		prgLoading.progressProperty().bind(engine.getLoadWorker().progressProperty());
		prgLoading.setVisible(false);
		prgBusy.setVisible(false);

		engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SCHEDULED || newState == Worker.State.RUNNING) {
					prgBusy.setVisible(true);
					prgLoading.setVisible(true);
				} else {
					prgBusy.setVisible(false);
					prgLoading.setVisible(false);
				}
			}
		});
		engine.locationProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldLoc, String loc) {
				// external links go back to the previous page and open in the system browser
				if (!loc.contains("docs-site.example")) {
					// The reload and the browser call are posted to run later, not run inside the
					// location listener.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							engine.load(oldLoc);
							mainController.getHostServices().showDocument(loc);
						}
					});
				}
			}
		});
	}

	void loadManual() {
		manualLoaded = true;
		engine.load(MANUAL_URL);
	}

	@Override
	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	@Override
	public void onTabSelected() {
		if (!manualLoaded) {
			loadManual();
		}
	}

	@Override
	public void onTabDeselected() {

	}
}
