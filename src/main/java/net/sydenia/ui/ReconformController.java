/*
 * Runs a JavaFX tab that takes a REAPER project and a revised edit (an XML export or a .cyvivan
 * file), analyses them on background threads and lets the user work through conforms, groups and
 * affected items before writing a new RPP. The file fields are set by the choosers or by drag and
 * drop, and each analysis step fills the next shared field: originalProject, then revisedProject,
 * then reconform, then regions and affectedList. The current phase decides what table selection,
 * double-clicks, Back and Accept do. Every background step binds the one progress indicator to its
 * Task and unbinds it in its handlers. The updatingSelection flag stops the table and the graph
 * from re-selecting each other in a loop.
 */
package net.sydenia.ui;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.ProgressBarTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import audio.rpp.Reconformer;
import audio.rpp.Reconformer.Priority;
import audio.rpp.RppParser;
import audio.rpp.RppProject;
import audio.rpp.RppTag;
import converter.XmemlConverter;
import cyvivan.audio.CyvivanAudioImporter;
import project.model.Project2;
import transcode.FFmpegTools;
import net.sydenia.util.Affected;
import net.sydenia.util.Block;
import net.sydenia.util.Conform;
import net.sydenia.util.FileLogger;
import net.sydenia.util.LogSink;
import net.sydenia.util.Region;
import net.sydenia.util.Timecode;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;
import net.sydenia.xmeml.Sequence;

/**
 * Drives the reconform tab as three phases: resolve conforms, resolve regions (groups) and resolve
 * affected items. Parsing and analysis run on background Tasks and each success handler starts the
 * next step, so the chain is: RPP, then the revised XML or CYVIVAN, then the Reconformer, then
 * phase 1.
 */
public class ReconformController implements TabPanel,LogSink {

	/**
	 * Owner window for the file chooser, the duplicate-media alert and the sequence dialog.
	 */
	private Stage stage;
	/**
	 * Supplies settings and utils to the analysis tasks and to onTabSelected; it must be set
	 * before the tab is selected.
	 */
	private MainController controller;

	/**
	 * Set by chooseFile or handleDrop; startReconform does nothing until both this and revisedFile
	 * are set.
	 */
	private File originalFile;
	private File revisedFile;
	/**
	 * Null means export falls back to the original project's folder; choosing a file clears it
	 * again.
	 */
	private File outputDir;

	private RppProject originalProject;
	private Project2 revisedProject;

	/**
	 * Null until ReconformTask succeeds, and most button handlers return early while it is null.
	 * Every later phase works through this object.
	 */
	private Reconformer reconform;
	/**
	 * The row last selected in the moves table. In phase 1, refreshConforms and showAllConforms
	 * approve it if it is a Conform, so handlers that must not approve clear it first.
	 */
	private Region selectedRegion;

	/**
	 * Set only by setPhase; selectRegion, onMovesDoubleClick and acceptPhase switch on it.
	 */
	private Phase phase;
	/**
	 * Groups built by FindRegionsTask. Merge and shuffle change this same list in place, and the
	 * table and graph are then rebuilt from it.
	 */
	private List<Block> regions;
	/**
	 * Result of the latest FindAffectedTask; applyAffected applies whatever list is held here.
	 */
	private List<Affected> affectedList;

	private FileLogger logger;
	/**
	 * The most recent affected lookup, kept so that a new selection can cancel it.
	 */
	private FindAffectedTask affectedTask;
	/**
	 * Set while one of the table or graph selects in the other, so the echoed selection event does
	 * not bounce back.
	 */
	private boolean updatingSelection;

	/**
	 * Phase labels go through logInfo, so they appear in the message label and also in the log
	 * file.
	 */
	public final static String phase1Text = "PHASE 1: Resolve Conforms";
	public final static String phase2Text = "PHASE 2: Resolve Regions";
	public final static String phase3Text = "PHASE 3: Resolve Affected";
	public final static String invalidFileError = "Error. Invalid file? Details in log file.";
	public final static String genericError = "Error. Details in log file.";

	@Override
	public void onTabSelected() {
		// Warns when the configured FFmpeg folder is not a tools directory; otherwise it clears
		// the message label, which also writes an empty line to the log if one is open.
		if (!FFmpegTools.isToolDirectory(controller.getSettings().getFfmpegTools())) {
			logInfo("Transcode will fail. Please configure FFmpeg tools directory in settings.");
		} else {
			logInfo("");
		}
	}

	@Override
	public void onTabDeselected() {
	}

