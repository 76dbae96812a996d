/*
 * Extracts media from the listed sources as .wav files into a chosen output folder. Sources are
 * added to the list by drag and drop and removed with Delete or Backspace. The output folder comes
 * from a chooser or a dropped directory and is stored in outputDir. ExtractTask walks the sources
 * on a background thread and hands every file path to a media processor. The controller is also
 * the log sink: messages go to the status label and, once a run has started, to a log file in the
 * output folder.
 */
package net.sydenia.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import bwf.BwfTool;
import net.sydenia.util.FileLogger;
import net.sydenia.util.LogSink;
import transcode.FFmpegTools;
import transcode.MediaProcessor;

public class ExtractController implements TabPanel, LogSink {

	private Stage stage;
	private MainController mainController;
	/**
	 * Set by the chooser or by a drop. startExtraction proceeds only if it is an existing
	 * directory.
	 */
	private File outputDir;
	/**
	 * Null until the first extraction starts. Until then, warnings and errors go to the console.
	 */
	private FileLogger logger;

	@FXML
	ListView<File> lstSource;
	@FXML
	TextField txtOutput;
	@FXML
	Button btnOutput;
	@FXML
	Button btnExtract;
	@FXML
	ProgressIndicator progress;
	@FXML
	Label lblMessage;
	@FXML
	QueueStatusPane lstMedia;

