/*
 * Drives the convert tab of a JavaFX tool that turns a timeline file (FCPX, XMEML, ADL or RPP,
 * chosen by extension) into an RPP, AES31 ADL or OpenTL project. The source and output folder are
 * picked by choosers or drag and drop, and every checkbox and format radio writes straight through
 * to the shared settings. A conversion runs as a chain of background `Task`s, one thread per
 * stage. Each stage's success handler, which runs on the FX thread, starts the next stage: parse,
 * then for XMEML sequence search, user choice and build, then media collection into a folder, then
 * writing the project file. The stages share `sourceFile`, `outputDir` and the per-run `logger`.
 */
package net.sydenia.ui;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import app.adl.AdlImporter;
import app.adl.AdlWriter;
import bwf.BwfTool;
import converter.XmemlConverter;
import cyvivan.audio.CyvivanAudioImporter;
import project.format.ProjectWriter;
import net.sydenia.util.FileLogger;
import net.sydenia.util.License;
import net.sydenia.util.LogSink;
import net.sydenia.util.UtilityRuntimeException;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;
import net.sydenia.xmeml.Sequence;
import project.model.Project2;
import audio.rpp.RppConverter;
import audio.rpp.RppParser;
import audio.rpp.RppProject;
import audio.rpp.RppWriter;
import transcode.FFmpegTools;
import transcode.MediaProcessor;

public class ConvertController implements TabPanel, LogSink {

	/**
	 * Shown as the description of the source chooser's extension filter.
	 */
	public final static String FILTER_DESCRIPTION = "XML, ADL or RPP files (*.cyvivan, *.xml, *.adl, *.tadl, *.rpp)";
	/**
	 * Glob patterns used in two places: the `FileChooser` filter, and the drag check in
	 * `acceptDrag`, which keeps only the text from the last dot on (".tadl" from "*.tadl").
	 */
	public final static String [] FILE_EXTENSIONS = { 
			"*.cyvivan",					// Final Cut Pro X or
			"*.xml", 					// Final Cut Pro 7 (XMEML) or
			"*.adl", "*.tadl", 			// ADL or
			"*.rpp"	}; 					// Reaper
	private Stage stage;
	private MainController mainController;	
	
	@FXML TextField txtSource;
	@FXML TextField txtOutput;
	@FXML Button btnSource;
	@FXML Button btnOutput;
	@FXML Button btnConvert;
	@FXML CheckBox chkCopy;
	@FXML CheckBox chkTranscode;
	@FXML CheckBox chkEmbedBWF;
	@FXML CheckBox chkPreventNameConflicts;
	@FXML CheckBox chkRepetition;
	@FXML CheckBox chkExcludeDisabledSources;
	@FXML CheckBox chkColorsAsRoles;
	@FXML CheckBox chkSortByChannels;
	@FXML CheckBox chkCondensedLayout;
	@FXML RadioButton radRPP;
	@FXML RadioButton radAES31;
	@FXML RadioButton radOpenTL;
	@FXML Label lblMessage;
	@FXML ProgressIndicator progress;	
	@FXML QueueStatusPane lstMedia;	

	/**
	 * Groups the three format radios so only one can be selected; its listener maps the selection
	 * to the settings' output format.
	 */
	ToggleGroup formatGroup;

	/**
	 * Set by the chooser or a drop on the source field. Worker tasks read it when they run, so it
	 * must not change during a conversion.
	 */
	private File sourceFile;
	/**
	 * Defaults to the source file's folder each time a source is picked. `CollectAudioTask`
	 * creates the project folder inside it.
	 */
	private File outputDir;
	/**
	 * Replaced at the start of every conversion. Until the first one it is null, and the log
	 * methods fall back to the console.
	 */
	private FileLogger logger;
	
	public MainController getMainController() {
		return mainController;
	}

	@Override
	public void setMainController(MainController mainController) {
		this.mainController = mainController;		
	}

