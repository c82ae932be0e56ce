// Stand-in for the host program's image of an analysis: its name and class label.
package com.gcimage.compare;

public class StaticImageBase {
	private final String _name;
	private final String _classLabel;

	public StaticImageBase(String name, String classLabel) {
		_name = name;
		_classLabel = classLabel;
	}

	public String getName() {
		return _name;
	}

	public String getClassLabel() {
		return _classLabel;
	}
}
