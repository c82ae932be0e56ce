// Stand-in for the host program's view of an opened analysis.
package com.gcimage.compare;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompareMultiImageUI extends JPanel {
	private final CompareMultiImageModel _model;

	public CompareMultiImageUI(CompareMultiImageModel model) {
		_model = model;
		add(new JLabel(model.getAnalysisFileSrc().getName() + ": " + model.getImageCount() + " images"));
	}

	public CompareMultiImageModel getModel() {
		return _model;
	}
}
