/*
 * Runs the tool the way the host's Tools menu does. The first test registers a descriptor, starts
 * the tool on the event thread against a frame holding an analysis, and submits the refine dialog.
 * It then polls the log that the launched program writes in the plugin folder. The second test
 * checks the message shown for each case in which the tool cannot go on.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static plugin.PluginTestSupport.analysis;
import static plugin.PluginTestSupport.frame;
import static plugin.PluginTestSupport.message;
import static plugin.PluginTestSupport.start;
import static plugin.PluginTestSupport.submitRefineDialog;

import com.gcimage.plugin.PluginDescriptor;
import com.gcimage.plugin.PluginManager;
import com.gcimage.res.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvestigatorMLAppTest {
	/**
	 * The list is cleared first so that the tool finds only this descriptor; folder names its
	 * subfolder under PluginManager.PLUGIN_FOLDER.
	 */
	private static void register(String folder) throws Exception {
		PluginManager.getAllDescriptors().clear();
		PluginManager.getAllDescriptors().add(new PluginDescriptor(folder, InvestigatorMLApp.class.getName()));
	}

	@Test
	void exportsTheRefinedAnalysisAndLaunchesTheProgram(@TempDir File dir) throws Exception {
		register("InvestigatorML-Plugin");
		// Clearing the store keeps choices saved by another test from changing the refine dialog's
		// defaults.
		Preferences.getSystemStore().clear();
		File log = new File(PluginManager.PLUGIN_FOLDER, "InvestigatorML-Plugin/InvestigatorML.log");
		String csv = "NAME,CLASS,Kept\r\nA0,A,10.0\r\nA1,A,11.0\r\nB2,B,12.0\r\nB3,B,13.0\r\n";
		// "ab" is shorter than the three characters File.createTempFile requires of a prefix, yet
		// the data file's path must still start with it.
		for (String name : new String[] {"Wines", "ab"}) {
			File folder = new File(dir, name + ".gca");
			folder.mkdir();
			// Deleting the log keeps the poll below from reading the previous name's run.
			log.delete();
			CompletableFuture<Void> run = start(frame(analysis(folder, "A", "A", "B", "B")));
			submitRefineDialog();
			run.get(10, TimeUnit.SECONDS);
			String text = "";
			// The launched program writes after run returns. The loop polls up to 100 times, 100
			// ms apart (about 10 s), until the log ends with the expected CSV.
			for (int i = 0; i < 100 && !text.endsWith(csv); i++) {
				Thread.sleep(100);
				text = log.exists() ? Files.readString(log.toPath()) : "";
			}
			// Ends the processes the tool started, so none outlives the test.
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			// The limit of 3 keeps the CSV, whose CRLF rows contain "\n", whole in the third part.
			String[] lines = text.split("\n", 3);
			String tempPrefix = new File(System.getProperty("java.io.tmpdir"), name).getPath();
			// Pattern.quote stops characters in the temp path, such as Windows backslashes, from
			// acting as regex syntax.
			assertTrue(lines[0].matches("data file: " + Pattern.quote(tempPrefix) + ".*\\.csv"), lines[0]);
			assertEquals("analysis folder: " + folder.getAbsolutePath(), lines[1]);
			assertEquals(csv, lines[2]);
		}
	}

	@Test
	void saysWhyItCannotGoOn(@TempDir File dir) throws Exception {
		// With no descriptor registered the tool cannot initialize.
		PluginManager.getAllDescriptors().clear();
		JFrame twoClasses = frame(analysis(new File(dir, "NoProgram.gca"), "A", "B"));
		assertEquals("An error occured while initializeing the pluign.", messageOfRun(twoClasses));
		register("InvestigatorML-Plugin");
		// A bare JFrame has no analysis view in it.
		assertEquals("There is no Analysis open.", messageOfRun(new JFrame()));
		assertEquals("There must be two or more unique class labels.", messageOfRun(frame(analysis(dir, "A", "A"))));

		// "Missing" has no program to launch, so the run fails after submit. The data file must
		// then be gone from the temp folder.
		register("Missing");
		CompletableFuture<Void> run = start(twoClasses);
		submitRefineDialog();
		assertEquals("An error occured while trying to run the Investigator ML program.", message());
		run.get(10, TimeUnit.SECONDS);
		assertArrayEquals(new String[0], new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("NoProgram")));

		// setParentWindow accepts no JDialog.
		assertThrows(IllegalArgumentException.class, () -> new InvestigatorMLApp().setParentWindow(new JDialog()));
	}

	/**
	 * Reads and closes the message dialog first, then waits up to 10 seconds for run to finish.
	 */
	private static Object messageOfRun(JFrame frame) throws Exception {
		CompletableFuture<Void> run = start(frame);
		Object message = message();
		run.get(10, TimeUnit.SECONDS);
		return message;
	}
}
