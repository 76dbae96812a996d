/*
 * Compares two edits, each read from an EDL or a cyvivan XML file, and shows the resulting moveset
 * in a graph. Paths come from the launch params, file choosers or drag and drop. The compare
 * button starts a background task that reads both edits, can parse an RPP project into a collision
 * finder, and runs the differ with its progress bound to the indicator. On success the graph gets
 * the moveset. Each operation picked in the graph then fills a header, a clip table and, once a
 * finder exists, a table of colliding project regions. The worker thread writes project and
 * affectedFinder and the FX thread reads them, so both are volatile.
 */
package net.sydenia.ui;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ProgressBarTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import audio.rpp.RppParser;
import audio.rpp.RppProject;
import diff.moveset.CollisionFinder;
import diff.moveset.Differ;
import diff.moveset.EdlClip;
import diff.moveset.EditOperation;
import diff.moveset.CyvivanConverter;
import diff.moveset.EdlExpander;
import diff.moveset.MoveGraph;
import diff.moveset.Moveset;
import diff.moveset.ProgressListener;
import diff.moveset.Region;
import diff.moveset.RegionTag;
import diff.moveset.Timeline;
import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;

public class CompareController implements TabPanel {

	private Stage stage;
	private volatile RppProject project;
	/**
	 * Built from the project parsed by a compare. showMoveDetails queries it with the region of
	 * the picked operation.
	 */
	private volatile CollisionFinder affectedFinder;
	private MainController mainController;

	@FXML
	MoveGraph graph;

	@FXML
	TextField txtSource;
	@FXML
	TextField txtTarget;
	@FXML
	TextField txtRPP;
	@FXML
	Button btnSource;
	@FXML
	Button btnTarget;
	@FXML
	Button btnRPP;
	@FXML
	Button btnCompare;
	@FXML
	ProgressIndicator progressIndicator;

	@FXML
	Label lblChanges;

	@FXML
	TableView<EdlClip> tblChanges;
	@FXML
	TableColumn<EdlClip, String> colChangesName;
	@FXML
	TableColumn<EdlClip, String> colChangesFrom;
	@FXML
	TableColumn<EdlClip, String> colChangesTo;
	@FXML
	TableColumn<EdlClip, String> colChangesDuration;
	@FXML
	TableColumn<EdlClip, String> colChangesSource;

	@FXML
	Label lblAffected;

	@FXML
	TableView<RegionTag> tblAffected;
	@FXML
	TableColumn<RegionTag, String> colAffectedName;
	@FXML
	TableColumn<RegionTag, String> colAffectedFrom;
	@FXML
	TableColumn<RegionTag, String> colAffectedTo;
	@FXML
	TableColumn<RegionTag, String> colAffectedDuration;
	@FXML
	TableColumn<RegionTag, String> colAffectedSource;
	@FXML
	TableColumn<RegionTag, Double> colAffectedCollision;

	@Override
	public void setMainController(MainController controller) {
		this.mainController = controller;
	}

