package net.sydenia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.sydenia.util.SydeniaUtils;

/** The Settings tab: a tool folder dropped on it reaches the settings and survives a restart. */
class SettingsPanelTest {

	@Test
	void droppedToolFolderIsKeptInTheSettingsFile() throws Exception {
		File folder = new File("stubs/bwfmetaedit").getAbsoluteFile();
		MainController main = Fx.mainWindow(List.of());
		SettingsPanel settings = main.settingsPanel;
		// the tool itself is dropped; its folder is what counts
		Fx.call(() -> { settings.txtMetaEditTools.fireEvent(Fx.drop(settings.txtMetaEditTools, new File(folder, "bwfmetaedit"))); return null; });
		assertEquals(folder, main.getSettings().getMetaEditTools());

		// written as the program does on exit, read back as it does at start
		main.getSettings().save(SydeniaUtils.dataFile(MainController.SETTINGS_FILE_NAME));
		MainController restarted = Fx.mainWindow(List.of());
		Fx.call(() -> { restarted.selectTab("Settings"); return null; });
		assertEquals(folder, restarted.getSettings().getMetaEditTools());
		// The restarted tab must show the folder as well as hold it.
		assertEquals(folder.getPath(), Fx.call(() -> restarted.settingsPanel.txtMetaEditTools.getText()));
	}
}
