/*
 * Settings tab for two tool folders, FFmpeg and MetaEdit, which are stored in the settings shared
 * by MainController. A folder can be set by dropping a file or folder on its field or by using a
 * directory chooser. Either way the folder is written to settings at once, and a dropped file is
 * reduced to its parent folder. The fields are reloaded from settings each time the tab is
 * selected, and the two links open web pages through the host services.
 */
package net.sydenia.ui;

import java.io.File;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class SettingsPanel implements TabPanel {

	/**
	 * Page addresses opened by the two links.
	 */
	public static final String FFMPEG_URL = "http://site.example/ffmpeg";
	public static final String METAEDIT_URL = "http://site.example/metaedit";

	private MainController mainController;

	private Stage stage;

	@FXML
	Hyperlink lnkFFmpeg;

	@FXML
	TextField txtFFmpegTools;

	@FXML
	Hyperlink lnkMetaEdit;

	@FXML
	TextField txtMetaEditTools;

	@FXML
	Button btnFFmpegBrowse;

	@FXML
	Button btnMetaEditBrowse;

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

		txtFFmpegTools.setOnDragOver(event -> { handleDragOver(event, txtFFmpegTools); });
		txtFFmpegTools.setOnDragDropped(event -> handleDragDropped(event));
		btnFFmpegBrowse.setOnAction(e -> browseFolder(e, txtFFmpegTools));
		lnkFFmpeg.setOnAction(e -> mainController.getHostServices().showDocument(FFMPEG_URL));

		txtMetaEditTools.setOnDragOver(event -> { handleDragOver(event, txtMetaEditTools); });
		txtMetaEditTools.setOnDragDropped(event -> handleDragDropped(event));
		btnMetaEditBrowse.setOnAction(e -> browseFolder(e, txtMetaEditTools));
		lnkMetaEdit.setOnAction(e -> mainController.getHostServices().showDocument(METAEDIT_URL));

		// A folder that is not set gives null text, so the field shows empty.
		txtFFmpegTools.setText(mainController.getSettings().getFfmpegTools() != null ? mainController.getSettings().getFfmpegTools().getAbsolutePath() : null);
		txtMetaEditTools.setText(mainController.getSettings().getMetaEditTools() != null ? mainController.getSettings().getMetaEditTools().getAbsolutePath() : null);
	}
	
	@Override
	public void onTabSelected() {

		// Reloaded on each selection, so settings changed since initialize show here.
		txtFFmpegTools.setText(mainController.getSettings().getFfmpegTools() != null ? mainController.getSettings().getFfmpegTools().getAbsolutePath() : null);
		txtMetaEditTools.setText(mainController.getSettings().getMetaEditTools() != null ? mainController.getSettings().getMetaEditTools().getAbsolutePath() : null);
	}

	@Override
	public void onTabDeselected() {

	}

    /**
     * Accepts any drag that carries files, in any transfer mode; a drag without files is neither
     * accepted nor consumed.
     */
    void handleDragOver(DragEvent event, TextField text) {
        Dragboard db = event.getDragboard();
        boolean success = false;
        File file = null;
		if (db.hasFiles()) {

            file = db.getFiles().get(0);
            success = true;
            if (!file.isDirectory()) {
            	file = file.getAbsoluteFile().getParentFile();
            }
		} 
		if (success) {
            event.acceptTransferModes(TransferMode.ANY);
            event.consume();
        }
    }
    
    void handleDragDropped(DragEvent event) {
    	
        Dragboard db = event.getDragboard();
        boolean success = false;
		if (db.hasFiles()) {
            // Only the first dropped file is used.
            File file = db.getFiles().get(0);
            // This handler is set only on the two tool fields, so the gesture target is one of
            // them.
            TextField text = (TextField) event.getGestureTarget();
            text.setText(file.getName());
            success = true;
            if (!file.isDirectory()) {
            	// Example: dropping /tools/bin/ffmpeg stores the folder /tools/bin.
            	file = file.getAbsoluteFile().getParentFile();
            }
            if (text == txtFFmpegTools) {
                text.setText(file.getAbsolutePath());
                mainController.getSettings().setFfmpegTools(file);
            } else if (text == txtMetaEditTools) {
                text.setText(file.getAbsolutePath());
                mainController.getSettings().setMetaEditTools(file);
            } 
        }
        if (success) {
            // Completion is reported only when files were present.
            event.setDropCompleted(success);
            event.consume();
        }
	}

	public void browseFolder(ActionEvent event, TextField text) {

		DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select FFmpeg Tools Folder");
        // Returns null on cancel, which leaves both the field and settings unchanged.
        File file = chooser.showDialog(stage);
        if (file != null) {
            text.setText(file.getAbsolutePath());
            if (text == txtFFmpegTools) {
                mainController.getSettings().setFfmpegTools(file);
            } else if (text == txtMetaEditTools) {
                mainController.getSettings().setMetaEditTools(file);
            } 
        }
	}
}