	@Override
	public void initialize(Stage stage, List<String> params) {
		this.stage = stage;
		// Both fields share `handleDrop`, which tells them apart by the gesture target. Only the
		// output field asks for a folder, so the extension list is ignored there.
		txtSource.setOnDragOver(event -> acceptDrag(event, txtSource, false, ConvertController.FILE_EXTENSIONS));
		txtSource.setOnDragDropped(event -> handleDrop(event));
		txtOutput.setOnDragOver(event -> acceptDrag(event, txtOutput, true, ConvertController.FILE_EXTENSIONS));
		txtOutput.setOnDragDropped(event -> handleDrop(event));

		// Each checkbox pushes its new state into settings at once; no separate save step runs
		// here.
		chkCopy.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setCopyCompatibleMedia(newValue);
			}
		});
		chkTranscode.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setTranscodeIncompatibleMedia(newValue);
			}
		});		
		chkPreventNameConflicts.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setPreventNameConflicts(newValue);
			}
		});
		chkEmbedBWF.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setEmbedBWF(newValue);
			}
		});
		chkRepetition.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setColourRepetition(newValue);
			}
		});								
		chkExcludeDisabledSources.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setExcludeDisabledSources(newValue);
			}
		});		
		chkColorsAsRoles.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setColorsAsRoles(newValue);
			}
		});				
		chkSortByChannels.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setSortByChannels(newValue);
			}
		});				
		chkCondensedLayout.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {									
				mainController.getSettings().setCondensedLayout(newValue);
			}
		});						

        // The radios are grouped in code rather than in FXML, and this must happen before
        // `loadSettings` selects one of them.
        formatGroup = new ToggleGroup();
        radRPP.setToggleGroup(formatGroup);
        radAES31.setToggleGroup(formatGroup);
        radOpenTL.setToggleGroup(formatGroup);        
        formatGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> ov, Toggle old_toggle,
	                Toggle new_toggle) {				
				// The listener also fires when the selection is cleared, leaving a null toggle; in
				// that case the stored format is left unchanged.
				if ( formatGroup.getSelectedToggle() != null) {
					if ( new_toggle == radRPP ) {
						mainController.getSettings().setOutputFormat(SydeniaSettings.FORMAT.RPP);
					}
					else if ( new_toggle == radOpenTL ) {
						mainController.getSettings().setOutputFormat(SydeniaSettings.FORMAT.OPENTL);
					}
					else if ( new_toggle == radAES31 ) {
						mainController.getSettings().setOutputFormat(SydeniaSettings.FORMAT.AES31);
					}					
				}
			}
		});		
		btnSource.setOnAction(event -> chooseSourceFile(event, txtSource, FILTER_DESCRIPTION, FILE_EXTENSIONS));
		btnOutput.setOnAction(event -> chooseOutputFolder(event, txtOutput));
		btnConvert.setOnAction(event -> onConvert(event));

		// Runs last so the controls show the stored settings once every listener and group is in
		// place.
		loadSettings();
	}

	/**
	 * `title` becomes the extension filter's description, not the dialog title. Cancelling returns
	 * null and leaves the state unchanged.
	 */
	public void chooseSourceFile(ActionEvent event, TextField text, String title, String[] extensions) {
		FileChooser fileChooser = new FileChooser();        
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(title,extensions));                
		File file = fileChooser.showOpenDialog(stage);
		if (file != null) {
			text.setText(file.getName());
			sourceFile = file;
			// Picking a source always resets the output folder to the source's folder, overriding
			// any folder chosen earlier.
			outputDir = file.getParentFile();
			txtOutput.setText(outputDir.getAbsolutePath());			
		}		
	}

	/**
	 * Cancelling keeps the previous output folder.
	 */
	public void chooseOutputFolder(ActionEvent event, TextField text) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Select Output Folder");
		File file = chooser.showDialog(stage);
		if (file != null) {
			outputDir = file;
			text.setText(file.getAbsolutePath());
		}		
	}
	
	/**
	 * Only the first dragged file is checked. The check compares lowercase file names, so
	 * "Mix.RPP" matches "*.rpp". If nothing matches, the event is left unconsumed and no transfer
	 * mode is accepted, so the drop is refused.
	 */
	void acceptDrag(DragEvent event, TextField text, boolean folder, String...extensions ) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		File file = null;
		if ( db.hasFiles() ) {
			file = db.getFiles().get(0);
			if ( !folder ) {
				for ( String ext : extensions ) {
					// "*.cyvivan" becomes ".cyvivan", so a test on the name's ending cannot match
					// on a shorter fragment such as "xml".
					ext = ext.substring(ext.lastIndexOf('.'));
					if ( file.getName().toLowerCase().endsWith(ext)) {
						success = true;
						break;
					}
				}
			}
			else {
				// For the output field only directories are accepted; extensions play no part.
				if ( file.isDirectory() ) {
					success = true;
				}
			}
		}
		// Any transfer mode is accepted; the drop only records paths and never moves or copies
		// files.
		if ( success ) {			
		    event.acceptTransferModes(TransferMode.ANY);
		    event.consume();
		}
	}

	/**
	 * Only the first file of a multi-file drop is used. The field first shows the file name; for
	 * the output field that text is then replaced by the folder's absolute path.
	 */
	void handleDrop(DragEvent event) {
		Dragboard db = event.getDragboard();
		boolean success = false;
		if ( db.hasFiles() ) {
			File file = db.getFiles().get(0);
			// Works because only `txtSource` and `txtOutput` register this handler.
			TextField text = (TextField) event.getGestureTarget();
			text.setText(file.getName());
			success = true;
			if ( text == txtSource ) {
				sourceFile = file;
				outputDir = file.getParentFile();
				txtOutput.setText(outputDir.getAbsolutePath());
			}
			else if ( text == txtOutput ) {
				// A non-directory falls back to its parent folder, so a file dropped here still
				// yields a usable output folder.
				outputDir = file.isDirectory() ? file : file.getParentFile();
				txtOutput.setText(outputDir.getAbsolutePath());
			}
		}
		// When the dragboard holds no files the drop is not marked complete.
		if ( success ) {			
			event.setDropCompleted(success);
		    event.consume();
		}
	}
	
	void onConvert(ActionEvent e) {	
		startConversion();
	}
	
	/**
	 * `setSelected` on a radio in `formatGroup` deselects the others and fires the group listener,
	 * which stores the same format again.
	 */
	void loadSettings() {
		SydeniaSettings settings = mainController.getSettings();
		
		chkCopy.setSelected(settings.isCopyCompatibleMedia());
		chkTranscode.setSelected(settings.isTranscodeIncompatibleMedia());
		chkPreventNameConflicts.setSelected(settings.isPreventNameConflicts());
		chkEmbedBWF.setSelected(settings.isEmbedBWF());
		chkRepetition.setSelected(settings.isColourRepetition());
		chkExcludeDisabledSources.setSelected(settings.isExcludeDisabledSources());
		chkColorsAsRoles.setSelected(settings.isColorsAsRoles());
		chkSortByChannels.setSelected(settings.isSortByChannels());
		chkCondensedLayout.setSelected(settings.isCondensedLayout());
		
		// A format outside these three cases leaves no radio selected.
		switch ( settings.getOutputFormat() ) {
		case RPP:
			radRPP.setSelected(true);
			break;
		case AES31:
			radAES31.setSelected(true);
			break;
		case OPENTL:
			radOpenTL.setSelected(true);
			break;
		}
	}
	
	/**
	 * Can be called from worker threads: the label update is posted to the FX thread with
	 * `runLater`, while the file log is written on the calling thread.
	 */
	@Override
	public void logInfo(String msg) {
		Platform.runLater(() -> {
			lblMessage.setText(msg);
		});
		if ( logger != null) {
			logger.logInfo(msg);
		}
	}

	/**
	 * Before any conversion has created a logger, the stack trace goes to standard error.
	 */
	@Override
	public void logError(Throwable x) {
		if ( logger != null) {
			logger.logError(x);
		}
		else {
			x.printStackTrace();
		}
	}


	/**
	 * Before any conversion has created a logger, warnings go to standard output.
	 */
	@Override
	public void logWarning(String msg) {
		if ( logger != null) {
			logger.logWarning(msg);
		}
		else {
			System.out.println(msg);
		}
		
	}
	
	/**
	 * Returns silently when no existing regular file has been chosen. A file that does not match
	 * any of the four extension tests creates a log file but starts no stage.
	 */
	void startConversion() {		
		if ( sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
			return;			
		}
		// This covers a source set by some other route than the chooser or drop, which both set
		// the folder.
		if ( outputDir == null ) {
			outputDir = sourceFile.getParentFile();
		}
		// The log file is named after the source file and written into the output folder, so
		// converting "edit.cyvivan" writes "edit.cyvivan-Sydenia.log" next to the results.
		File logFile = new File(outputDir, sourceFile.getName() + "-Sydenia.log");
		// The old log is deleted first, so each run's log holds only that run's messages.
		logFile.delete();
		logger = new FileLogger(logFile);
		// Extensions are checked case-insensitively, and ".cyvivan" is tested before ".xml" because
		// both end in "xml" and the FCPX file must not reach the XMEML parser.
		if ( sourceFile.getName().toLowerCase().endsWith(".cyvivan") ) {
			startFcpxConversion();
		}
		else if ( sourceFile.getName().toLowerCase().endsWith(".xml") ) {
			startXmlParse();
		}
		else if ( sourceFile.getName().toLowerCase().endsWith(".adl") || 
				sourceFile.getName().toLowerCase().endsWith(".tadl"))  {
			startAdlConversion();
		}
		else if ( sourceFile.getName().toLowerCase().endsWith(".rpp") )  {
			startRppConversion();
		}		
	}
	