	@Override
	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	@Override
	public void initialize(Stage stage, List<String> params) {
		this.stage = stage;

		lstSource.setOnDragOver(event -> acceptFilesDrag(event, lstSource));
		lstSource.setOnDragDropped(event -> dropOnTarget(event));
		lstSource.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE) {
				if (lstSource.getItems() != null) {
					lstSource.getItems().removeAll(lstSource.selectionModelProperty().get().getSelectedItems());
				}
			}
		});
		txtOutput.setOnDragOver(event -> acceptDirDrag(event, txtOutput));
		txtOutput.setOnDragDropped(event -> dropOnTarget(event));
		btnOutput.setOnAction(event -> chooseOutputDir(event, txtOutput));
		btnExtract.setOnAction(event -> onExtractAction(event));
	}

	@Override
	public void onTabSelected() {
		// Checked each time the tab is shown. An empty message clears an earlier warning from the
		// label.
		if (!FFmpegTools.isToolDirectory(mainController.getSettings().getFfmpegTools())) {
			logInfo("Transcode will fail. Please configure FFmpeg tools directory in settings.");
		} else {
			logInfo("");
		}
	}

	@Override
	public void onTabDeselected() {

	}

	void onExtractAction(ActionEvent e) {
		startExtraction();
	}

	void startExtraction() {
		System.out.println("Output=" + outputDir);
		// Returns without a message when the output folder is invalid or the source list is empty.
		if (outputDir != null && outputDir.exists() && outputDir.isDirectory()) {
			List<File> source = lstSource.getItems();
			if (source == null || source.isEmpty()) {
				return;
			}
			// The log is named after the output folder, so a folder "Takes" gets
			// "Takes-Sydenia.log". Any older log of that name is deleted first, so each run starts
			// a new log.
			File logFile = new File(outputDir, outputDir.getName() + "-Sydenia.log");
			logFile.delete();
			logger = new FileLogger(logFile);

			// The worker gets a copy, so the list can be edited while it runs.
			ExtractTask task = new ExtractTask(new ArrayList<>(source), outputDir);
			progress.progressProperty().bind(task.progressProperty());

			// Both handlers unbind before setting the progress to 1, since a bound property cannot
			// be set.
			task.setOnSucceeded(event -> {

				try {
					progress.progressProperty().unbind();
					progress.progressProperty().set(1);
					File dir = task.get();
					logInfo("Done. Extracted files in " + dir.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			task.setOnFailed(event -> {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1);
				task.getException().printStackTrace();
				logInfo("Failed. Details in log file.");
			});

			new Thread(task).start();
		}
	}

	public void chooseOutputDir(ActionEvent event, TextField text) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Select Output Folder");
		File file = chooser.showDialog(stage);
		if (file != null) {
			// Normally the chooser returns a directory; otherwise its parent folder is used.
			outputDir = file.isDirectory() ? file.getAbsoluteFile() : file.getAbsoluteFile().getParentFile();
			text.setText(outputDir.getAbsolutePath());
		}
	}

	void acceptDirDrag(DragEvent event, TextField text) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		File file = null;
		if (db.hasFiles()) {
			file = db.getFiles().get(0);
			if (file.isDirectory()) {
				success = true;
			}
		}
		if (success) {
			event.acceptTransferModes(TransferMode.ANY);
			event.consume();
		}
	}

	/**
	 * Accepts any file list without checking file types or whether entries are folders.
	 */
	void acceptFilesDrag(DragEvent event, ListView<File> list) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		List<File> files = null;
		if (db.hasFiles()) {
			files = db.getFiles();
			success = true;
		}
		if (success) {
			event.acceptTransferModes(TransferMode.ANY);
			event.consume();
		}
	}

	/**
	 * A text-field drop stores the first file directly as outputDir. acceptDirDrag has already
	 * limited such drops to directories. A list drop appends every dragged file.
	 */
	void dropOnTarget(DragEvent event) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		if (db.hasFiles()) {
			Object target = event.getGestureTarget();
			if (target == txtOutput) {
				File file = db.getFiles().get(0);
				TextField text = (TextField) target;
				text.setText(file.getAbsolutePath());
				success = true;
				if (text == txtOutput) {
					outputDir = file;
				}
			} else if (target == lstSource) {
				List<File> files = db.getFiles();
				lstSource.getItems().addAll(files);
			}
		}
		if (success) {
			event.setDropCompleted(success);
			event.consume();
		}
	}

	class ExtractTask extends Task<File> {

		List<File> sources;
		File destination;

		ExtractTask(List<File> source, File destination) {
			this.sources = source;
			this.destination = destination;
		}

		/**
		 * Walks depth first, sending each visited name to the status label and log, and adds the
		 * absolute path of every non-directory entry.
		 */
		void collectFiles(File file, List<String> paths) {
			logInfo(file.getName());
			if (file.isDirectory()) {
				// skip the output folder so extracted files are not picked up again
				if (!file.equals(outputDir)) {
					// listFiles returns null when a folder can't be read; such a folder adds
					// nothing.
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							collectFiles(f, paths);
						}
					}
				}
			} else {
				paths.add(file.getAbsolutePath());
			}
		}

		/**
		 * Gathers every path first, then builds the tools from the current settings and hands the
		 * queue to the processor. The status pane watches the processor while collectMedia runs.
		 * The destination returned here is named in the success message.
		 */
		public File extract() throws Exception {
			List<String> paths = new ArrayList<>();
			for (File file : sources) {
				collectFiles(file, paths);
			}
			FFmpegTools ffmpeg = new FFmpegTools(mainController.getSettings().getFfmpegTools());
			BwfTool metaedit = new BwfTool(mainController.getSettings().getMetaEditTools(), ffmpeg);
			// The controller is passed in as the processor's log sink.
			MediaProcessor media = new MediaProcessor(ffmpeg, metaedit, ExtractController.this,
													  mainController.getSettings(), null, true, ".wav");
			media.setQueue(paths);
			lstMedia.setCollector(media);
			media.collectMedia(destination);
			return destination;
		}

		@Override
		protected File call() throws Exception {
			return extract();
		}
	}

	@Override
	public void logInfo(String msg) {
		// Can be called from the worker thread, so the label update is posted to the FX thread.
		Platform.runLater(() -> lblMessage.setText(msg));
		if (logger != null) {
			logger.logInfo(msg);
		}
	}

	@Override
	public void logError(Throwable x) {
		if (logger != null) {
			logger.logError(x);
		} else {
			x.printStackTrace();
		}
	}

	@Override
	public void logWarning(String msg) {
		if (logger != null) {
			logger.logWarning(msg);
		} else {
			System.out.println(msg);
		}
	}
}
