package plugin;

import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.CompareMultiImageUI;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.control.Button;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Joins the plug-in to the stand-in host as the host does, and reads the windows it shows. */
class PluginTestSupport {
	/**
	 * An analysis with one image a class label, named after its label and index. Of the blob
	 * compounds only Kept has a nonzero number in every image: Zero is 0 in image 0, Blank has none
	 * in image 1 and Text is not a number in image 2. Kept's Volume is 10 + i, its Height 20 + i.
	 */
	static CompareMultiImageModel analysis(File folder, String... classes) {
		CompareMultiImageModel model = new CompareMultiImageModel(folder);
		for (int i = 0; i < classes.length; i++) {
			String image = classes[i] + i;
			for (String statistic : new String[] {"Volume", "Height"}) {
				double base = statistic.equals("Volume") ? 10 : 20;
				model.setImageValue(image, classes[i], 1, "Kept", statistic, base + i);
				// Only image 0 gets 0 here; the other images get a nonzero base.
				model.setImageValue(image, classes[i], 1, "Zero", statistic, i == 0 ? 0.0 : base);
				model.setImageValue(image, classes[i], 1, "Blank", statistic, i == 1 ? null : base);
				model.setImageValue(image, classes[i], 1, "Text", statistic, i == 2 ? "n/a" : base);
			}
			// The area compounds have one compound with one statistic, so picking that type leaves
			// only Percent.
			model.setImageValue(image, classes[i], 2, "Acids", "Percent", 30.0 + i);
		}
		return model;
	}

	static JFrame frame(CompareMultiImageModel model) {
		JFrame frame = new JFrame();
		// The tool finds the analysis through this view; the tests use a frame without it to stand
		// for no analysis.
		frame.getContentPane().add(new CompareMultiImageUI(model));
		return frame;
	}

	/** Starts the tool on the event thread, as the host's Tools menu does. */
	static CompletableFuture<Void> start(JFrame frame) {
		InvestigatorMLApp tool = new InvestigatorMLApp();
		// The future completes only when run returns, which is after any modal dialog it shows is
		// closed.
		return CompletableFuture.runAsync(() -> {
			tool.setParentWindow(frame);
			tool.run();
		}, SwingUtilities::invokeLater);
	}

	static JDialog waitForDialog(Predicate<JDialog> match) throws InterruptedException {
		// Polls up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// isShowing is needed because disposed dialogs are still listed by getWindows.
				if (window.isShowing() && window instanceof JDialog && match.test((JDialog) window)) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	static JDialog waitForRefineDialog() throws InterruptedException {
		// The refine dialog is told apart by its JFXPanel content pane; any other dialog counts as
		// a message dialog.
		return waitForDialog(d -> d.getContentPane() instanceof JFXPanel);
	}

	/** Reads the message of the message dialog shown, and closes it. */
	static Object message() throws InterruptedException {
		JDialog dialog = waitForDialog(d -> !(d.getContentPane() instanceof JFXPanel));
		// A JOptionPane dialog holds the option pane as the first child of its content pane.
		Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
		// Disposing ends the modal wait, so the tool's run can go on.
		dialog.dispose();
		return message;
	}

	static void submitRefineDialog() throws Exception {
		JFXPanel panel = (JFXPanel) waitForRefineDialog().getContentPane();
		// JavaFX nodes may only be used on the FX application thread.
		fx(() -> {
			for (Node node : panel.getScene().getRoot().lookupAll(".button")) {
				if (((Button) node).getText().equals("Submit")) {
					((Button) node).fire();
				}
			}
			return null;
		});
	}

	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// An assertion failing inside call reaches the test as an ExecutionException from get.
		return task.get(10, TimeUnit.SECONDS);
	}
}
