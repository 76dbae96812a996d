package net.sydenia.ui;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import com.sun.javafx.tk.TKClipboard;

/** Test support: the JavaFX thread (headless Monocle, set by the build) and the main window. */
class Fx {

	static {
		// This static block runs once per class load. Platform.startup throws if the platform was
		// already started.
		CountDownLatch started = new CountDownLatch(1);
		// Without this, closing the last window, such as the licence dialog, would shut JavaFX
		// down for the tests after it.
		Platform.setImplicitExit(false);
		Platform.startup(started::countDown);
		try {
			started.await();
		} catch (InterruptedException x) {
			throw new IllegalStateException(x);
		}
	}

	/** Runs the code on the JavaFX thread and hands back its result or its failure. */
	static <T> T call(Callable<T> code) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		// The future carries the result or the exception back to the test thread.
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable x) {
				result.completeExceptionally(x);
			}
		});
		// A JavaFX thread stuck for more than 60 s ends in a TimeoutException.
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Loads Sydenia.fxml, initializes its controller and shows it the way SydeniaApp.start does. */
	static MainController mainWindow(List<String> params) throws Exception {
		return call(() -> {
			FXMLLoader loader = new FXMLLoader(SydeniaApp.class.getResource("Sydenia.fxml"));
			Pane root = loader.load();
			MainController controller = loader.getController();
			Stage stage = new Stage();
			controller.initialize(stage, params);
			stage.setScene(new Scene(root));
			stage.show();
			return controller;
		});
	}

	/** Runs ffmpeg in the folder, to make test media. */
	static void ffmpeg(Path dir, String... args) throws Exception {
		// -y overwrites output left by a previous run. A non-zero exit throws.
		ProcessBuilder builder = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y");
		builder.command().addAll(List.of(args));
		if (builder.directory(dir.toFile()).inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("ffmpeg failed");
	}

	/** A drop of the files on the node, as a file manager's drag delivers it. */
	static DragEvent drop(Node target, File... files) throws Exception {
		// The proxy answers only for DataFormat.FILES. Every other method gets null, which breaks
		// any caller expecting a primitive.
		Object peer = Proxy.newProxyInstance(Fx.class.getClassLoader(), new Class<?>[] { TKClipboard.class },
				(proxy, method, args) -> method.getName().equals("hasContent") ? args[0] == DataFormat.FILES
						: method.getName().equals("getContent") && args[0] == DataFormat.FILES ? List.of(files) : null);
		// createDragboard isn't public, hence reflection.
		Method create = Dragboard.class.getDeclaredMethod("createDragboard", TKClipboard.class);
		create.setAccessible(true);
		Dragboard board = (Dragboard) create.invoke(null, peer);
		return new DragEvent(target, target, DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.COPY, null, target, null);
	}

	/** Waits until the condition holds on the JavaFX thread. */
	static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
		// The condition is checked at least once even when no time is given, then polled every 100
		// ms.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}
}
