/*
 * Drives the refine dialog on the JavaFX thread through its fields. The feature type sets the
 * attribute list, and the two class choices set which images are used. Select and deselect move
 * images between the lists, and Submit is disabled when both classes are the same. A second dialog
 * then shows that the choices are kept in the preferences, and that cancel yields null.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static plugin.PluginTestSupport.analysis;
import static plugin.PluginTestSupport.fx;
import static plugin.PluginTestSupport.waitForRefineDialog;

import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.res.Preferences;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ListView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RefineModelDialogTest {
	/**
	 * The images are A0, A1, B2 and C3 with labels A, A, B, C, in that index order.
	 */
	private final CompareMultiImageModel model = analysis(new File("Wines.gca"), "A", "A", "B", "C");

	/**
	 * Runs begin on the Swing event thread; the future gets the refined model, or null. It waits
	 * until the dialog shows, so its fields are set before the test uses them.
	 */
	private CompletableFuture<RefinedCompareMultiImageModel> begin(RefineModelDialog dialog) throws InterruptedException {
		CompletableFuture<RefinedCompareMultiImageModel> result = CompletableFuture.supplyAsync(() -> dialog.begin(new JFrame(), model), SwingUtilities::invokeLater);
		waitForRefineDialog();
		return result;
	}

	@SuppressWarnings("unchecked")
	private static ListView<String> list(RefineModelDialog dialog, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = RefineModelDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return (ListView<String>) field.get(dialog);
	}

	@Test
	void refinesTheChoicesAndKeepsThem() throws Exception {
		// Clearing the store makes the first dialog start from defaults and the second see only
		// what this one saved.
		Preferences.getSystemStore().clear();
		RefineModelDialog dialog = new RefineModelDialog();
		CompletableFuture<RefinedCompareMultiImageModel> result = begin(dialog);
		fx(() -> {
			// Blob compounds have Volume and Height in the order they were added; Area Compounds
			// (type 2) has only Percent.
			assertEquals(List.of("Volume", "Height"), dialog.attributeCombo.getItems());
			dialog.featureTypeCombo.getSelectionModel().select("Area Compounds");
			assertEquals(List.of("Percent"), dialog.attributeCombo.getItems());

			ListView<String> used = list(dialog, "imageList");
			ListView<String> unused = list(dialog, "unusedImageList");
			// The default classes are A and B, so their images A0, A1 and B2 are used, and C3 is
			// in neither list.
			assertEquals(List.of("A0", "A1", "B2"), used.getItems());
			dialog.classSelection2.getSelectionModel().select("C");
			assertEquals(List.of("A0", "A1", "C3"), used.getItems());
			used.getSelectionModel().selectIndices(0, 2);
			dialog.deselect.fire();
			assertEquals(List.of("A1"), used.getItems());
			// The unused list holds only deselected images of the chosen classes; B2 left both
			// lists when C replaced B.
			assertEquals(List.of("A0", "C3"), unused.getItems());
			unused.getSelectionModel().selectIndices(0, 1);
			dialog.select.fire();
			// Selected images are appended after A1 in their unused-list order.
			assertEquals(List.of("A1", "A0", "C3"), used.getItems());
			assertEquals(List.of(), unused.getItems());
			used.getSelectionModel().clearAndSelect(0);
			dialog.deselect.fire();
			assertEquals(List.of("A1"), unused.getItems());

			dialog.classSelection2.getSelectionModel().select("A");
			// Choosing A for both classes disables Submit; choosing C enables it again.
			assertTrue(dialog.submit.isDisabled());
			dialog.classSelection2.getSelectionModel().select("C");
			assertFalse(dialog.submit.isDisabled());
			dialog.submit.fire();
			return null;
		});
		RefinedCompareMultiImageModel refined = result.get(10, TimeUnit.SECONDS);
		// Images are keyed by model index: A0 is 0 and C3 is 3, and A1 was deselected.
		assertEquals(Set.of(0, 3), refined.getImages().keySet());
		assertEquals("Acids", refined.getCompoundName(refined.getFeatureList().get(0)));

		RefineModelDialog again = new RefineModelDialog();
		result = begin(again);
		fx(() -> {
			// The new dialog restores the feature type, attribute and both classes saved at
			// submit.
			assertEquals("Area Compounds", again.featureTypeCombo.getValue());
			assertEquals("Percent", again.attributeCombo.getValue());
			assertEquals("A", again.classSelection1.getValue());
			assertEquals("C", again.classSelection2.getValue());
			again.cancel.fire();
			return null;
		});
		// Cancel completes begin with null.
		assertNull(result.get(10, TimeUnit.SECONDS));
	}
}