/**************************** ADL File Conversion ********************************/	
	
	void startAdlConversion() {
		// Each stage follows the same pattern: bind the indicator to the task's progress, and on
		// success or failure unbind and show it as complete. Success hands the result to the next
		// stage; failure logs a short message to the label and the exception to the file.
		AdlTask task = new AdlTask(sourceFile, mainController.getSettings(), this);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				// A bound property cannot be set directly, so `unbind` must come before
				// `set(1.0)`.
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				Project2 project = task.get();
				// Null source folder: unlike the RPP route, no base folder is passed to the media
				// collector.
				startCollectAudio(project, null);
			} catch (Exception x) {
				logError(x);
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Unable to convert ADL. Invalid ADL? Details in log file.");
			logError(task.getException());
		});	
		// A plain thread per stage; the success and failure handlers are called back on the FX
		// thread.
		new Thread(task).start();			
	}
	
	/**
	 * Produces a `Project2` from an ADL or TADL file. Progress is reported through the
	 * controller's `logInfo`, and the reporter is passed on to the importer.
	 */
	class AdlTask extends Task<Project2> {
		File file;
		SydeniaSettings settings;
		LogSink reporter;

		AdlTask(File file, SydeniaSettings settings, LogSink context) {
			this.file = file;
			this.settings = settings;
			this.reporter = context;
		}
		public Project2 convertAdl() throws Exception {
			logInfo("Parsing ADL");
			AdlImporter converter = new AdlImporter(file, settings, reporter);
			return converter.parse();
		}
		@Override
		public Project2 call() throws Exception {
			return convertAdl();
		}
	}

	
