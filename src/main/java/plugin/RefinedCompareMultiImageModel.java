package plugin;

import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.StaticImageBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RefinedCompareMultiImageModel {
	private CompareMultiImageModel _model;
	private HashMap<Integer,StaticImageBase> _images = new HashMap<Integer,StaticImageBase>();
	private int _compoundType;
	private int _attributeIndex;
	private ArrayList<Integer> _refinedCompounds = new ArrayList<Integer>();
	
	public RefinedCompareMultiImageModel(CompareMultiImageModel model, HashMap<Integer,StaticImageBase> images, final int compoundType, final String attributeName) {
		_model = model;
		_images = images;
		_compoundType = compoundType;
		// The attribute index must be resolved before refineCompounds runs, because getImageValue
		// reads _attributeIndex for every lookup.
		_attributeIndex = getAttributeIndexFromName(attributeName);
		
		refineCompounds();
	}
	
	// Keeps only the compounds that have a nonzero numeric value in every image
	private void refineCompounds() {
		_refinedCompounds.clear();
		int compoundCount = _model.getCompoundCount(_compoundType);
		for (int i=0;i<compoundCount;i++) {
			boolean use = true;
			// The loop goes over the keys of _images, so an empty map keeps every compound. The
			// keys themselves serve as the image indices passed to the model.
			for (Map.Entry<Integer, StaticImageBase> entry : _images.entrySet()) {
				Object value = getImageValue(entry.getKey(), i);
				// For example, an Integer 0, a Double 0.0 or a String value each drop the
				// compound; a value of 2.5 in every image keeps it.
				if (value == null || !(value instanceof Number) || ((Number)value).doubleValue() == 0.0) {
					use = false;
					break;
				}
			}
			if (use)
				_refinedCompounds.add(i);
		}
	}
	
	private int getAttributeIndexFromName(String attributeName) {
		int attributeCount = _model.getStatisticsCount(_compoundType);
		// The match ignores case. When no name matches, -1 is returned and later handed unchanged
		// to the model in every getImageValue call.
		for (int i=0;i<attributeCount;i++) {
			if (_model.getStatisticName(_compoundType, i).equalsIgnoreCase(attributeName))
				return i;
		}
		return -1;
	}
	
	public Object getImageValue(int imageIndex, int compoundIndex) {
		return _model.getImageValue(imageIndex, _compoundType, compoundIndex, _attributeIndex);
	}
	
	public String getCompoundName(int index) {
		return _model.getCompoundName(_compoundType, index);
	}
	
	/**
	 * Holds compound indices in ascending order, as built by refineCompounds.
	 */
	public ArrayList<Integer> getFeatureList() {
		return _refinedCompounds;
	}

	public HashMap<Integer,StaticImageBase>  getImages() {
		return _images;
	}

}