	@Override
	public void initialize(Stage stage, List<String> params) {
		this.stage = stage;

		// Each handler matches the dragged file name in lowercase, so it accepts the listed
		// extensions in any case.
		txtSource.setOnDragOver(event -> acceptFileDrag(event, txtSource, ".cyvivan", ".xml", ".edl"));
		txtSource.setOnDragDropped(event -> dropFileOnField(event));
		txtTarget.setOnDragOver(event -> acceptFileDrag(event, txtTarget, ".cyvivan", ".xml", ".edl"));
		txtTarget.setOnDragDropped(event -> dropFileOnField(event));
		txtRPP.setOnDragOver(event -> acceptFileDrag(event, txtRPP, ".rpp"));
		txtRPP.setOnDragDropped(event -> dropFileOnField(event));

		// Params are positional: source, then target, then an optional RPP. A single param is
		// ignored.
		if (params.size() >= 2) {
			txtSource.setText(params.get(0));
			txtTarget.setText(params.get(1));

			if (params.size() >= 3) {
				txtRPP.setText(params.get(2));
			}
		}

		tblChanges.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		colChangesName.setCellValueFactory(new PropertyValueFactory<EdlClip, String>("label"));
		colChangesFrom.setCellValueFactory(new PropertyValueFactory<EdlClip, String>("fromTimecode"));
		colChangesTo.setCellValueFactory(new PropertyValueFactory<EdlClip, String>("toTimecode"));
		colChangesDuration.setCellValueFactory(new PropertyValueFactory<EdlClip, String>("durationTimecode"));
		colChangesSource.setCellValueFactory(new PropertyValueFactory<EdlClip, String>("sourceTimecode"));

		tblAffected.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		colAffectedName.setCellValueFactory(new PropertyValueFactory<>("name"));
		colAffectedFrom.setCellValueFactory(new PropertyValueFactory<>("fromTimecode"));
		colAffectedTo.setCellValueFactory(new PropertyValueFactory<>("toTimecode"));
		colAffectedDuration.setCellValueFactory(new PropertyValueFactory<>("durationTimecode"));
		colAffectedSource.setCellValueFactory(new PropertyValueFactory<>("sourceTimecode"));
		colAffectedCollision.setCellValueFactory(new PropertyValueFactory<>("collision"));
		// The collision value is drawn as a progress bar, which fills over the range 0 to 1.
		colAffectedCollision.setCellFactory(ProgressBarTableCell.<RegionTag>forTableColumn());

		btnSource.setOnAction(event -> chooseFile(event, txtSource, ".cyvivan", ".xml", ".edl"));
		btnTarget.setOnAction(event -> chooseFile(event, txtTarget, ".cyvivan", ".xml", ".edl"));
		btnRPP.setOnAction(event -> chooseFile(event, txtRPP, ".RPP"));
		btnCompare.setOnAction(event -> runCompare(event));

		// The graph calls back with the operation the user picked, and its details replace the
		// contents of both tables.
		graph.setListener(move -> showMoveDetails(move));
	}

	/**
	 * For MOVE both regions are filled but the clips come from the source side. For DELETE only
	 * the source side is used, and for ADD only the target side.
	 */
	public void showMoveDetails(EditOperation move) {
		Moveset moveset = graph.getMoveset();

		List<EdlClip> clips = null;
		Region sourceBounds = null;
		Region targetBounds = null;
		String color = null;

		switch (move.getType()) {
		case MOVE:
			targetBounds = moveset.targetRegionOf(move);
			// a move also has a source side, handled like a delete
		case DELETE:
			clips = moveset.sourceClipsOf(move);
			sourceBounds = moveset.sourceRegionOf(move);
			color = move.getType() == EditOperation.EditKind.MOVE ? "green" : "red";
			break;
		case ADD:
			clips = moveset.targetClipsOf(move);
			targetBounds = moveset.targetRegionOf(move);
			color = "orange";
			break;
		default:
			break;
		}

		// Bounds are frame counts turned into timecodes at 25 fps. A side without a region stays
		// null, and the header includes only the sides that match the operation type.
		Timecode sourceIn = sourceBounds != null ? new Timecode(Timebase.FPS25, sourceBounds.getStart()) : null;
		Timecode sourceOut = sourceBounds != null ? new Timecode(Timebase.FPS25, sourceBounds.getEnd()) : null;
		Timecode targetIn = targetBounds != null ? new Timecode(Timebase.FPS25, targetBounds.getStart()) : null;
		Timecode targetOut = targetBounds != null ? new Timecode(Timebase.FPS25, targetBounds.getEnd()) : null;
		Timecode sourceDur = sourceBounds != null ? new Timecode(Timebase.FPS25, sourceBounds.getLength()) : null;
		Timecode targetDur = targetBounds != null ? new Timecode(Timebase.FPS25, targetBounds.getLength()) : null;

		// Example MOVE header: "MOVE Original <in>-<out> (<dur>) to Revised <in>-<out> (<dur>)"; a
		// DELETE stops after the Original part.
		String header = move.getType().toString();
		if (move.getType() == EditOperation.EditKind.MOVE
				|| move.getType() == EditOperation.EditKind.DELETE) {
			header += " Original " + sourceIn + "-" + sourceOut + " (" + sourceDur + ")";
		}
		if (move.getType() == EditOperation.EditKind.MOVE) {
			header += " to";
		}
		if (move.getType() == EditOperation.EditKind.MOVE || move.getType() == EditOperation.EditKind.ADD) {
			header += " Revised " + targetIn + "-" + targetOut + " (" + targetDur + ")";
		}

		lblChanges.setText(header);
		tblChanges.setItems(FXCollections.observableArrayList(clips));

		// Stays null until a compare has parsed an RPP file, and keeps the last parsed project
		// after that, until an RPP file fails to parse.
		if (affectedFinder != null) {
			// The source region is preferred, so a MOVE lists only what collides with its original
			// position.
			List<RegionTag> items = affectedFinder.findCollisions(sourceBounds != null ? sourceBounds : targetBounds);
			tblAffected.setItems(FXCollections.observableArrayList(items));
			lblAffected.setText(items.size() + " items affected");
		}
	}

