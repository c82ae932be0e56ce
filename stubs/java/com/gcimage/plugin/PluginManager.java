// Stand-in for the host program's plug-in manager: the descriptors the host has registered.
package com.gcimage.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {
	public static final File PLUGIN_FOLDER = new File(System.getProperty("plugin.folder", "stubs/plugins"));
	private static final List<PluginDescriptor> DESCRIPTORS = new ArrayList<>();

	/** The registered descriptors; the host registers one by adding it. */
	public static List<PluginDescriptor> getAllDescriptors() throws IOException {
		return DESCRIPTORS;
	}

	/** The loader through which the host loads a tool's class. */
	public static class PluginClassLoader extends ClassLoader {
		public PluginClassLoader(ClassLoader parent) {
			super(parent);
		}
	}
}
