/*
 * Custom control that loads Media.fxml with itself as both root and controller and shows queued,
 * completed and failed paths in an accordion. setCollector registers a progress listener on a
 * MediaProcessor. Each callback goes through Platform.runLater, so the lists are changed only on
 * the FX thread whatever thread reports progress. A queue update resets all three lists, a
 * finished or failed item moves its path out of the queue, and every change refreshes the count
 * titles.
 */
package net.sydenia.ui;

import java.io.IOException;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Accordion;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;

import transcode.MediaProcessor;
import transcode.ProgressListener;

public class QueueStatusPane extends BorderPane {

	private MediaProcessor collector;

	@FXML
	Accordion accordion;

	@FXML
	ListView<String> lstQueue;

	@FXML
	ListView<String> lstCompleted;

	@FXML
	ListView<String> lstFailed;

	@FXML
	TitledPane titQueue;

	@FXML
	TitledPane titCompleted;

	@FXML
	TitledPane titFailed;

	public QueueStatusPane() {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("Media.fxml"));
	    fxmlLoader.setRoot(this);
	    fxmlLoader.setController(this);

		try {
			// A load failure is rethrown unchecked, so construction fails.
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}

		// Deferred to the FX thread after the constructor returns.
		Platform.runLater(() -> {
			titQueue.setExpanded(true);
			updateTitles();
		});
	}

	public MediaProcessor getCollector() {
		return collector;
	}

	public void setCollector(MediaProcessor collector) {
		this.collector = collector;

		Platform.runLater(() -> titQueue.setExpanded(true));
		collector.setListener(new ProgressListener() {
			@Override
			public void onQueueUpdated(List<String> paths) {
				Platform.runLater(() -> {
					// observableList wraps the given list without copying, so later removals also
					// change the list the processor passed in.
					lstQueue.setItems(FXCollections.observableList(paths));
					lstCompleted.setItems(FXCollections.observableArrayList());
					lstFailed.setItems(FXCollections.observableArrayList());
					updateTitles();
				});
			}

			@Override
			public void onItemDone(String path) {
				Platform.runLater(() -> {
					// Removes the first equal path; a path not in the queue is still added to the
					// completed list.
					lstQueue.getItems().remove(path);
					lstCompleted.getItems().add(path);
					updateTitles();
				});
			}

			@Override
			public void onItemFailed(String path) {
				Platform.runLater(() -> {
					lstQueue.getItems().remove(path);
					lstFailed.getItems().add(path);
					updateTitles();
				});
			}
		});
	}

	/**
	 * Example: 3 queued, 1 complete and 1 failed give "Queued (3 of 5)", "Complete (1 of 5)" and
	 * "Failed (1 of 5)".
	 */
	void updateTitles() {
		int total = lstQueue.getItems().size() + lstCompleted.getItems().size() + lstFailed.getItems().size();
		titQueue.setText("Queued (" + lstQueue.getItems().size() + " of " + total + ")");
		titCompleted.setText("Complete (" + lstCompleted.getItems().size() + " of " + total + ")");
		titFailed.setText("Failed (" + lstFailed.getItems().size() + " of " + total + ")");
	}
}
