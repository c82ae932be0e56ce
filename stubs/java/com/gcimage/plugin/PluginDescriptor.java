// Stand-in for the host program's plug-in descriptor.
package com.gcimage.plugin;

public class PluginDescriptor {
	private final String _parentFolderName;
	private final String _specificationParameter;

	public PluginDescriptor(String parentFolderName, String specificationParameter) {
		_parentFolderName = parentFolderName;
		_specificationParameter = specificationParameter;
	}

	/** The plug-in's folder under PluginManager.PLUGIN_FOLDER. */
	public String getParentFolderName() {
		return _parentFolderName;
	}

	/** The class name of the plug-in's tool. */
	public String getSpecificationParameter() {
		return _specificationParameter;
	}
}
