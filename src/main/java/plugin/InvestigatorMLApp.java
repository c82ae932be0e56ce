/*
 * Runs as a host tool that hands a refined analysis to an external Investigator ML program. run
 * looks up its own plugin descriptor, takes the model from the parent frame, requires at least two
 * distinct class labels, and then lets RefineModelDialog narrow the data. CDataExporter writes the
 * refined model to a temporary CSV. That file's path and the analysis folder path go to the
 * program, which is launched from the plugin's folder. The CSV is deleted at once on failure, or
 * at JVM exit once the program has started.
 */
package plugin;

import com.gcimage.common.util.LogUtil;
import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.CompareMultiImageUI;
import com.gcimage.plugin.PluginDescriptor;
import com.gcimage.plugin.PluginManager;
import com.gcimage.toolbox.ToolRunnable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class InvestigatorMLApp implements ToolRunnable {
	/**
	 * Set by setParentWindow, which must be called before run because getParentModel dereferences
	 * it.
	 */
	private JFrame _parentFrame;
	
	@Override
	public void run() {
		PluginDescriptor pluginDesc = getPluginDescriptor();
		if(pluginDesc == null){
			JOptionPane.showMessageDialog(_parentFrame, "An error occured while initializeing the pluign.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		final CompareMultiImageModel model = getParentModel();
		
		if(model == null){
			JOptionPane.showMessageDialog(_parentFrame, "There is no Analysis open.");
			return;
		}else {		
			HashSet<String> classOptions = new HashSet<>();
			for(String s : model.getImageClasses()){
				if(!classOptions.contains(s)) {
					classOptions.add(s);
				}
			}
			if (classOptions.size() < 2) {
				JOptionPane.showMessageDialog(_parentFrame, "There must be two or more unique class labels.");
				return;
			}
		}

		RefineModelDialog dialog = new RefineModelDialog();
		// Blocks until the modal dialog closes; null means the user cancelled or closed it.
		RefinedCompareMultiImageModel refModel = dialog.begin(_parentFrame, model);
		if(refModel == null){
			return;
		}

		File tempFile = null;
		
		File sourceAnalysisFolder = null;
		try{
			// Throws NoSuchMethodException when the model's class has no public
			// getAnalysisFileSrc, leaving the folder null so the default name prefix is used.
			model.getClass().getMethod("getAnalysisFileSrc");
			sourceAnalysisFolder = model.getAnalysisFileSrc();
		}catch (NoSuchMethodException e) 
		{} 
		try {
			CDataExporter exporter = new CDataExporter(refModel);
			String namePrefix = "AnalysisData";
			if(sourceAnalysisFolder != null) {
				namePrefix = sourceAnalysisFolder.getName().replace(".gca", "");
			}
			// File.createTempFile rejects prefixes under three characters, so a short name such as
			// ab from ab.gca becomes ab_AnalysisData.
			if(namePrefix.length() < 3) {
				namePrefix += "_AnalysisData";
			}
			tempFile = File.createTempFile(namePrefix, ".csv");
			exporter.exportCSV(tempFile);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(_parentFrame, "An error occured while exporting the analysis data.");
			LogUtil.log(Level.SEVERE, e);
			tryToDelete(tempFile);
			return;
		}
		
		File parentFolder = new File(PluginManager.PLUGIN_FOLDER, pluginDesc.getParentFolderName());
		final Process p = runInvestigatorML(parentFolder, tempFile, sourceAnalysisFolder);
		// The process runs cmd.exe with start, which can exit as soon as it has launched the
		// program, so only a process that failed to start or ended with an error is reported.
		if(p == null || (!p.isAlive() && p.exitValue() != 0)){
			JOptionPane.showMessageDialog(_parentFrame, "An error occured while trying to run the Investigator ML program.");
			tryToDelete(tempFile);
		}else{
			// The launched program reads the file after run returns, so it is kept until the JVM
			// exits.
			tempFile.deleteOnExit();
		}
	}
	
	/**
	 * Starts the jar with java when it exists in the plugin folder, otherwise the exe, through
	 * cmd.exe start with a window title. An empty string is passed when the analysis folder is
	 * absent or not a directory, keeping the argument position fixed. Returns null if starting
	 * fails.
	 */
	private static Process runInvestigatorML(File parentFolder, File dataFile, File sourceAnalysisFolder){
		File jarFile = new File(parentFolder, "InvestigatorML.jar");
		File exeFile = new File(parentFolder, "InvestigatorML.exe");
		String sourceAnalysisFolderName = "";
		if(sourceAnalysisFolder != null && sourceAnalysisFolder.isDirectory()) {
			sourceAnalysisFolderName = sourceAnalysisFolder.getAbsolutePath();
		}
		
		String[] cmds = null;
		if(jarFile.exists()){
			cmds = new String[] { "cmd.exe", "/c", "start", "Investigator ML", "java", "-jar", jarFile.getAbsolutePath(), dataFile.getAbsolutePath(), sourceAnalysisFolderName };
		}else{
			cmds = new String[] { "cmd.exe", "/c", "start", "Investigator ML", exeFile.getAbsolutePath(), dataFile.getAbsolutePath(),sourceAnalysisFolderName };
		}
		
		Process p;
		try{
			ProcessBuilder pb = new ProcessBuilder(cmds);
			pb.directory(parentFolder);
			p = pb.start();
		}catch(IOException e){
			LogUtil.log(Level.SEVERE, e);
			p = null;
		}
		return p;
	}
	
	/**
	 * Finds the descriptor whose specification parameter equals this class's fully qualified name;
	 * null when none matches or the descriptors cannot be read.
	 */
	private PluginDescriptor getPluginDescriptor(){
		PluginDescriptor pluginDesc = null;
		try {
			List<PluginDescriptor> descriptors = PluginManager.getAllDescriptors();
			for(PluginDescriptor plug : descriptors){
				if(getClass().getName().equals(plug.getSpecificationParameter())){
					pluginDesc = plug;
					break;
				}
			}
		} catch (IOException e) {
			LogUtil.log(Level.SEVERE, e);
			pluginDesc = null;
		}
		return pluginDesc;
	}
	
	/**
	 * Best-effort removal: the result of delete and any exception are ignored.
	 */
	private void tryToDelete(File file){
		try{
			if(file != null && file.exists()){
				file.delete();
			}
		}catch(Exception e){}
	}

	@Override
	public void setParentWindow(Window window) {
		if(window instanceof JFrame){
			_parentFrame = (JFrame)window;
		}else{
			throw new IllegalArgumentException("Argument must be a JFrame.");
		}
	}

	@Override
	public void dispose() {
		_parentFrame = null;
	}

	@Override
	public boolean requestClose(PluginManager.PluginClassLoader classLoader) {
		dispose();//just to make sure 
		return ToolRunnable.super.requestClose(classLoader);
	}
	
	/**
	 * Returns the host's model only when the content pane holds exactly one component and it is a
	 * CompareMultiImageUI; otherwise null, which run reports as no open analysis.
	 */
	private CompareMultiImageModel getParentModel(){
		Container contentPane = _parentFrame.getContentPane();
		if(contentPane.getComponentCount() == 1){
			Component contentPaneComponent = contentPane.getComponent(0);
			if(contentPaneComponent instanceof CompareMultiImageUI){
				CompareMultiImageUI parentUI = (CompareMultiImageUI)contentPaneComponent;
				return parentUI.getModel();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
}
