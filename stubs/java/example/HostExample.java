// Example host: does the host program's part of opening an analysis and starting the tool.
package example;

import com.gcimage.common.util.LogUtil;
import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.CompareMultiImageUI;
import com.gcimage.plugin.PluginDescriptor;
import com.gcimage.plugin.PluginManager;
import com.gcimage.toolbox.ToolRunnable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class HostExample {
	/** Takes an optional analysis folder, such as stubs/Wines.gca, that holds analysis.csv. */
	public static void main(String[] args) throws IOException {
		PluginDescriptor descriptor = new PluginDescriptor("InvestigatorML-Plugin", "plugin.InvestigatorMLApp");
		PluginManager.getAllDescriptors().add(descriptor);

		JFrame frame = new JFrame("Host example");
		if (args.length > 0) {
			frame.getContentPane().add(new CompareMultiImageUI(openAnalysis(new File(args[0]))));
		}
		JMenuItem item = new JMenuItem("Investigator ML");
		item.addActionListener(e -> {
			try {
				PluginManager.PluginClassLoader loader = new PluginManager.PluginClassLoader(HostExample.class.getClassLoader());
				ToolRunnable tool = (ToolRunnable) loader.loadClass(descriptor.getSpecificationParameter()).getDeclaredConstructor().newInstance();
				tool.setParentWindow(frame);
				tool.run();
				tool.requestClose(loader);
			} catch (ReflectiveOperationException ex) {
				LogUtil.log(Level.SEVERE, ex);
			}
		});
		JMenu tools = new JMenu("Tools");
		tools.add(item);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(tools);
		frame.setJMenuBar(menuBar);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 300);
		frame.setVisible(true);
	}

	/** Reads analysis.csv: image,class,type,compound,statistic,value; a blank value is none. */
	private static CompareMultiImageModel openAnalysis(File folder) throws IOException {
		CompareMultiImageModel model = new CompareMultiImageModel(folder);
		try (Reader in = new FileReader(new File(folder, "analysis.csv"))) {
			for (CSVRecord r : CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(in)) {
				String value = r.get("value");
				model.setImageValue(r.get("image"), r.get("class"), Integer.parseInt(r.get("type")), r.get("compound"), r.get("statistic"), value.isEmpty() ? null : Double.valueOf(value));
			}
		}
		return model;
	}
}
