/*
 * Writes a refined model's data to a CSV file: a header row of NAME, CLASS and one compound name
 * per feature, then one row per image with its name, class label and each feature's numeric value
 * in header order.
 */
package plugin;

import com.gcimage.compare.StaticImageBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CDataExporter {
	private RefinedCompareMultiImageModel _model;
	
	public CDataExporter(RefinedCompareMultiImageModel model){
		_model = model;
	}
	
	public void exportCSV(File file) throws IOException{
		try(CSVPrinter printer = new CSVPrinter(new FileWriter(file), CSVFormat.DEFAULT)){
			ArrayList<Integer> features = _model.getFeatureList();
			final int fCount = features.size();
			
			// Fixed-size list backed by an array, so only set is used; one record is overwritten
			// and reprinted for every row.
			List<String> rec = Arrays.asList(new String[2 + fCount]);
			rec.set(0, "NAME");
			rec.set(1, "CLASS");
			for(int j = 0; j < fCount; j++){
				rec.set(j + 2, _model.getCompoundName(features.get(j)));
			}
			printer.printRecord(rec);
			
			for(Map.Entry<Integer, StaticImageBase> entry : _model.getImages().entrySet()){
				int id = entry.getKey();
				StaticImageBase img = entry.getValue();
				rec.set(0, img.getName());
				rec.set(1, img.getClassLabel());
				
				for(int j = 0; j < fCount; j++){
					Number value = (Number)_model.getImageValue(id, features.get(j));
					rec.set(j + 2, value.toString());
				}
				
				printer.printRecord(rec);
			}
		}
	}
}
