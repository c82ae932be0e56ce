/*
 * Shows a modal Swing dialog hosting a JavaFX scene. In it the user picks a feature type, a
 * statistic attribute and two class labels, then moves images of those classes between an unused
 * list and a used list. begin blocks until Submit or Cancel hides the dialog. Submit saves the
 * selections to the system preferences, maps the used image names back to model indices and builds
 * a RefinedCompareMultiImageModel; Cancel or closing leaves the result null. The saved preferences
 * restore the combo selections the next time the dialog opens, and Submit is disabled while both
 * class combos show the same label.
 */
package plugin;

import com.gcimage.compare.CompareMultiImageModel;
import com.gcimage.compare.StaticImageBase;
import com.gcimage.res.Preferences;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class RefineModelDialog {
	private static final ResourceBundle RES = ResourceBundle.getBundle("plugin.MessagesBundle");
	//fields
	private HashMap<Integer, StaticImageBase> _refImages;
	private ArrayList<String> _refClasses;
	/**
	 * 1 for blob compounds and 2 for area compounds, the same statistic group numbers used to load
	 * the attribute lists.
	 */
	private int _refFeatureType;
	private String _attributeName;
	/**
	 * Stays null unless Submit runs, which is how begin reports a cancel.
	 */
	RefinedCompareMultiImageModel _rModel;
	CompareMultiImageModel _model;


	ObservableList<String> typeOptions;
	ObservableList<String> attributeBlobOptions;
	ObservableList<String> attributeAreaOptions;
	ObservableList<String> classOptions;
	ObservableList<String> images;
	ObservableList<String> unusedImages;
	JDialog _dialog;
	GridPane gridPane;
	private ListView<String> imageList;
	private ListView<String> unusedImageList;
	Label feature, attribute, class1, class2, usedLabel, unusedLabel;
	Button submit;
	Button select;
	Button deselect;
	Button cancel;
	ComboBox<String> featureTypeCombo;
	ComboBox<String> attributeCombo;
	ComboBox<String> classSelection1;
	ComboBox<String> classSelection2;
	
	/**
	 * Preference keys under which updateUserSettings stores the last selections and initComboBox
	 * reads them back.
	 */
	private String FEATURE_TYPE_KEY = "InvestigatorML-Plugin.plugin.featureType";
	private String ATTRIBUTE_TYPE_KEY = "InvestigatorML-Plugin.plugin.attributeType";
	private String CLASS_1_KEY = "InvestigatorML-Plugin.plugin.class2";
	private String CLASS_2_KEY = "InvestigatorML-Plugin.plugin.class1";


	//create our gui
	public RefinedCompareMultiImageModel begin(JFrame parentFrame, CompareMultiImageModel investigatorModel){
		// Must be set before createComponents, which reads the model's statistics, classes and
		// images.
		_model = investigatorModel;
		
		JFXPanel content = new JFXPanel();
		// Modal, so setVisible(true) below does not return until a button handler hides the
		// dialog.
		_dialog = new JDialog(parentFrame, true);
		_dialog.setContentPane(content);
		
		createComponents();
		Scene scene = new Scene(layoutComponents(), 250, 400, Color.WHITE);
		// Runs after layout so the used list is filled for the initially selected classes and
		// Submit's enabled state matches them.
		validateComponents();
		
		content.setScene(scene);
		_dialog.setSize(600, 600);
		_dialog.setMinimumSize(new Dimension(400, 500));
		_dialog.setLocationRelativeTo(parentFrame);
		_dialog.setVisible(true);
				
		// Null when the dialog was cancelled or closed without Submit.
		return _rModel;
	}

	private void createComponents() {
		gridPane = new GridPane();
		_refImages = new HashMap<>();
		_refClasses = new ArrayList<>();

		typeOptions = FXCollections.observableArrayList("Blob Compounds", "Area Compounds");
		attributeBlobOptions = FXCollections.observableArrayList();
		// Statistic group 1 supplies the blob attributes and group 2 the area attributes.
		for(int i = 0; i < _model.getStatisticsCount(1); i++){
			attributeBlobOptions.add(_model.getStatisticName(1, i));
		}
		
		attributeAreaOptions = FXCollections.observableArrayList();
		for(int i = 0; i < _model.getStatisticsCount(2); i++){
			attributeAreaOptions.add(_model.getStatisticName(2, i));
		}
		
		
		// Distinct labels in first-seen order; both class combos are built on this same list.
		classOptions = FXCollections.observableArrayList();
		for(String s : _model.getImageClasses()){
			if(!classOptions.contains(s)) {
				classOptions.add(s);
			}
		}
		images = FXCollections.observableArrayList();
		unusedImages = FXCollections.observableArrayList();
		imageList = new ListView<>();
		unusedImageList = new ListView<>();
		submit = new Button("Submit");
		select = new Button(">>");
		deselect = new Button("<<");
		cancel = new Button("Cancel");
		featureTypeCombo = new ComboBox<>(typeOptions);
		attributeCombo = new ComboBox<>(attributeBlobOptions);
		classSelection1 = new ComboBox<>(classOptions);
		classSelection2 = new ComboBox<>(classOptions);

		// The feature type is restored first so updateAttributeCombo loads the matching attribute
		// list before the saved attribute is looked up in it.
		initComboBox(featureTypeCombo, FEATURE_TYPE_KEY, 0);
		updateAttributeCombo();
		initComboBox(attributeCombo, ATTRIBUTE_TYPE_KEY, 0);	
		initComboBox(classSelection1, CLASS_1_KEY, 0);
		// Default index 1 gives the second combo a different label from the first when nothing was
		// saved; run requires at least two distinct labels, so index 1 exists.
		initComboBox(classSelection2, CLASS_2_KEY, 1);
		
		_dialog.setTitle(RES.getString("pluginPopupTitle"));
		feature = new Label(RES.getString("featureLabel"));
		attribute = new Label(RES.getString("attributeLabel"));
		class1 = new Label(RES.getString("class1Label"));
		class2 = new Label(RES.getString("class2Label"));
		usedLabel = new Label(RES.getString("usedLabel"));
		unusedLabel = new Label(RES.getString("unusedLabel"));
		
		
		//prep the GUI components
		featureTypeCombo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				updateAttributeCombo();
			}
		});

		classSelection1.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				updateImageList();
			}
		});

		classSelection2.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				updateImageList();
			}
		});

		select.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent e){
				// The selected items are added to the used list before any removal, because the
				// selection view changes as items leave the source list; the indices are copied to
				// an array for the same reason.
				ObservableList<String> currImages =  unusedImageList.getSelectionModel().getSelectedItems();
				Object[] imageIndices = unusedImageList.getSelectionModel().getSelectedIndices().toArray();
				for(int i = 0; i < currImages.size(); i++){
					imageList.getItems().add(currImages.get(i));
				}
				//remove in ascending order, shifting each index by the items already removed
				Arrays.sort(imageIndices);
				// For selected indices 4, 1 and 3, sorting gives 1, 3, 4 and the removals hit
				// positions 1, 2 and 2, where those items sit after each earlier removal.
				int count = 0;
				for(int i = 0; i < imageIndices.length; i++){
					unusedImageList.getItems().remove((int)imageIndices[i] - count);
					count++;
				}
			}
		});

		deselect.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent e){
				ObservableList<String> currImages =  imageList.getSelectionModel().getSelectedItems();
				// Mirror of the select handler, moving items from the used list back to the unused
				// list.
				Object[] imageIndices = imageList.getSelectionModel().getSelectedIndices().toArray();
				for(int i = 0; i < currImages.size(); i++){
					unusedImageList.getItems().add(currImages.get(i));
				}
				//remove in ascending order, shifting each index by the items already removed
				Arrays.sort(imageIndices);
				int count = 0;
				for(int i = 0; i < imageIndices.length; i++){
					imageList.getItems().remove((int)imageIndices[i] - count);
					count++;
				}
			}
		});

		//when we hit the submit button we fill out the refImages map and then generate the refined model
		submit.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent e){
				// Stores the current selections so initComboBox restores them the next time the
				// dialog opens.
				updateUserSettings();
				// Every used name is compared with every model image, so images sharing a name are
				// all included, keyed by their model index.
				for(int i = 0; i < _model.getImageCount(); i++){
					for(int j = 0; j < imageList.getItems().size(); j++){
						StaticImageBase tmpImage = _model.getImageBase(i);
						if(tmpImage.getName().equals(imageList.getItems().get(j))){
							_refImages.put(i, tmpImage); 
						}
					}
				}
				createRefinedModel();
				_dialog.setVisible(false);
			}
		});


		cancel.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				_dialog.setVisible(false);
			}
		});

		
	}
	/**
	 * Selects the stored value if it is one of the combo's items, otherwise defaultIndex; an empty
	 * stored value counts as none. The loop does not stop at a match, so with duplicate items the
	 * last one wins.
	 */
	private void initComboBox(ComboBox<String> combo, String prefKey, int defaultIndex){
		String typeVal = Preferences.getSystemStore().get(prefKey, "");
		boolean match = false;
		if(!typeVal.equals("")){
			for(int i = 0; i < combo.getItems().size(); i++){
				if(combo.getItems().get(i).equals(typeVal)){
					combo.getSelectionModel().select(i);
					match = true;
				}
			}
		}
		if(!match){
			combo.getSelectionModel().select(defaultIndex);
		}
	}
	private GridPane layoutComponents() {

		//set the basic padding and gaps
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(10, 10, 10, 10));

		//set the button size
		select.setMinWidth(50);
		deselect.setMinWidth(50);



		//get the list views ready 
		unusedImageList.setMinWidth(150);
		unusedImageList.setPrefWidth(300);
		unusedImageList.setMaxWidth(350);
		// Multiple selection lets the >> and << handlers move several images at once.
		unusedImageList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		imageList.setMinWidth(150);
		imageList.setPrefWidth(300);
		imageList.setMaxWidth(350);
		imageList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		VBox selected = new VBox(usedLabel, imageList);
		selected.setMinWidth(150);
		selected.setPrefWidth(300);
		selected.setMaxWidth(400);

		VBox unselected = new VBox(unusedLabel, unusedImageList);
		unselected.setMinWidth(150);
		unselected.setPrefWidth(300);
		unselected.setMaxWidth(400);

		//add buttons
		VBox vb = new VBox(select, deselect);
		vb.setSpacing(5);
		vb.setPrefWidth(30);
		vb.setPadding(new Insets(20, 10, 10, 10));

		HBox hb = new HBox(unselected, vb, selected);
		hb.setMinWidth(300);
		hb.setPrefWidth(800);
		hb.setMaxWidth(1000);


		//add to the gridPane and do layout
		gridPane.add(feature, 0, 0);
		gridPane.add(featureTypeCombo, 1, 0); 
		gridPane.add(attribute, 0, 1);
		gridPane.add(attributeCombo, 1, 1);
		gridPane.add(class1, 0, 2);
		gridPane.add(classSelection1, 1, 2);
		gridPane.add(class2, 0, 3);
		gridPane.add(classSelection2, 1, 3);
		gridPane.add(hb, 0, 4, 2, 1);
		gridPane.add(submit, 0, 5);
		gridPane.add(cancel, 1, 5);


		return gridPane;
	}

	private void validateComponents() {
		if(classSelection1.getSelectionModel().getSelectedItem().toString().equals(classSelection2.getSelectionModel().getSelectedItem().toString())){
			submit.setDisable(true);
		}
		else{
			submit.setDisable(false);
		}
		updateImageList();
	}

	/**
	 * Keeps both lists limited to images whose class label is one of the two selected labels
	 * without undoing earlier moves. Images of other classes are removed from either list, and
	 * images of the selected classes that are in neither list are added to the used list.
	 * Switching class 2 from B to C, for example, drops B's images from both lists and adds C's
	 * images to the used side.
	 */
	public void updateImageList() {
		//add the images that match class 1 or class 2 to the image list
		if(unusedImageList.getItems() != null){
			// Rebinds to the list view's current items, which the select and deselect handlers
			// edit in place.
			unusedImages = unusedImageList.getItems();
		}
		for(int i = 0; i < _model.getImageCount(); i++){
			StaticImageBase tmpImage = _model.getImageBase(i);
			//if they have changed the class to something not in the list, remove it
			if(!tmpImage.getClassLabel().equals(classSelection1.getSelectionModel().getSelectedItem().toString()) && !tmpImage.getClassLabel().equals(classSelection2.getSelectionModel().getSelectedItem().toString())){
				if(images.contains(tmpImage.getName())){
					images.remove(tmpImage.getName());
				}
				if(unusedImages.contains(tmpImage.getName())){
					unusedImages.remove(tmpImage.getName());
				}
			}
			//if the image is in one of the classes selected and isnt already in one of the lists, add it to the image list 
			if((tmpImage.getClassLabel().equals(classSelection1.getSelectionModel().getSelectedItem().toString()) || tmpImage.getClassLabel().equals(classSelection2.getSelectionModel().getSelectedItem().toString())) && (!unusedImages.contains(tmpImage.getName())) && (!images.contains(tmpImage.getName()))){
				images.add(tmpImage.getName());
			}
			imageList.setItems(images);
			unusedImageList.setItems(unusedImages);
		}
		if(classSelection1.getSelectionModel().getSelectedItem().toString().equals(classSelection2.getSelectionModel().getSelectedItem().toString())){
			submit.setDisable(true);
		}
		else{
			submit.setDisable(false);
		}
	}

	private void updateAttributeCombo() {
			
		//Select correct options depending on Blob or area compound is chosen
		if(featureTypeCombo.getSelectionModel().getSelectedItem().toString().equals("Blob Compounds")){
			attributeCombo.setItems(attributeBlobOptions);
		} else {
			attributeCombo.setItems(attributeAreaOptions);
		}
		
		initComboBox(attributeCombo, ATTRIBUTE_TYPE_KEY, 0);
	}
	
	/**
	 * Reads the current combo selections into the fields and builds the refined model from the
	 * source model, the images collected on Submit, the feature type number and the attribute
	 * name; the submit handler calls it only after filling _refImages.
	 */
	public void createRefinedModel(){
		//get the class names and save them
		_refClasses.add(classSelection1.getSelectionModel().getSelectedItem().toString());
		_refClasses.add(classSelection2.getSelectionModel().getSelectedItem().toString());
		
		//get the featureType
		if(featureTypeCombo.getSelectionModel().getSelectedItem().toString().equals("Blob Compounds")){
			//Blob Compounds
			_refFeatureType = 1;
		}
		else{
			//Area Compounds
			_refFeatureType = 2;
		}
		
		//get the AttributeName and save it
		_attributeName = attributeCombo.getSelectionModel().getSelectedItem().toString();
		
		//convert our inputs to a model
		_rModel = new RefinedCompareMultiImageModel(_model, _refImages, _refFeatureType, _attributeName);
	}
	/**
	 * Writes the four current selections to the system preference store under the keys
	 * initComboBox reads.
	 */
	private void updateUserSettings(){
		Preferences.getSystemStore().put(FEATURE_TYPE_KEY, featureTypeCombo.getSelectionModel().getSelectedItem().toString());
		Preferences.getSystemStore().put(ATTRIBUTE_TYPE_KEY, attributeCombo.getSelectionModel().getSelectedItem().toString());
		Preferences.getSystemStore().put(CLASS_1_KEY, classSelection1.getSelectionModel().getSelectedItem().toString());
		Preferences.getSystemStore().put(CLASS_2_KEY, classSelection2.getSelectionModel().getSelectedItem().toString());
	}
}