	@Override
	public void setMainController(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void logInfo(String msg) {
		// Tasks call this from their worker threads, so the label change is posted to the FX
		// thread. The file write still happens on the calling thread.
		Platform.runLater(()->lblMessage.setText(msg));
		if (logger != null)
			logger.logInfo(msg);
	}

	@Override
	public void logError(Throwable x) {
		// Before startReconform creates the logger, errors go to standard error.
		if (logger != null)
			logger.logError(x);
		else
			x.printStackTrace();
	}

	@Override
	public void logWarning(String msg) {
		// Before a logger exists, warnings go to standard output.
		if (logger != null)
			logger.logWarning(msg);
		else
			System.out.println(msg);
	}

	/**
	 * Injected from the FXML; each field name must match an fx:id there.
	 */
	@FXML TextField txtRevised;
	@FXML TextField txtOriginal;
	@FXML Button btnRevised;
	@FXML Button btnOriginal;
	@FXML TextField txtOutput;
	@FXML Button btnStart;
	@FXML ProgressIndicator progress;
	@FXML MoveGraph graph;
	@FXML ComboBox<Priority> cmbSort;
	@FXML Button btnBack;
	@FXML Button btnNext;
	@FXML Button btnFast;
	@FXML Button btnAccept;
	@FXML Button btnMerge;
	@FXML Button btnShuffle;
	@FXML Button btnFinish;
	@FXML Label lblMessage;
	@FXML TitledPane titMoves;
	@FXML TableView<Region> tblMoves;
	@FXML TableColumn<Region,Timecode> colMovesOriginalIn;
	@FXML TableColumn<Region,Timecode> colMovesOriginalOut;
	@FXML TableColumn<Region,Timecode> colMovesRevisedIn;
	@FXML TableColumn<Region,Timecode> colMovesDuration;
	@FXML TableColumn<Region,String> colMovesOriginalName;
	@FXML TableColumn<Region,Timecode> colMovesSync;
	@FXML TableColumn<Region,Region.ChangeType> colMovesType;
	@FXML TitledPane titAffected;
	@FXML TableView<Region> tblAffected;
	@FXML TableColumn<Region,Timecode> colAffectedIn;
	@FXML TableColumn<Region,Timecode> colAffectedOut;
	@FXML TableColumn<Region,Timecode> colAffectedRevisedIn;
	@FXML TableColumn<Region,Timecode> colAffectedDuration;
	@FXML TableColumn<Region,String> colAffectedName;
	@FXML TableColumn<Region,Timecode> colAffectedSync;
	@FXML TableColumn<Region,Region.ChangeType> colAffectedType;
	@FXML TableColumn<Region,Region.ActionType> colAffectedAction;
	@FXML TableColumn<Region,Double> colAffectedCollision;

	/**
	 * Which of the three steps the user is in.
	 */
	enum Phase {
		RESOLVE_CONFORMS,
		RESOLVE_REGIONS,
		RESOLVE_AFFECTED;
	}

	@Override
	public void initialize(Stage stage, List<String> params) {
		this.stage = stage;

		tblMoves.setPlaceholder(new Label(""));
		tblMoves.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// PropertyValueFactory finds values by reflection, so each name must match a property or
		// getter on Region, for example "originalIn" needs originalInProperty() or
		// getOriginalIn().
		colMovesOriginalIn.setCellValueFactory(new PropertyValueFactory<>("originalIn"));
		colMovesOriginalOut.setCellValueFactory(new PropertyValueFactory<>("originalOut"));
		colMovesDuration.setCellValueFactory(new PropertyValueFactory<>("originalDuration"));
		colMovesRevisedIn.setCellValueFactory(new PropertyValueFactory<>("revisedIn"));
		colMovesOriginalName.setCellValueFactory(new PropertyValueFactory<>("name"));
		colMovesSync.setCellValueFactory(new PropertyValueFactory<>("deltaTimecode"));
		colMovesType.setCellValueFactory(new PropertyValueFactory<>("type"));
		// Multiple selection is needed for shuffle. The listener below follows only the single
		// selected-item property.
		tblMoves.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// Every selection change, including a cleared selection that gives null, goes to
		// selectRegion, which acts on it according to the phase.
		tblMoves.getSelectionModel().selectedItemProperty().addListener((observer,oldRegion,newRegion)->selectRegion(newRegion));
		tblMoves.setOnMouseClicked((event)->{ if (event.getClickCount() > 1) onMovesDoubleClick(tblMoves.getSelectionModel().getSelectedItem()); });
		// A click in the graph selects and scrolls to the same region in the table. That selection
		// reaches selectRegion, which sees the flag set and skips calling back into graph.select.
		graph.setListener(new RegionSelectionListener() {
			@Override
			public void onRegionSelected(Region region) {
				if (!updatingSelection) {
					updatingSelection = true;

					tblMoves.getSelectionModel().clearSelection();
					tblMoves.getSelectionModel().select(region);
					tblMoves.scrollTo(region);

					updatingSelection = false;
				}
			}
		});

		tblAffected.setPlaceholder(new Label(""));
		tblAffected.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		colAffectedIn.setCellValueFactory(new PropertyValueFactory<>("originalIn"));
		colAffectedOut.setCellValueFactory(new PropertyValueFactory<>("originalOut"));
		colAffectedRevisedIn.setCellValueFactory(new PropertyValueFactory<>("revisedIn"));
		colAffectedDuration.setCellValueFactory(new PropertyValueFactory<>("originalDuration"));
		colAffectedName.setCellValueFactory(new PropertyValueFactory<>("name"));
		colAffectedSync.setCellValueFactory(new PropertyValueFactory<>("deltaTimecode"));
		colAffectedType.setCellValueFactory(new PropertyValueFactory<>("type"));
		colAffectedAction.setCellValueFactory(new PropertyValueFactory<>("action"));
		colAffectedCollision.setCellValueFactory(new PropertyValueFactory<>("collision"));
		// Shows the collision value as a progress bar, where 1.0 is a full bar.
		colAffectedCollision.setCellFactory(ProgressBarTableCell.forTableColumn());
		tblAffected.setOnMouseClicked((event)->{ if (event.getClickCount() > 1) onAffectedDoubleClick(tblAffected.getSelectionModel().getSelectedItem()); });
		// Starting visibility matches the phase 1 layout that setPhase applies.
		colAffectedType.setVisible(false);
		colAffectedSync.setVisible(false);
		colAffectedCollision.setVisible(true);
		colAffectedAction.setVisible(true);

		cmbSort.setItems(FXCollections.observableArrayList(Priority.values()));
		// Closest is the starting priority; setPhase hands it to the Reconformer when phase 1
		// begins.
		cmbSort.getSelectionModel().select(Priority.Closest);
		cmbSort.setOnAction((event)->onSortChanged());

		btnOriginal.setOnAction((event)->chooseFile(event, txtOriginal, "REAPER project (*.RPP)", new String[]{"*.rpp"}));
		btnRevised.setOnAction((event)->chooseFile(event, txtRevised, "NLE XML export files (*.xml, *.cyvivan)", new String[]{"*.xml", "*.cyvivan"}));
		btnStart.setOnAction((event)->startReconform());
		btnBack.setOnAction((event)->stepBack());
		// Next approves the selected conform and loads the next batch. Fast approves it and asks
		// for the full list.
		btnNext.setOnAction((event)->refreshConforms());
		btnFast.setOnAction((event)->showAllConforms());
		btnAccept.setOnAction((event)->acceptPhase());
		btnMerge.setOnAction((event)->mergeRegions());
		btnShuffle.setOnAction((event)->shuffleSelected());
		btnFinish.setOnAction((event)->exportProject());

		txtOriginal.setOnDragOver((event)->acceptDragFiles(event, txtOriginal, false, ".rpp"));
		txtOriginal.setOnDragDropped((event)->handleDrop(event));

		txtRevised.setOnDragOver((event)->acceptDragFiles(event, txtRevised, false, ".cyvivan", ".xml"));
		txtRevised.setOnDragDropped((event)->handleDrop(event));

		// With folder set to true, any existing dropped file or directory is accepted and no
		// extension is checked.
		txtOutput.setOnDragOver((event)->acceptDragFiles(event, txtRevised, true));
		txtOutput.setOnDragDropped((event)->handleDrop(event));
	}

	/**
	 * Which file field gets set depends on which text field was passed in. Any chosen file clears
	 * the output folder, so export falls back to the original project's folder until a new output
	 * is dropped.
	 */
	public void chooseFile(ActionEvent event, TextField text, String title, String[] extensions) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(title, extensions));
		File file = fileChooser.showOpenDialog(stage);
		if (file != null) {
			text.setText(file.getName());

			if (text == txtOriginal)
				originalFile = file;
			else if (text == txtRevised)
				revisedFile = file;

			outputDir = null;
			txtOutput.setText(null);
		}
	}

	/**
	 * Only the first dragged file is checked. Each extension is cut from its last dot and compared
	 * case-insensitively, so "Show.RPP" matches ".rpp". Every extension passed in must contain a
	 * dot.
	 */
	void acceptDragFiles(DragEvent event, TextField text, boolean folder, String... extensions) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		File file = null;
		if (db.hasFiles()) {
			file = db.getFiles().get(0);
			if (file.exists()) {
				if (folder) 
					success = true;
				else if (file.isFile()) {
					for (String ext : extensions) {
						ext = ext.substring(ext.lastIndexOf('.'));
						if (file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
							success = true;
							break;
						}
					}
				}
			}
		}

		// The drag is consumed only when it is accepted, so unsupported files get no drop target.
		if (success) {
			event.acceptTransferModes(TransferMode.ANY);
			event.consume();
		}
	}

	/**
	 * The gesture target is cast to TextField because this handler is installed only on the three
	 * text fields.
	 */
	void handleDrop(DragEvent event) {
		Dragboard db = event.getDragboard();
		boolean success = false;

		if (db.hasFiles()) {
			File file = db.getFiles().get(0);
			TextField text = (TextField)event.getGestureTarget();
			text.setText(file.getName());
			success = true;

			if (text == txtOriginal) {
				originalFile = file;
				// A new original project clears the output folder; a new revised file leaves it as
				// it is.
				outputDir = null;
				txtOutput.setText(null);
			} else if (text == txtRevised) {
				revisedFile = file;
			} else if (text == txtOutput) {
				// A dropped file stands for its folder, so dropping "/a/b/mix.wav" sets outputDir
				// to "/a/b" and shows "b".
				outputDir = file.isDirectory() ? file.getAbsoluteFile() : file.getAbsoluteFile().getParentFile();
				txtOutput.setText(outputDir.getName());
			}
		}

		if (success) {
			event.setDropCompleted(success);
			event.consume();
		}
	}

	void startReconform() {
		if (originalFile == null || revisedFile == null)
			return;

		// The log sits next to the revised file and is named after the original, so a project
		// "Show.RPP" logs to "Show.RPP-Sydenia.log". It is deleted first so each run starts with a
		// new log.
		File logFile = new File(revisedFile.getParentFile(), originalFile.getName()+"-Sydenia.log");
		logFile.delete();
		logger = new FileLogger(logFile);

		// State from an earlier run is cleared so the tables and graph never show results for
		// other files.
		selectedRegion = null;
		affectedList = null;
		regions = null;

		graph.setRegions(null);
		tblMoves.setItems(FXCollections.observableArrayList());
		tblAffected.setItems(FXCollections.observableArrayList());

		if (originalFile == null || revisedFile == null) {
			return;
		}

		Task<RppProject> task = new ParseRppTask(originalFile);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				// get() does not block here, because the success handler runs on the FX thread
				// after the task has finished.
				originalProject = task.get();
				// Parsing the revised file starts only after the RPP has parsed, so runReconform
				// later sees both projects.
				parseRevised();
			} catch(Exception e) { logInfo(invalidFileError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(invalidFileError); logError(task.getException());
		});

		new Thread(task).start();
	}

	void parseRevised() {
		// The extension is checked in lowercase. ".cyvivan" must be tested before ".xml", and any
		// other extension stops the chain here with only a message.
		if (revisedFile.getName().toLowerCase().endsWith(".cyvivan")) {
			parseCyvivan();
		} else if (revisedFile.getName().toLowerCase().endsWith(".xml")) {
			parseXml();
		} else {
			logInfo("Unsupported file "+revisedFile.getName());
		}
	}

	/**
	 * Runs the CYVIVAN importer in ConvertXmlTask, then runs the reconform analysis on its
	 * timeline.
	 */
	void parseCyvivan() {
		Task<Project2> task = new ConvertXmlTask(revisedFile);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				revisedProject = task.get();
				runReconform();
			} catch(Exception e) { logInfo(invalidFileError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(invalidFileError); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * Builds and prepares the Reconformer off the FX thread. On success it reports duplicate
	 * source names, then enters phase 1.
	 */
	void runReconform() {
		ReconformTask task = new ReconformTask(originalProject, revisedProject);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				reconform = task.get();

				// The keys are conflicting file names and the values are the paths that share each
				// name. Two files called "take1.wav" in different folders give one key with two
				// paths, so the header reads "1 conflicting source filename(s)".
				Map<String, List<String>> duplicatePaths = reconform.getDuplicateNames();
				int duplicates = duplicatePaths.size();
				if (duplicates > 0) {
					logWarning("--- Conflicting media paths ---");
					for (List<String> paths : duplicatePaths.values()) {
						for (String path : paths) {
							logWarning(path);
						}
					}

					Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.initOwner(stage);
					alert.setTitle("Duplicate Media");
					alert.setHeaderText(duplicates+" conflicting source filename(s) found.\nReconform requires unique names to work best.");
					Set<String> names = duplicatePaths.keySet();
					ListView<String> lstNames = new ListView<>();
					lstNames.setItems(FXCollections.observableArrayList(names));
					alert.getDialogPane().setExpandableContent(lstNames);
					// showAndWait blocks until the alert is closed, so phase 1 starts only after
					// the user has seen it.
					alert.showAndWait();
				}

				setPhase(Phase.RESOLVE_CONFORMS);
			} catch(Exception e) { logInfo(invalidFileError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(invalidFileError); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * The XML path takes three steps: parse, list and cache the sequences, then convert the chosen
	 * one. The last step sets revisedProject and runs the analysis.
	 */
	void parseXml() {
		Task<XmemlConverter> task = new ParseXmlTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				XmemlConverter converter = task.get();
				findSequences(converter);
			} catch(Exception e) { logInfo(invalidFileError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(invalidFileError); logError(task.getException());
		});

		new Thread(task).start();
	}

	void findSequences(XmemlConverter converter) {
		FindSequencesTask task = new FindSequencesTask(converter);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				List<Sequence> sequences = task.get();
				chooseSequence(converter, sequences);
			} catch(Exception e) { logInfo("Error. Details in log file."); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Error. Details in log file."); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * A single sequence is converted straight away. With several, a modal dialog opens with the
	 * first one preselected. The item from getSelectedItem is converted, and a null result ends
	 * the chain without a message.
	 */
	void chooseSequence(XmemlConverter converter, List<Sequence> sequences) {
		if (sequences.size() == 0) {
		}

		if (sequences.size() == 1) {
			convertSequence(converter, sequences.get(0));
		} else {
			ChoiceDialog<Sequence> dialog = new ChoiceDialog<>(sequences.get(0), sequences);
			dialog.initOwner(stage);
			dialog.setTitle("Select Sequence");
			dialog.setHeaderText("This XML contains multiple sequences. Please select main sequence.");
			dialog.showAndWait();

			Sequence sequence = dialog.getSelectedItem();
			if (sequence != null)
				convertSequence(converter, sequence);
		}
	}

	void convertSequence(XmemlConverter converter, Sequence sequence) {
		ConvertSequenceTask task = new ConvertSequenceTask(converter, sequence);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				revisedProject = task.get();
				runReconform();
			} catch(Exception e) {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				logInfo("Error. Details in log file."); logError(e);
			}
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Error. Details in log file."); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * Phase 1 applies the sort priority and loads the first conforms. Phase 2 needs regions to be
	 * already built and shows them in the table and graph, with type and sync columns for the
	 * block's conforms. Phase 3 returns to the collision and action columns.
	 */
	void setPhase(Phase phase) {
		this.phase = phase;

		switch(phase) {
		case RESOLVE_CONFORMS:
			logInfo(phase1Text);
			reconform.setPriority(cmbSort.getValue());
			colAffectedType.setVisible(false);
			colAffectedSync.setVisible(false);
			colAffectedCollision.setVisible(true);
			colAffectedAction.setVisible(true);
			refreshConforms();
			break;

		case RESOLVE_REGIONS:
			logInfo(phase2Text);
			colAffectedType.setVisible(true);
			colAffectedSync.setVisible(true);
			colAffectedCollision.setVisible(false);
			colAffectedAction.setVisible(false);
			titMoves.setText("Groups ("+regions.size()+")");
			tblMoves.setItems(FXCollections.observableArrayList(regions));
			tblMoves.getSelectionModel().clearSelection();
			graph.setRegions(regions);
			break;

		case RESOLVE_AFFECTED:
			logInfo(phase3Text);
			colAffectedType.setVisible(false);
			colAffectedSync.setVisible(false);
			colAffectedCollision.setVisible(true);
			colAffectedAction.setVisible(true);
			titMoves.setText("Groups ("+regions.size()+")");
			tblMoves.getSelectionModel().clearSelection();
			// Selecting the first row fires the selection listener, which runs the affected lookup
			// for the first group.
			tblMoves.getSelectionModel().select(0);
			break;
		}
	}

	/**
	 * Phases 1 and 3 both look up affected items for the selection; phase 2 lists the conforms
	 * inside the selected block.
	 */
	void selectRegion(Region region) {
		selectedRegion = region;

		switch(phase) {
		case RESOLVE_CONFORMS: showAffected(region); break;
		case RESOLVE_REGIONS: showBlockConforms(region); break;
		case RESOLVE_AFFECTED: showAffected(region); break;
		}
	}

	/**
	 * Only phase 1 reacts, approving the selected conform and moving on just as Next does.
	 */
	void onMovesDoubleClick(Region region) {
		switch(phase) {
		case RESOLVE_CONFORMS: refreshConforms(); break;
		case RESOLVE_REGIONS:  break;
		case RESOLVE_AFFECTED: break;
		}
	}

	void onRegionChanged(Region region) {
	}

	/**
	 * The double-clicked item gets the default action for its change type: MOVE or EDGE becomes
	 * MOVE, DEL becomes MUTE and ADD becomes NONE. It is queued, and the lookup for the current
	 * group runs again so the table shows the new action.
	 */
	void onAffectedDoubleClick(Region region) {

		if (region != null && region instanceof Affected) {
			Affected affected = (Affected)region;
			switch(affected.getType()) {
			case MOVE: case EDGE:
				affected.setAction(Region.ActionType.MOVE); break;
			case DEL:
				affected.setAction(Region.ActionType.MUTE); break;
			case ADD:
				affected.setAction(Region.ActionType.NONE); break;
			}

			reconform.queueAffected(affected, true);
			showAffected(selectedRegion);
		}
	}

	/**
	 * A non-null region that is not a Block leaves the conforms table unchanged.
	 */
	void showBlockConforms(Region region) {
		if (!updatingSelection) {
			updatingSelection = true;
			graph.select(region);
			updatingSelection = false;
		}

		if (region != null) {
			if (region instanceof Block) {
				Block block = (Block)region;
				titAffected.setText("Conforms ("+block.getConforms().size()+")");
				tblAffected.setItems(FXCollections.observableArrayList(block.getConforms()));
			}
		} else {
			titAffected.setText("Conforms (0)");
			tblAffected.setItems(FXCollections.observableArrayList());
		}
	}

	/**
	 * Shows the conforms whose notes match the item behind the selected affected row.
	 */
	void openSelectedAffected() {
		Region region = tblAffected.getSelectionModel().getSelectedItem();
		if (region != null && region instanceof Affected) {
			Affected affected = (Affected)region;
			showConformsFor(affected.getItem());
		}
	}

	/**
	 * The priority is stored in every phase, but only in phase 1 is the list rebuilt.
	 * selectedRegion is cleared first so that changing the sort does not approve the conform that
	 * happens to be selected.
	 */
	void onSortChanged() {
		if (reconform == null)
			return;

		Priority sort = cmbSort.getValue();
		reconform.setPriority(sort);

		if (phase == Phase.RESOLVE_CONFORMS) {
			selectedRegion = null;
			refreshConforms();
		}
	}

	/**
	 * In phase 1 this undoes the last approval; selectedRegion is cleared so the refresh does not
	 * approve again at once. In phase 3 it calls redo and reloads the affected list. Phase 2 has
	 * no step back.
	 */
	void stepBack() {
		if (reconform == null)
			return;

		switch(phase) {
		case RESOLVE_CONFORMS:
			reconform.undo();
			selectedRegion = null;
			refreshConforms();
			break;
		case RESOLVE_AFFECTED:
			reconform.redo();
			showAffected(selectedRegion);
			break;
		default:
		}
	}

	/**
	 * Approves the selected conform, if any, and loads the next batch through findConforms(false).
	 */
	void refreshConforms() {
		if (reconform == null || phase != Phase.RESOLVE_CONFORMS)
			return;

		if (selectedRegion != null && selectedRegion instanceof Conform) {
			reconform.approve((Conform)selectedRegion, true);
		}

		showConformsFor(null);
	}

	/**
	 * Approves the selected conform and asks for the full list with findConforms(true). A null
	 * list means nothing is left to resolve, so phase 1 is accepted automatically.
	 */
	void showAllConforms() {
		if (reconform == null || phase != Phase.RESOLVE_CONFORMS)
			return;

		if (selectedRegion != null && selectedRegion instanceof Conform) {
			reconform.approve((Conform)selectedRegion, true);
		}

		List<Conform> conforms = reconform.findConforms(true);

		if (conforms != null) {
			tblMoves.setItems(FXCollections.observableArrayList(conforms));
			tblMoves.getSelectionModel().select(0);
			titMoves.setText("Conforms ("+(conforms != null ? conforms.size() : 0)+")");
			graph.setRegions(null);
		} else {
			tblMoves.setItems(FXCollections.observableArrayList());
			tblMoves.getSelectionModel().clearSelection();
			acceptPhase();
		}
	}

	/**
	 * Accept means something different in each phase: in phase 1 it adds the unmatched items and
	 * builds groups, in phase 2 it moves on to affected items, and in phase 3 it applies the
	 * current affected list.
	 */
	void acceptPhase() {
		if (reconform == null)
			return;

		switch(phase) {
		case RESOLVE_CONFORMS:
			acceptDefaults(); break;
		case RESOLVE_REGIONS:
			moveToAffected(); break;
		case RESOLVE_AFFECTED:
			applyAffected(); break;
		}
	}

	/**
	 * addUnmatched runs off the FX thread, and group building starts only once it has succeeded.
	 */
	void acceptDefaults() {
		AcceptDefaultsTask task = new AcceptDefaultsTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				findRegions();
			} catch (Exception e) { logInfo(genericError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});

		new Thread(task).start();
	}

	void moveToAffected() {
		setPhase(Phase.RESOLVE_AFFECTED);
	}

	/**
	 * Does nothing until a lookup has filled affectedList, and applies the list from the most
	 * recent lookup.
	 */
	void applyAffected() {
		if (affectedList != null) {
			reconform.applyAffectedList(affectedList, true);
			showAffected(selectedRegion);
		}
	}

	void findRegions() {
		FindRegionsTask task = new FindRegionsTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				regions = task.get();
				setPhase(Phase.RESOLVE_REGIONS);
			} catch (Exception e) { logInfo(genericError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * MergeTask changes regions in place on a worker thread, so the success handler rebuilds the
	 * table and graph from that same list. updatePhaseLabel then replaces the "Merging regions"
	 * message.
	 */
	void mergeRegions() {
		if (reconform == null || regions == null)
			return;

		MergeTask task = new MergeTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				titMoves.setText("Groups ("+regions.size()+")");
				tblMoves.setItems(FXCollections.observableArrayList(regions));
				tblMoves.getSelectionModel().clearSelection();
				graph.setRegions(regions);
				updatePhaseLabel();
			} catch (Exception e) { logInfo(genericError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});

		new Thread(task).start();
	}

	void updatePhaseLabel() {
		switch(phase) {
		case RESOLVE_CONFORMS: logInfo(phase1Text); break;
		case RESOLVE_REGIONS: logInfo(phase2Text); break;
		case RESOLVE_AFFECTED: logInfo(phase3Text); break;
		}
	}

	/**
	 * The selected groups are combined into one block, which takes their place. Selecting 3 of 10
	 * groups leaves 8, with the new block inserted in sorted order and selected. A null block
	 * leaves everything unchanged.
	 */
	void shuffleSelected() {
		List<Region> selected = tblMoves.getSelectionModel().getSelectedItems();
		if (reconform == null || regions == null || selected == null)
			return;

		logInfo("Shuffling selected regions");

		ShuffleTask task = new ShuffleTask(selected);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				Block block = task.get();
				if (block != null) {
					regions.removeAll(selected);
					reconform.insertSorted(block, regions);
					titMoves.setText("Groups ("+regions.size()+")");
					tblMoves.setItems(FXCollections.observableArrayList(regions));
					tblMoves.getSelectionModel().clearSelection();
					tblMoves.getSelectionModel().select(block);
					tblMoves.scrollTo(block);
					graph.setRegions(regions);
					updatePhaseLabel();
				}
			} catch (Exception e) { logInfo(genericError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * The export folder is outputDir plus a subfolder named from the sanitised revised project
	 * name, or the original project's folder when no output is set. The file name is that
	 * sanitised name, then "-R", a timestamp and ".RPP". The regions list passed in is still null
	 * if groups were never built.
	 */
	void exportProject() {
		if (reconform == null)
			return;

		File dir = outputDir != null ?
				new File(outputDir, SydeniaUtils.sanitizeFileName(reconform.getRevisedProject().getName())) :
				originalFile.getParentFile();
		String name = SydeniaUtils.sanitizeFileName(reconform.getRevisedProject().getName()) + "-R" + SydeniaUtils.timestampName() + ".RPP";

		// Both tables are emptied before the export starts.
		tblMoves.setItems(FXCollections.observableArrayList());
		tblAffected.setItems(FXCollections.observableArrayList());

		ExportTask task = new ExportTask(dir, name, regions);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				File file = task.get();
				logInfo("Created "+file.getName());
			} catch (Exception e) { logInfo(genericError); logError(e);; }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});

		new Thread(task).start();
	}

	/**
	 * Looks up the items affected by the selected region on a worker thread. A null region just
	 * empties the affected table.
	 */
	void showAffected(Region region) {
		if (!updatingSelection) {
			updatingSelection = true;
			graph.select(region);
			updatingSelection = false;
		}

		// A lookup still running for an earlier selection must not fill the tables.
		if (affectedTask != null)
			affectedTask.cancel();

		if (region == null) {
			titAffected.setText("Affected (0)");
			tblAffected.setItems(FXCollections.observableArrayList());
			return;
		}

		// A reference is kept so that the next selection can cancel this lookup before it
		// finishes.
		FindAffectedTask task = affectedTask = new FindAffectedTask(region);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded((event)->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				affectedList = task.get();
				titAffected.setText("Affected ("+(affectedList != null ? affectedList.size() : 0)+")");
				tblAffected.setItems(affectedList != null ? FXCollections.observableArrayList(affectedList) : FXCollections.observableArrayList());
			} catch (Exception e) { logInfo(genericError); logError(e); }
		});
		task.setOnFailed((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo(genericError); logError(task.getException());
		});
		// A cancelled lookup only releases the progress binding, so its result never reaches
		// affectedList or the table.
		task.setOnCancelled((event)->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
		});

		new Thread(task).start();
	}

	/**
	 * With an item, it lists conforms matching that item's notes; without one, it lists the next
	 * batch. Selecting the first row triggers the affected lookup for it. The graph is cleared
	 * because it shows only groups.
	 */
	void showConformsFor(RppTag item) {
		List<Conform> conforms = item != null ? reconform.findNoteMatches(item) : reconform.findConforms(false);

		if (conforms != null) {
			tblMoves.setItems(FXCollections.observableArrayList(conforms));
			tblMoves.getSelectionModel().clearSelection();
			tblMoves.getSelectionModel().select(0);
			tblMoves.scrollTo(tblMoves.getSelectionModel().getSelectedItem());
			graph.setRegions(null);
		} else {
			tblMoves.setItems(FXCollections.observableArrayList());
			graph.setRegions(null);
		}
		titMoves.setText("Conforms ("+(conforms != null ? conforms.size() : 0)+")");
	}

	/**
	 * call runs on a worker thread; logInfo can be called there because it posts its label update
	 * to the FX thread.
	 */
	class ParseXmlTask extends Task<XmemlConverter> {
		@Override public XmemlConverter call() { return parseXml(); }
		public XmemlConverter parseXml() {
			logInfo("Parsing XML");
			return XmemlConverter.parse(revisedFile, controller.getSettings(), ReconformController.this);
		}
	}

	/**
	 * Clips are cached for every sequence before the user picks one, so conversion works on cached
	 * data whichever sequence is chosen.
	 */
	class FindSequencesTask extends Task<List<Sequence>> {
		XmemlConverter converter;
		FindSequencesTask(XmemlConverter converter) {
			this.converter = converter;
		}
		@Override public List<Sequence> call() { return findSequences(); }
		public List<Sequence> findSequences() {
			logInfo("Finding sequences");
			List<Sequence> sequences = converter.getSequences();
			logInfo("Caching clips in "+sequences.size()+" sequences");
			converter.cacheSequences(sequences);
			return sequences;
		}
	}

	class ConvertSequenceTask extends Task<Project2> {
		XmemlConverter converter;
		Sequence sequence;
		ConvertSequenceTask(XmemlConverter converter, Sequence sequence) {
			this.converter = converter;
			this.sequence = sequence;
		}
		@Override public Project2 call() throws Exception { return convert(); }
		public Project2 convert() {
			return converter.buildProject(sequence);
		}
	}

	/**
	 * The Reconformer gets this controller as its log sink, so its messages reach the label and
	 * the log file while prepare runs off the FX thread.
	 */
	class ReconformTask extends Task<Reconformer> {
		RppProject originalProject;
		Project2 revisedProject;
		ReconformTask(RppProject originalProject, Project2 revisedProject) {
			this.originalProject = originalProject;
			this.revisedProject = revisedProject;
		}

		@Override
		public Reconformer call() throws Exception { return analyse(); }

		public Reconformer analyse() throws Exception {
			logInfo("Initialising reconform");
			Reconformer reconform = new Reconformer(originalProject, revisedProject, ReconformController.this, controller.getUtils(), controller.getSettings());
			reconform.prepare();
			logInfo("Analysis complete");
			return reconform;
		}
	}

	/**
	 * The importer is given a new SydeniaSettings instance, not the controller's settings.
	 */
	class ConvertXmlTask extends Task<Project2> {
		File file;
		ConvertXmlTask(File file) {
			this.file = file;
		}
		@Override public Project2 call() throws Exception { return convertXml(); }
		public Project2 convertXml() throws Exception {
			logInfo("Converting XML");
			CyvivanAudioImporter converter = CyvivanAudioImporter.load(ReconformController.this, file, new SydeniaSettings());
			converter.convert();
			return converter.getTimeline();
		}
	}

	/**
	 * The parse reads the controller's originalFile field when the task runs.
	 */
	class ParseRppTask extends Task<RppProject> {
		File file;
		ParseRppTask(File file) {
			this.file = file;
		}

		@Override
		public RppProject call() throws Exception { return parseRpp(); }

		public RppProject parseRpp() throws Exception {
			logInfo("Parsing RPP");
			RppParser parser = new RppParser();
			return parser.parseFile(originalFile);
		}
	}

	class ExportTask extends Task<File> {
		File dir;
		String name;
		List<Block> regions;
		ExportTask(File dir, String name, List<Block> regions) {
			this.dir = dir;
			this.name = name;
			this.regions = regions;
		}
		@Override
		public File call() throws Exception { return export(); }
		public File export() throws Exception {
			return reconform.export(dir, name, regions);
		}
	}

	/**
	 * buildBlocks runs only after the defaults have been accepted, because this task is started
	 * from the AcceptDefaultsTask success handler.
	 */
	class FindRegionsTask extends Task<List<Block>> {
		@Override
		public List<Block> call() throws Exception { return findRegions(); }
		public List<Block> findRegions() throws Exception {
			logInfo("Finding regions");
			return reconform.buildBlocks();
		}
	}

	/**
	 * Combines the given regions into one Block on a worker thread; the caller replaces them in
	 * regions.
	 */
	class ShuffleTask extends Task<Block> {
		List<Region> regions;
		ShuffleTask(List<Region> regions) {
			this.regions = regions;
		}
		@Override
		public Block call() throws Exception { return shuffle(); }
		public Block shuffle() throws Exception {
			return reconform.combineBlocks(regions);
		}
	}

	/**
	 * Returns the controller's own regions list, merged in place.
	 */
	class MergeTask extends Task<List<Block>> {
		@Override
		public List<Block> call() throws Exception { return mergeAll(); }
		public List<Block> mergeAll() throws Exception {
			logInfo("Merging regions");
			boolean run = true;

			// repeat until a pass no longer reduces the number of regions
			while (run) {
				int beforeSize = regions.size();
				reconform.mergeBlocks(regions);
				int afterSize = regions.size();
				// A pass that leaves the count unchanged ends the loop. For example, 12 groups
				// going to 9 and then staying at 9 means two passes.
				run = afterSize < beforeSize;
			}

			return regions;
		}
	}

	/**
	 * Holds its region so that a cancelled lookup and a later one each keep their own input.
	 */
	class FindAffectedTask extends Task<List<Affected>> {
		Region region;
		FindAffectedTask(Region region) {
			this.region = region;
		}
		@Override
		public List<Affected> call() throws Exception { return findAffected(); }
		public List<Affected> findAffected() throws Exception {
			return reconform.findAffected(region);
		}
	}

	/**
	 * Always returns true; the success handler uses only the fact that the task finished.
	 */
	class AcceptDefaultsTask extends Task<Boolean> {
		@Override
		public Boolean call() throws Exception { return acceptAllDefaults(); }
		public Boolean acceptAllDefaults() throws Exception {
			logInfo("Accepting defaults");
			reconform.addUnmatched();
			return true;
		}
	}
}
