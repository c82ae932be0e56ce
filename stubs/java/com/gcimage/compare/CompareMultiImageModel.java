// Stand-in for the host program's opened analysis: its images in order and, per compound type
// (1 = blob compounds, 2 = area compounds), the compound and statistic names and their values.
package com.gcimage.compare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompareMultiImageModel {
	private final File _analysisFileSrc;
	private final List<StaticImageBase> _images = new ArrayList<>();
	private final Map<Integer, List<String>> _compoundNames = new HashMap<>();
	private final Map<Integer, List<String>> _statisticNames = new HashMap<>();
	private final Map<List<Integer>, Object> _values = new HashMap<>();

	public CompareMultiImageModel(File analysisFileSrc) {
		_analysisFileSrc = analysisFileSrc;
	}

	/** Sets one value (null for none); an image, compound or statistic seen first here is added. */
	public void setImageValue(String image, String classLabel, int type, String compound, String statistic, Object value) {
		int imageIndex = 0;
		while (imageIndex < _images.size() && !_images.get(imageIndex).getName().equals(image)) {
			imageIndex++;
		}
		if (imageIndex == _images.size()) {
			_images.add(new StaticImageBase(image, classLabel));
		}
		_values.put(List.of(imageIndex, type, indexOf(_compoundNames, type, compound), indexOf(_statisticNames, type, statistic)), value);
	}

	private static int indexOf(Map<Integer, List<String>> names, int type, String name) {
		List<String> list = names.computeIfAbsent(type, t -> new ArrayList<>());
		if (!list.contains(name)) {
			list.add(name);
		}
		return list.indexOf(name);
	}

	public int getImageCount() {
		return _images.size();
	}

	public StaticImageBase getImageBase(int index) {
		return _images.get(index);
	}

	public List<String> getImageClasses() {
		List<String> classes = new ArrayList<>();
		for (StaticImageBase image : _images) {
			classes.add(image.getClassLabel());
		}
		return classes;
	}

	public int getCompoundCount(int type) {
		return _compoundNames.getOrDefault(type, List.of()).size();
	}

	public String getCompoundName(int type, int index) {
		return _compoundNames.get(type).get(index);
	}

	public int getStatisticsCount(int type) {
		return _statisticNames.getOrDefault(type, List.of()).size();
	}

	public String getStatisticName(int type, int index) {
		return _statisticNames.get(type).get(index);
	}

	public Object getImageValue(int imageIndex, int type, int compoundIndex, int statisticIndex) {
		return _values.get(List.of(imageIndex, type, compoundIndex, statisticIndex));
	}

	public File getAnalysisFileSrc() {
		return _analysisFileSrc;
	}
}
