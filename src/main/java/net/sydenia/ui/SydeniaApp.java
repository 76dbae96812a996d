/*
 * JavaFX entry point. main migrates settings files and then launches the application. start loads
 * Sydenia.fxml, gives MainController the host services and raw parameters, initializes it, then
 * builds the scene with its stylesheet and icon, shows the window and runs the startup tasks.
 */
package net.sydenia.ui;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import net.sydenia.util.SydeniaUtils;

public class SydeniaApp extends Application {

	@Override
	public void start(Stage stage) throws Exception {

		FXMLLoader loader = new FXMLLoader(SydeniaApp.this.getClass().getResource("Sydenia.fxml"));

		Pane root = loader.load();

		MainController controller = loader.getController();
		// Set before initialize, so host services are in place before any panel is set up.
		controller.setHostServices(getHostServices());
		controller.initialize(stage, getParameters().getRaw());
		Scene scene = new Scene(root);
		
		String css = SydeniaApp.this.getClass().getResource("Sydenia.css").toExternalForm();
		scene.getStylesheets().add(css);
		stage.setScene(scene);
		stage.getIcons().add(new Image(SydeniaApp.class.getResourceAsStream("sydenia-logo-64x64-rounded.png")));
		stage.show();
		// Runs after show, so the window is already visible.
		controller.runStartupTasks();
	}

	public static void main(String[] args) {
		
		// Runs before launch, so it finishes before MainController reads the settings file.
		SydeniaUtils.migrateSettingsFiles();
		launch(args);
	}
}