	/**
	 * Nothing happens unless both edit files exist. An RPP is used only if its field ends in .rpp
	 * in any case and the file exists.
	 */
	public void runCompare(ActionEvent event) {
		File sourceFile = new File(txtSource.getText());
		File targetFile = new File(txtTarget.getText());
		File rppFile = txtRPP.getText().toLowerCase().endsWith(".rpp") ? new File(txtRPP.getText()) : null;

		// getAbsoluteFile resolves a relative path typed into a field against the working
		// directory.
		if (sourceFile.getAbsoluteFile().exists() && targetFile.getAbsoluteFile().exists()) {
			Task<Moveset> task = new Task<Moveset>() {

				// Runs on the worker thread. Any exception from reading either edit ends the task
				// in failed().
				public Moveset compare() {
					List<EdlClip> source = readEdit(sourceFile).getChildren();
					List<EdlClip> target = readEdit(targetFile).getChildren();
					// With no usable RPP, project and finder keep whatever an earlier compare left
					// in them.
					if (rppFile != null && rppFile.getAbsoluteFile().exists()) {
						try {
							project = new RppParser().parseFile(rppFile);
							affectedFinder = new CollisionFinder(project);
						} catch (IOException e) {
							// A parse failure drops the previous project and finder, so no
							// affected items from an older RPP are shown.
							project = null;
							affectedFinder = null;
							e.printStackTrace();
						}
					}
					// The differ reports a fraction, which goes into the task's progress against a
					// maximum of 1.0. Task publishes that progress on the FX thread.
					return new Differ().diff(source, target, new ProgressListener() {

						@Override
						public void onProgress(double progress) {
							updateProgress(progress, 1.0);
						}
					});
				}

				@Override
				protected void succeeded() {
					super.succeeded();
					try {
						Moveset moves = get();
						graph.setMoveset(moves);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void cancelled() {
					super.cancelled();
				}

				@Override
				protected void failed() {
					super.failed();
					getException().printStackTrace();
					lblChanges.setText("Compare failed. " + getException());
					graph.setMoveset(new Moveset(List.of(), List.of(), List.of()));
				}

				@Override
				protected Moveset call() throws Exception {
					return compare();
				}
			};

			// Each compare rebinds the indicator to its own new task.
			progressIndicator.progressProperty().bind(task.progressProperty());
			new Thread(task).start();
		}
	}

	/**
	 * An EDL is read at 25 fps like the rest of this tab; any other edit is read as cyvivan XML.
	 */
	Timeline readEdit(File file) {
		if (file.getName().toLowerCase().endsWith(".edl"))
			return EdlExpander.loadEdl(Timebase.FPS25, file);
		return CyvivanConverter.parseFile(file);
	}

	/**
	 * Turns each extension into a glob, e.g. ".edl" becomes "*.edl". If the dialog is cancelled,
	 * the field keeps its text.
	 */
	public void chooseFile(ActionEvent event, TextField text, String... extensions) {
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Open XML/EDL",
				Arrays.stream(extensions).map(extension -> "*" + extension).toArray(String[]::new));
		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setSelectedExtensionFilter(extFilter);
		File file = fileChooser.showOpenDialog(stage);
		if (file != null) {
			text.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Only the first dragged file is checked. If its name matches no extension, the transfer is
	 * not accepted and the field is not offered the drop.
	 */
	public void acceptFileDrag(DragEvent event, TextField text, String... extensions) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		if (db.hasFiles()) {
			File f = db.getFiles().get(0);
			for (String ext : extensions) {
				if (f.getName().toLowerCase().endsWith(ext)) {
					success = true;
					event.acceptTransferModes(TransferMode.ANY);
					event.consume();
				}
			}
		}

	}

	/**
	 * Writes the first dropped file's path into whichever text field received the drop. The cast
	 * works because this handler is only registered on text fields.
	 */
	public void dropFileOnField(DragEvent event) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		if (db.hasFiles()) {
			File f = db.getFiles().get(0);
			TextField t = (TextField) event.getGestureTarget();
			t.setText(f.getAbsolutePath());
			success = true;
		}
		event.setDropCompleted(success);
		event.consume();
	}

	@Override
	public void onTabSelected() {

	}

	@Override
	public void onTabDeselected() {

	}
}
