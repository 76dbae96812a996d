/*
 * Drives the license tab of a JavaFX window: it shows, imports and removes the license held by the
 * main controller, checks for an update, and can download and open an installer. setMainController
 * must run before initialize, because initialize already reads the license through mainController.
 * Network and install work runs in Task objects on plain threads, and UI changes from those
 * threads are posted with Platform.runLater. The single progress indicator is bound to whichever
 * task is running and unbound when it ends. Tool installs form a chain: an update check offers
 * FFmpeg first, and BWFMetaEdit only after FFmpeg is present or has just been installed.
 */
package net.sydenia.ui;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.sydenia.util.License;
import net.sydenia.util.LicenseException;
import net.sydenia.util.UpdateChecker;
import net.sydenia.util.Version;

import bwf.BwfTool;
import transcode.FFmpegTools;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseController implements TabPanel {

    /**
     * These four texts are put in lblUpdate once an FFmpeg or BWFMetaEdit install attempt ends.
     */
    public static final String FFMPEG_SUCCESS_MSG = "FFmpeg is now successfully installed & configured.\n\nTranscoding will work now.";
    public static final String FFMPEG_FAILURE_MSG = "FFmpeg installation failed. Transcodes will fail.\n\nPlease see settings tab to install manually.";
    public static final String BWF_SUCCESS_MSG = "BWFMetaEdit is now successfully installed & configured.\n\nBWF metadata embedding will work now.";
    public static final String BWF_FAILURE_MSG = "BWFMetaEdit installation failed. BWF metadata embedding will  will fail.\n\nPlease see settings tab to install manually.";

    @FXML
    ImageView imgLogo;
    @FXML
    Label lblLicenseDescription;
    @FXML
    Label lblLicenseName;
    @FXML
    Label lblLicenseEmail;
    @FXML
    Button btnLicense;
    @FXML
    Label lblUpdate;
    @FXML
    ProgressIndicator progress;
    @FXML
    Button btnInfo;
    @FXML
    Button btnDownload;
    @FXML
    Button btnImport;
    @FXML
    Button btnRemove;
    @FXML
    Button btnPurchase;


    /**
     * Used as the owner of the file chooser and of every alert, so dialogs stay attached to this
     * window.
     */
    Stage stage;
    MainController mainController;

    public MainController getMainController() {
        return mainController;
    }

    @Override
    public void setMainController(MainController mainController) {
        this.mainController = mainController;

    }

    /**
     * Both update buttons start disabled; checkForUpdates enables them once it finds an update and
     * stores the target URLs as their user data.
     */
    @Override
    public void initialize(Stage stage, List<String> params) {
        this.stage = stage;
        btnInfo.setDisable(true);
        btnDownload.setDisable(true);
        btnInfo.setOnAction(event -> openInfoPage());
        btnDownload.setOnAction(event -> downloadUpdate());
        btnPurchase.setOnAction(event -> openUpgradePage());
        btnImport.setOnAction(event -> chooseLicenseFile());
        btnRemove.setOnAction(event -> removeLicense());
        refreshLicenseInfo();
    }


    /**
     * If the user cancels, showOpenDialog returns null, and installLicense then does nothing.
     */
    void chooseLicenseFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Sydenia License File (*.lic)", "*.lic"));
        File file = fileChooser.showOpenDialog(stage);
        installLicense(file);
    }

    /**
     * On a LicenseException the error alert is shown and refreshLicenseInfo is skipped, so the
     * labels keep showing the previous license state.
     */
    void installLicense(File file) {
        if (file != null) {
            try {
                mainController.getUtils().install(file);
                refreshLicenseInfo();
            } catch (LicenseException e) {
                e.printStackTrace();
                Alert alert = new Alert(AlertType.ERROR);
                alert.initOwner(stage);
                alert.setTitle("License Error");
                alert.setHeaderText(e.getMessage());
                alert.setContentText("If you have a genuine license please support@mail.example");
                alert.showAndWait();
            }
        }

    }

    void openInfoPage() {
        try {
            // The URL is stored by checkForUpdates and is reset to null before each check, so a
            // stale link is not opened.
            String url = (String) btnInfo.getUserData();
            if (url != null) mainController.getHostServices().showDocument(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void downloadUpdate() {
        try {
            String url = (String) btnDownload.getUserData();
            if (url != null) downloadInstaller(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Saves the installer to the user's Downloads folder, opens it and quits the application.
    public void downloadInstaller(String path) {

        // download always returns true, catching its own errors, so onSucceeded runs whether or
        // not the download worked.
        Task<Boolean> task = new Task<Boolean>() {

            protected Boolean download() throws Exception {
            	try {
            		// This code runs on the worker thread, so the button and label changes are
            		// posted to the FX thread.
            		Platform.runLater(() -> {
            			btnDownload.setDisable(true);
                        lblUpdate.setText("Downloading installer");
            		});
            		URL url = new URL(path);
            		File dir = new File(System.getProperty("user.home"), "Downloads");
            		// The local name is the last path segment of the URL, so ".../files/Setup.dmg"
            		// is saved as Downloads/Setup.dmg, replacing any file already there.
            		File file = new File(dir, new File(url.getFile()).getName());
            		FileUtils.copyURLToFile(url, file);
            		// The downloaded file is handed to "open" on macOS and to Explorer.exe on any
            		// other system. The false argument stops commons-exec from adding quotes
            		// around a path that contains spaces.
            		CommandLine cmd = new CommandLine(SystemUtils.IS_OS_MAC ? "open" : "Explorer.exe");
                    cmd.addArgument(file.getAbsolutePath(), false);
                    DefaultExecutor exec = new DefaultExecutor();
                    // Exit codes 0 and 1 both count as success; any other code makes execute
                    // throw, which leads to the failure message.
                    exec.setExitValues(new int[]{0, 1});
                    exec.execute(cmd);
                    // Called straight from the worker thread once the installer has been opened.
                    Platform.exit();
            		return true;
            	} catch(Exception e) {
            		Platform.runLater(() -> {
            			btnDownload.setDisable(false);
                        lblUpdate.setText("Download failed. Please use more info to get update.");
            		});
            		e.printStackTrace();
            		return true;
            	}

            }

            @Override
            protected Boolean call() throws Exception {
                return download();
            }
        };
        // None of these tasks calls updateProgress, so the bound indicator stays at the Task
        // default of -1, shown as indeterminate, until a handler sets it to 1.0.
        progress.progressProperty().bind(task.progressProperty());
        task.setOnSucceeded( event -> {
            try {
                // The property must be unbound first, because setting a bound property throws.
                progress.progressProperty().unbind();
                progress.progressProperty().set(1.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        task.setOnFailed(event -> {
            progress.progressProperty().unbind();
            progress.progressProperty().set(1.0);
        });

        Thread th = new Thread(task);
        th.start();
    }

    /**
     * The license is cleared, then the refresh disables btnRemove, so focus moves to btnImport.
     */
    void removeLicense()  {
        mainController.getUtils().clear();
        refreshLicenseInfo();
        btnImport.requestFocus();
    }

    void openUpgradePage() {
        try {
            mainController.getHostServices().showDocument("http://shop.example/upgrade");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The license shown here is the object returned by getUtils, the same one that install and
     * clear act on.
     */
    void refreshLicenseInfo() {
        License license = mainController.getUtils();
        if(license.isLicensed()) {
            lblLicenseDescription.setText(license.getDescription());
            lblLicenseName.setText(license.getName());
            lblLicenseEmail.setText(license.getEmail());
            btnRemove.setDisable(false);
        } else {
            lblLicenseDescription.setText("No License Installed");
            lblLicenseName.setText("Some functions are limited");
            lblLicenseEmail.setText("Import a license file for full functionality");
            btnRemove.setDisable(true);
        }
    }

    public void checkForUpdates() {
        Task<JSONObject> task = new Task<JSONObject>() {

            // These two fields are set when the anonymous Task is built, which is on the calling
            // thread before the worker starts.
            String currentVersion = getMainController().getVersion();
            License license = getMainController().getUtils();

            public JSONObject collectUpdates() {
                // The update buttons are reset before the lookup, so URLs from an earlier check
                // cannot be used while this one runs.
                Platform.runLater(() -> {
                    lblUpdate.setText("Checking for updates..");
                    btnInfo.setUserData(null);
                    btnInfo.setDisable(true);
                    btnDownload.setUserData(null);
                    btnDownload.setDisable(true);
                });

                UpdateChecker updates = new UpdateChecker(currentVersion, license);
                JSONObject result = updates.getUpdateInfo();
                boolean update = false;
                String ffmpeg = null;
                String bwfmetaedit = null;
                // A null answer skips all parsing; update stays false and both tool URLs stay
                // null, so no install is offered.
                if (result != null) {
                    try {
                        // getString throws JSONException for a missing key, and the catch below
                        // handles it. Read order matters: if only the BWF key is missing, ffmpeg
                        // is already set but bwfmetaedit stays null, so only FFmpeg can be offered
                        // and the update check is skipped.
                        ffmpeg = SystemUtils.IS_OS_MAC ? result.getString("ffmpeg_mac") : result.getString("ffmpeg_win");
                        bwfmetaedit = SystemUtils.IS_OS_MAC ? result.getString("bwf_metaedit_mac") : result.getString("bwf_metaedit_win");

                        // An update is shown only when the answer says recommend and its version
                        // is newer than the running one; otherwise the no-update message follows.
                        if(result.getBoolean("recommend")) {
                            Version latest = new Version(result.getString("version"));
                            Version current = new Version(currentVersion);
                            if(latest.isNewerThan(current)) {
                                update = true;
                                String msg = "Sydenia "+result.getString("version")+" is now available\n\n"+result.getString("description");
                                String url = result.getString("url");
                                String download_url = SystemUtils.IS_OS_MAC ? result.getString("download_mac") : result.getString("download_win");
                                Platform.runLater(() -> {
                                    lblUpdate.setText(msg);
                                    btnInfo.setUserData(url);
                                    btnInfo.setDisable(false);
                                    btnDownload.setUserData(download_url);
                                    // Focus goes to the download button when a download URL
                                    // exists, and to the info button otherwise.
                                    btnDownload.setDisable(download_url == null);
                                    if(download_url != null) {
                                        btnDownload.requestFocus();
                                    } else {
                                        btnInfo.requestFocus();
                                    }
                                    new GlowPulse(lblUpdate, 0.02).start();
                                });
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Also reached when the lookup returned null or a key was missing.
                if(!update) {
                    Platform.runLater(() -> {
                        lblUpdate.setText("No updates found.");
                        btnInfo.setUserData(null);
                        btnInfo.setDisable(true);
                        btnDownload.setDisable(true);
                    });
                }
                // the tool installs are offered whenever the answer names them, update or not
                promptToolInstalls(ffmpeg, bwfmetaedit);

                // The handlers below ignore this value; they only reset the progress indicator.
                return result;
            }

            @Override
            public JSONObject call() throws Exception {
                return collectUpdates();
            }
        };
        progress.progressProperty().bind(task.progressProperty());
        task.setOnSucceeded( event -> {
            progress.progressProperty().unbind();
            progress.progressProperty().set(1.0);
        });

        task.setOnFailed(event -> {
            progress.progressProperty().unbind();
            progress.progressProperty().set(1.0);
        });

        Thread th = new Thread(task);
        th.start();
    }

    // Offers to install FFmpeg if missing, then goes on to BWFMetaEdit.
    private void promptToolInstalls(String ffmpeg_url, String bwf_metaedit_url) {
        // This method is called from the update worker thread, so the dialog is built inside
        // runLater. FFmpeg is offered only when the answer gave a URL and the configured directory
        // does not already hold the tools.
        if (ffmpeg_url != null && !FFmpegTools.isToolDirectory(getMainController().getSettings().getFfmpegTools())) {
            Platform.runLater(() -> {
                Alert alert = new Alert(AlertType.CONFIRMATION);
                alert.setTitle("FFmpeg");
                alert.setHeaderText("FFmpeg is required for transcoding to work");
                alert.setContentText("Download, install & configure FFmpeg automatically?");
                alert.initOwner(stage);
                alert.initModality(Modality.APPLICATION_MODAL);
                Optional<ButtonType> result = alert.showAndWait();
                // Any answer other than OK ends the chain, so BWFMetaEdit is not offered in that
                // case.
                if (result.get() == ButtonType.OK) {
                    Task<File> task = new Task<File>() {

                        protected File installTool() throws Exception {
                            return FFmpegTools.installFfmpeg(ffmpeg_url);
                        }

                        @Override
                        protected File call() throws Exception {
                            return installTool();
                        }

                    };
                    // This runs on the FX thread inside runLater, so the binding and label change
                    // need no further posting.
                    progress.progressProperty().bind(task.progressProperty());
                    lblUpdate.setText("Downloading & installing FFmpeg");
                    task.setOnSucceeded( event -> {
                        try {
                            progress.progressProperty().unbind();
                            progress.progressProperty().set(1.0);
                            // The task has already finished when onSucceeded runs, so get returns
                            // at once without blocking the FX thread.
                            File dir = task.get();
                            // A null directory counts as failure: the failure message is shown and
                            // BWFMetaEdit is not offered.
                            if(dir != null) {
                                getMainController().getSettings().setFfmpegTools(dir);
                                lblUpdate.setText(FFMPEG_SUCCESS_MSG);
                                // BWFMetaEdit is offered only after FFmpeg has been saved to the
                                // settings.
                                promptBwfInstall(bwf_metaedit_url);
                            } else {
                                lblUpdate.setText(FFMPEG_FAILURE_MSG);
                            }

                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                    });

                    task.setOnFailed(event -> {
                        progress.progressProperty().unbind();
                        progress.progressProperty().set(1.0);
                        lblUpdate.setText(FFMPEG_FAILURE_MSG);
                    });

                    new Thread(task).start();
                }
            });
        } else {
            // Reached when there is no FFmpeg URL or the tools are already configured, so the
            // chain moves straight on to BWFMetaEdit.
            promptBwfInstall(bwf_metaedit_url);
        }
    }

    private void promptBwfInstall(String url) {
        // This is the last step of the chain and uses the same pattern as the FFmpeg step: it runs
        // only when a URL was given and the configured directory lacks the tool, and a null
        // directory or a failed task shows BWF_FAILURE_MSG.
        if (url != null && !BwfTool.containsTool(getMainController().getSettings().getMetaEditTools())) {
            Platform.runLater(() -> {
                Alert alert = new Alert(AlertType.CONFIRMATION);
                alert.setTitle("BWF MetaEdit");
                alert.setHeaderText("BWFMetaEdit is required to embed BWF metadata in broadcast wave files");
                alert.setContentText("Download, install & configure BWFMetaEdit automatically?");
                alert.initOwner(stage);
                alert.initModality(Modality.APPLICATION_MODAL);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.get() == ButtonType.OK) {
                    Task<File> task = new Task<File>() {

                        protected File installTool() throws Exception {
                            return BwfTool.installFromUrl(url);
                        }

                        @Override
                        protected File call() throws Exception {
                            return installTool();
                        }

                    };
                    progress.progressProperty().bind(task.progressProperty());
                    lblUpdate.setText("Downloading & installing BWFMetaEdit");
                    task.setOnSucceeded( event -> {
                        try {
                            progress.progressProperty().unbind();
                            progress.progressProperty().set(1.0);
                            File dir = task.get();
                            if(dir != null) {
                                getMainController().getSettings().setMetaEditTools(dir);
                                lblUpdate.setText(BWF_SUCCESS_MSG);
                            } else {
                                lblUpdate.setText(BWF_FAILURE_MSG);
                            }

                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                    });

                    task.setOnFailed(event -> {
                        progress.progressProperty().unbind();
                        progress.progressProperty().set(1.0);
                        lblUpdate.setText(BWF_FAILURE_MSG);
                    });

                    new Thread(task).start();
                }
            });
        }
    }

    /**
     * Selecting or leaving the tab triggers nothing; the update check runs only when
     * checkForUpdates is called.
     */
    @Override
    public void onTabSelected() {
	}

    @Override
    public void onTabDeselected() {
	}


}
