/*
 * Exports a refined analysis of four images labelled A, A, B, B and checks the CSV. Only Kept is
 * written, because Zero, Blank and Text each lack a nonzero number in one image.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.StaticImageBase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CDataExporterTest {
	@Test
	void exportsCompoundsWithANumberInEveryUsedImage(@TempDir File dir) throws Exception {
		CompareMultiImageModel model = PluginTestSupport.analysis(dir, "A", "A", "B", "B");
		HashMap<Integer, StaticImageBase> images = new HashMap<>();
		for (int i = 0; i < model.getImageCount(); i++) {
			images.put(i, model.getImageBase(i));
		}
		File csv = new File(dir, "out.csv");
		new CDataExporter(new RefinedCompareMultiImageModel(model, images, 1, "height")).exportCSV(csv);
		// Rows end in CRLF. The values 20.0 to 23.0 are Kept's Height (20 + i), so "height"
		// selected that statistic among the type 1 compounds.
		assertEquals("NAME,CLASS,Kept\r\nA0,A,20.0\r\nA1,A,21.0\r\nB2,B,22.0\r\nB3,B,23.0\r\n", Files.readString(csv.toPath()));
	}
}
