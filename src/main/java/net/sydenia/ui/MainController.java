/*
 * Builds the main window and owns the state its tab panels share. It reads a version string from a
 * classpath properties file into the window title, loads license data, and loads saved settings
 * from a data file, falling back to defaults, with a shutdown hook that writes them back. It then
 * loads seven FXML panels in a fixed order, adds each as a tab, gives each a back-reference to
 * this controller and initializes it. A selection listener maps tabs back to panels and calls
 * their deselect and select hooks.
 */
package net.sydenia.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javafx.application.HostServices;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import net.sydenia.util.License;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;

/**
 * Controller for Sydenia.fxml
 */
public class MainController {

	/**
	 * Read through the class loader, so the name is taken from the classpath root rather than
	 * relative to this package.
	 */
	public static final String VERSION_FILE = "version.properties";

	public static final String CONVERT_URL = "http://site.example/convert";

	public static final String RECONFORM_URL = "http://site.example/reconform";

	/**
	 * Both the load in initialize and the save in the shutdown hook resolve this name through
	 * SydeniaUtils.dataFile, so the two always touch the same file.
	 */
	public static final String SETTINGS_FILE_NAME = ".sydenia-settings.xml";

	Stage stage;

	String version;

	/**
	 * Stays empty when the version resource is absent, which makes the default version apply.
	 */
	Properties properties = new Properties();

	/**
	 * Shared by reference with every panel through getSettings; after initialize it is never null.
	 */
	SydeniaSettings settings;

	License utils;

	/**
	 * Null until setHostServices runs; SettingsPanel looks it up each time a link is clicked.
	 */
	HostServices hostServices;

	@FXML
	TabPane tabs;

	/**
	 * Root nodes of the loaded panels, kept so panelFor can match a tab's content by identity.
	 */
	Pane welcomePane;

	Pane convertPane;

	Pane extractPane;

	Pane reconformPane;

	Pane comparePane;

	Pane settingsPane;

	Pane helpPane;

	LicenseController welcomePanel;
	ConvertController convertPanel;
	ExtractController extractPanel;
	ReconformController reconformPanel;
	CompareController comparePanel;
	SettingsPanel settingsPanel;
	HelpController helpPanel;

	/**
	 * Expects the FXML-injected tabs pane to be present, so it must run after Sydenia.fxml has
	 * loaded.
	 */
	public void initialize(Stage stage, List<String> params) throws Exception {

		this.stage = stage;

		try (InputStream in = MainController.this.getClass().getClassLoader().getResourceAsStream(VERSION_FILE)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unfiltered ${project.version} placeholder counts as missing, so the title then reads
		// "Sydenia 0.0.0".
		version = properties.getProperty("version", "0.0.0");
		if (version.equals("${project.version}"))
			version = "0.0.0";

		stage.setTitle("Sydenia " + version);

		utils = new License();
		utils.load();

		File fop = SydeniaUtils.dataFile(SETTINGS_FILE_NAME);
		// A missing file and a file that fails to load both leave settings null, so defaults are
		// created below; a load error is only printed.
		if (fop.exists()) {
			try {
				settings = SydeniaSettings.load(fop);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (settings == null) {
			settings = createSettings();
		}

		// Runs on its own thread at JVM exit and saves whatever the settings object holds then; a
		// save error is only printed.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				File fop = SydeniaUtils.dataFile(SETTINGS_FILE_NAME);
				try {
					settings.save(fop);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));

		// Each panel follows the same steps: load, add as a tab, get the controller, set the
		// back-reference, then initialize. The back-reference must come first because
		// SettingsPanel.initialize reads settings through it. Tabs appear in the order they are
		// added.
		FXMLLoader loader = new FXMLLoader(MainController.this.getClass().getResource("About.fxml"));
		welcomePane = loader.load();
		tabs.getTabs().add(new Tab("Welcome", welcomePane));
		welcomePanel = loader.getController();
		welcomePanel.setMainController(this);
		welcomePanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Convert.fxml"));
		convertPane = loader.load();
		tabs.getTabs().add(new Tab("Convert Project", convertPane));
		convertPanel = loader.getController();
		convertPanel.setMainController(this);
		convertPanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Extract.fxml"));
		extractPane = loader.load();
		tabs.getTabs().add(new Tab("Extract Audio", extractPane));
		extractPanel = loader.getController();
		extractPanel.setMainController(this);
		extractPanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Reconform.fxml"));
		reconformPane = loader.load();
		tabs.getTabs().add(new Tab("Reconform Project", reconformPane));
		reconformPanel = loader.getController();
		reconformPanel.setMainController(this);
		reconformPanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Compare.fxml"));
		comparePane = loader.load();
		tabs.getTabs().add(new Tab("Compare", comparePane));
		comparePanel = loader.getController();
		comparePanel.setMainController(this);
		comparePanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Settings.fxml"));
		settingsPane = loader.load();
		settingsPanel = loader.getController();
    	tabs.getTabs().add(new Tab("Settings", settingsPane));
    	settingsPanel.setMainController(this);
		settingsPanel.initialize(stage, params);

		loader = new FXMLLoader(MainController.this.getClass().getResource("Help.fxml"));
		helpPane = loader.load();
		helpPanel = loader.getController();
    	tabs.getTabs().add(new Tab("Help", helpPane));
    	helpPanel.setMainController(this);
		helpPanel.initialize(stage, params);

		// Selection changes notify the panel losing focus before the panel gaining it. The first
		// selection has a null old tab, for which panelFor gives null.
		tabs.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			TabPanel oldPanel = panelFor(oldValue);
			TabPanel newPanel = panelFor(newValue);
			if (oldPanel != null)
				oldPanel.onTabDeselected();
			if (newPanel != null)
				newPanel.onTabSelected();
		});
	}

	/**
	 * Returns null if setHostServices has not been called.
	 */
	public HostServices getHostServices() {
		return hostServices;
	}

	public void setHostServices(HostServices services) {
		this.hostServices = services;
	}

	/**
	 * Maps a tab back to its controller by comparing content nodes by identity. No tab, or a tab
	 * whose content is not one of the stored panes, gives null.
	 */
	private TabPanel panelFor(Tab tab) {
		Node node = tab != null ? tab.getContent() : null;
		if (node == welcomePane)
			return welcomePanel;
		else if (node == convertPane)
			return convertPanel;
		else if (node == extractPane)
			return extractPanel;
		else if (node == reconformPane)
			return reconformPanel;
		else if (node == comparePane)
			return comparePanel;
		else if (node == settingsPane)
			return settingsPanel;
		else if (node == helpPane)
			return helpPanel;
		else
			return null;
	}

	/**
	 * Matches tab labels exactly, such as "Convert Project". No match leaves the selection as it
	 * was; with duplicate labels the last match ends up selected, and each select fires the
	 * selection listener.
	 */
	public void selectTab(String name) {
		List<Tab> list = tabs.getTabs();
		if (list != null) {
			for (Tab tab : list) {
				if (tab.getText().equals(name))
					tabs.getSelectionModel().select(tab);
			}
		}
	}

	public License getUtils() {
		return utils;
	}

	public String getVersion() {
		return version;
	}

	public SydeniaSettings createSettings() {
		return new SydeniaSettings();
	}

	public SydeniaSettings getSettings() {
		return settings;
	}

	/**
	 * Called by SydeniaApp after the stage is shown, so the update check runs with the window
	 * already visible.
	 */
	public void runStartupTasks() {
		// Needs welcomePanel, so it works only after initialize.
		welcomePanel.checkForUpdates();
	}
}