/**************************** RPP File Conversion ********************************/		
	
	void startRppConversion() {
		RppTask task = new RppTask(sourceFile, mainController.getSettings(), this);
		// Captured now and passed to media collection, so the collector has the RPP's folder as a
		// base for the media it refers to.
		File sourceDir = sourceFile.getParentFile().getAbsoluteFile();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				Project2 project = task.get();
				startCollectAudio(project, sourceDir);
			} catch (Exception x) {
				logError(x);
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Unable to convert RPP. Details in log file.");
			logError(task.getException());
		});	
		new Thread(task).start();			
	}
	
	class RppTask extends Task<Project2> {
		File file;
		SydeniaSettings settings;
		LogSink reporter;

		RppTask(File file, SydeniaSettings settings, LogSink context) {
			this.file = file;
			this.settings = settings;
			this.reporter = context;
		}
		public Project2 convertRpp() throws Exception {
			logInfo("Parsing RPP");
			RppParser parser = new RppParser();						
			RppProject rpp = parser.parseFile(file);
			RppConverter converter = new RppConverter(rpp, reporter, settings);
			Project2 project = converter.convert();
			// A case-insensitive suffix check removes the four characters of ".rpp", so "Mix.RPP"
			// gives the project name "Mix". Later the project folder and output file are named
			// from this.
			String name = file.getName();
			if ( name.toLowerCase().endsWith(".rpp")) {
				name = name.substring(0, name.length()-4);
			}
			project.setName(name);
			return project;
		}
		@Override
		public Project2 call() throws Exception {
			return convertRpp();
		}
	}

	/**************************** FCPX Conversion ************************************/	 
	
	void startFcpxConversion() {
		// A failure here also shows a modal error dialog when the exception is a
		// `UtilityRuntimeException`, so that its message reaches the user beyond the status label.
		FcpxParseTask task = new FcpxParseTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				CyvivanAudioImporter converter = task.get();
				runFcpxConverter(converter);
			} catch (Exception x) {
				logError(x);
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Unable to create converter. Invalid XML? Details in log file.");
			logError(task.getException());
			// `showAndWait` blocks only the failure handler; other failure types are reported just
			// in the label and the log.
			if ( task.getException() instanceof UtilityRuntimeException) {
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.initOwner(stage);				
				alert.setTitle("Conversion Error");
				alert.setHeaderText("Unable to convert FCPX XML");
				alert.setContentText(task.getException().getMessage());				
				alert.showAndWait();
			}
		});		
		new Thread(task).start();		
	}

	
	/**
	 * Reads `sourceFile` and the settings when it runs, and gives the importer the controller as
	 * its log sink.
	 */
	class FcpxParseTask extends Task<CyvivanAudioImporter> {
		
		public CyvivanAudioImporter parseFcpx() throws Exception {			
			return CyvivanAudioImporter.load(ConvertController.this, sourceFile, 					
					mainController.getSettings());			
		}
		@Override
		public CyvivanAudioImporter call() throws Exception {
			return parseFcpx();
		}
	}
	
	
	/**************************** XMEML Conversion ***********************************/		
	
	
	void startXmlParse() {
		XmlParseTask task = new XmlParseTask();
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				XmemlConverter converter = task.get();
				startSequenceSearch(converter);
			} catch (Exception x) {
				logInfo("Unable to create converter. Invalid XML? Details in log file.");
				logError(x);
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Unable to create converter. Invalid XML? Details in log file.");
			logError(task.getException());
		});		
		new Thread(task).start();		
	}

	/**
	 * Parsing stops once the converter is built; sequence discovery is a separate stage so the
	 * user can pick a sequence between stages.
	 */
	class XmlParseTask extends Task<XmemlConverter> {
		public XmemlConverter parseXml() {
			logInfo("Parsing XML");
			return XmemlConverter.parse(sourceFile, mainController.getSettings(), ConvertController.this);
		}
		@Override
		public XmemlConverter call() throws Exception {			
			return parseXml();
		}
	}

	/**
	 * Runs `SequenceFinderTask`, then passes the list to `selectSequence` on the FX thread, where
	 * a dialog may be shown.
	 */
	void startSequenceSearch(XmemlConverter converter) {
		SequenceFinderTask task = new SequenceFinderTask(converter);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				List<Sequence> sequences = task.get();
				selectSequence(converter, sequences);
			} catch (Exception e) {
				logInfo("Locate sequences failed. Details in log file.");
				logError(e);				
			}			
		});		
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Locate sequences failed. Details in log file.");
			logError(task.getException());
		});		
		new Thread(task).start();		
	}

	/**
	 * Lists the sequences and has the converter cache their clips before returning, so this
	 * caching runs off the FX thread, ahead of the build.
	 */
	class SequenceFinderTask extends Task<List<Sequence>> {
		XmemlConverter converter;
		
		SequenceFinderTask(XmemlConverter converter) {
			this.converter = converter;
		}
		public List<Sequence> findSequences() {			
			logInfo("Finding sequences");
			List<Sequence> sequences = converter.getSequences();
			logInfo("Caching clips in " + sequences.size() + " sequences");
			converter.cacheSequences(sequences);
			return sequences;
		}
		@Override
		public List<Sequence> call() throws Exception {			
			return findSequences();
		}		
	}
	
	/**
	 * No sequences ends the run with a message, and exactly one is converted without asking. With
	 * two or more, a blocking choice dialog preselects the first.
	 */
	void selectSequence(XmemlConverter converter, List<Sequence> sequences) {
		if ( sequences.size() == 0 ) {
			logInfo("XML contains no sequences.");
			return;
		}		
		if ( sequences.size() == 1 ) {			
			startSequenceConversion(converter, sequences.get(0));
		}
		else {
			ChoiceDialog<Sequence> dialog = new ChoiceDialog<Sequence>(sequences.get(0), sequences);
			dialog.initOwner(stage);
			dialog.setTitle("Select Sequence");
			dialog.setHeaderText("This XML contains multiple sequences. Please select main sequence."); 
			dialog.showAndWait();
			// Whatever item the dialog has selected when it closes is converted; only a null item
			// stops the run.
			Sequence sequence = dialog.getSelectedItem();
			if (sequence != null) {
				startSequenceConversion(converter, sequence);
			}
		}	
	}
	
	/**
	 * Builds the project for the chosen sequence in the background and then starts media
	 * collection with no source folder.
	 */
	void startSequenceConversion(XmemlConverter converter, Sequence sequence) {
		SequenceConvertTask task = new SequenceConvertTask(converter, sequence);			
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				Project2 project = task.get();
				startCollectAudio(project, null);
			} catch (Exception e) {
				logInfo("Failed to convert. Details in log file.");
				logError(e);
			}			
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Failed to convert. Details in log file.");
			logError(task.getException());
		});			
		new Thread(task).start();		
	}
	
	/**
	 * Holds the converter from the parse stage and the chosen sequence; `call` only delegates to
	 * `buildProject`.
	 */
	class SequenceConvertTask extends Task<Project2> {
		
		XmemlConverter converter;
		Sequence sequence;
		SequenceConvertTask(XmemlConverter converter, Sequence sequence) {
			this.converter = converter;
			this.sequence = sequence;
		}
		public Project2 convertSequence() {
			return converter.buildProject(sequence);			
		}
		@Override
		public Project2 call() throws Exception {						
			return convertSequence();
		}		
	}
	
	
	/**
	 * Second FCPX stage: runs the loaded importer's conversion, then collects media for the
	 * resulting timeline.
	 */
	void runFcpxConverter(CyvivanAudioImporter converter) {
		ConvertTask task = new ConvertTask(converter);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);
				Project2 project = task.get();
				startCollectAudio(project, null);
			} catch (Exception x) {
				logError(x);
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Failed to convert. Details in log file.");
			logError(task.getException());
		});	
		new Thread(task).start();
	}
	
	class ConvertTask extends Task<Project2> {
		
		CyvivanAudioImporter converter;
		ConvertTask(CyvivanAudioImporter converter) {
			this.converter = converter;
		}
		/**
		 * The trace is printed to the console and the exception rethrown, so the task still fails
		 * and its failure handler logs it.
		 */
		public Project2 convert() throws Exception {
			try {
				converter.convert();
				return converter.getTimeline();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		@Override
		public Project2 call() throws Exception {			
			return convert();			
		}		
	}
	
	
/*********************************** Sub Tasks ***************************************/	
	
	
	void startCollectAudio(Project2 project, File sourceDir) {
		// Shared final path for all four input formats. Its result is the project folder, which
		// the write stage uses both as the target folder and as the base of the file name.
		CollectAudioTask task = new CollectAudioTask(project, sourceDir);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			try {
				progress.progressProperty().unbind();
				progress.progressProperty().set(1.0);				
				File dir = task.get();
				// Errors in this handler go only to standard error, not to the log file or the
				// label.
				startWriteProject(dir, project);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Failed to collect audio. Details in log file.");
			logError(task.getException());
		});	
		new Thread(task).start();
	}
	
	/**
	 * Creates the project folder, gathers the project's media into it through `MediaProcessor`,
	 * applies the licence limits, and returns the folder.
	 */
	class CollectAudioTask extends Task<File> {
		
		Project2 project;
		File sourceDir;
		
		CollectAudioTask(Project2 project, File sourceDir) {
			this.project = project;
			this.sourceDir =  sourceDir;
		}
		
		public File collectAudio() throws Exception {
			String name = project.getName();
			name = SydeniaUtils.sanitizeFileName(name);
			// The folder is named after the sanitized project name inside `outputDir`; for
			// example, a project named "Mix" converted into "/out" gets "/out/Mix".
			File dir = new File(outputDir, name);
			dir.mkdir();		
			SydeniaSettings options = mainController.getSettings();
			FFmpegTools ffmpeg = new FFmpegTools(options.getFfmpegTools());
			BwfTool metaedit = new BwfTool(mainController.getSettings().getMetaEditTools(), ffmpeg);
			
			// The processor is also handed to `lstMedia` so the queue pane can show its progress.
			// That UI object is set from this worker thread.
			MediaProcessor media = new MediaProcessor(ffmpeg, metaedit, ConvertController.this, options, sourceDir, 
					false, options.getSupportedFileExtensions());
			media.addProject(project);
			
			lstMedia.setCollector(media);
			File audioDirectory = dir;
			
			// OpenTL output keeps its audio in a separate folder
			switch (mainController.getSettings().getOutputFormat() ) {
			case OPENTL:
				audioDirectory = new File(dir,"Audio Files");
				break;
			default:
				break;			
			}

			// For AES31 and RPP the media sit directly in the project folder; for OpenTL they go
			// into its "Audio Files" subfolder.
			media.collectMedia(audioDirectory);
			// Licensing is applied after collection, so the dialog that follows covers whatever
			// the limit removed from the collected project.
			media.applyLicense(project, mainController.getUtils());
			
			// Items the licence limit removed are reported in a dialog on the FX thread.
			if (media.isLicenseBlocked()) {
				// A task runs off the FX thread, so the alert is posted with `runLater` and does
				// not hold up the return of the folder.
				Platform.runLater(() -> {
					Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.initOwner(stage);
					alert.setTitle(License.LICENSE_REQUIRED_TITLE);
					alert.setHeaderText(License.LICENSE_REQUIRED_TITLE);
					alert.setContentText(License.UPGRADE_MESSAGE);
					alert.showAndWait();
				});
			}
						
			return dir;
		}
		@Override
		public File call() throws Exception {			
			return collectAudio();
		}		
	}
	
	
	/**
	 * Last stage. On success, the label shows the name of the file created.
	 */
	void startWriteProject(File dir, Project2 project) {
		WriteProjectTask task = new WriteProjectTask(dir, project);
		progress.progressProperty().bind(task.progressProperty());
		task.setOnSucceeded(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);							
			try {
				File file = task.get();
				logInfo("Created " + file.getName());
			} catch (Exception e1) {
				logInfo("Failed to write project. Details in log file.");
				logError(e1);
			}
		});		
		task.setOnFailed(event->{
			progress.progressProperty().unbind();
			progress.progressProperty().set(1.0);
			logInfo("Failed to write project. Details in log file.");
			logError(task.getException());
		});				
		new Thread(task).start();
	}

	
	/**
	 * Writes the project in the chosen output format into the folder from the collect stage and
	 * returns the written file.
	 */
	class WriteProjectTask extends Task<File> {
		File dir;
		Project2 project;
		
		WriteProjectTask(File dir, Project2 project) {
			this.dir = dir;
			this.project = project;
		}
				
		public File writeProject() throws Exception {
			// The folder name, which is already sanitized, is the base of the file name.
			String name = dir.getName();
			switch ( mainController.getSettings().getOutputFormat() ) {
			case AES31:
				AdlWriter adlWriter = new AdlWriter(dir, SydeniaUtils.projectTimebase(project), project);
				// Every format follows the pattern base + "-C" + timestamp + extension; for
				// example, a folder "Mix" gives "Mix-C" followed by the timestamp and ".adl".
				String fileName = name + "-C" + SydeniaUtils.timestampName() + ".adl" ; 
				adlWriter.write(new File(dir, fileName));
				return new File(dir, fileName);
			case RPP:
				// RPP output uses an upper-case ".RPP" extension.
				File out = new File(dir, name + "-C" + SydeniaUtils.timestampName() + ".RPP" ); 				
				// try-with-resources closes the writer, which flushes the text to disk before the
				// file is returned.
				try (PrintWriter print = new PrintWriter(new FileWriter(out))) {
					RppWriter writer = new RppWriter(print, project);
					writer.write();
				}
				return out;
			case OPENTL:
				ProjectWriter tlWriter = new ProjectWriter(dir, project);
				String file = name + "-C" +  SydeniaUtils.timestampName() +  ".tl";				
				tlWriter.writeFile(file);
				return new File(dir, file);				
			default:
				break;
			}
			// Reached only for a format with no case above.
			return null;
		}
		@Override
		public File call() throws Exception {			
			return writeProject();
		}
		
	}


	/**
	 * Checks the FFmpeg folder each time the tab is shown, so a missing tool is reported before
	 * any conversion starts.
	 */
	@Override
	public void onTabSelected() {		
		if ( !FFmpegTools.isToolDirectory(mainController.getSettings().getFfmpegTools())) {
			logInfo("Transcode will fail. Please configure FFmpeg tools directory in settings.");
		}
		else {
			// An empty message clears any earlier warning from the status label.
			logInfo("");
		}
	}

	@Override
	public void onTabDeselected() {		}

}
