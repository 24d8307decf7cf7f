/*
 * Lets the user pick a VRML file, parses it, copies its Fog, NavigationInfo and Viewpoint settings
 * into editable values, and turns the other scene fields into input and output ports. dropped
 * chooses the file and calls loadScene, which registers dependencies, reads the bound nodes,
 * replaces them with fresh ones, then walks the scene with collectFields and hands the result to
 * createPorts. createGUI builds Swing controls seeded from the plain value fields, okPressed
 * copies the controls back, and destroyGUI drops them while the values stay. writeExternal and
 * readExternal store the values in one fixed order, and writeData emits a narrower float and int
 * form.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileSystemView;

/**
 * Each setting is held twice: a Swing control that exists only between createGUI and destroyGUI,
 * and a plain value field that outlives the GUI and is the only thing serialized.
 */
public class b1000_VrmlScene extends PrimaryGUI implements Externalizable, ActionListener {
	static final long serialVersionUID = 9034424317701859081L;
    /**
     * Name returned by createFileDep for the chosen file, not the path the user picked; it stays
     * empty until dropped succeeds and is written first by both writeExternal and writeData.
     */
    private String fileName = "";

	private JCheckBox headlightBox;
	private boolean headlight;
	private NumberTextField speedField;
	private double speed;
	private JComboBox typeBox;
	/**
	 * 0 for FLY and 1 for EXAMINE, matching the item order of typeBox.
	 */
	private int typeIndex;
	private NumberTextField frontClipField;
	private double frontClip;
	private NumberTextField backClipField;
	private double backClip;
	
	private NumberTextField creaseAngleField;
	private double creaseAngle;
	private JComboBox renderMethodBox;
	/**
	 * Index into the four renderMethodBox items, 0 to 3; writeData packs it shifted left by one
	 * bit.
	 */
	private int renderMethod;
	private JCheckBox perspectiveBox;
	private boolean perspective;
	private JCheckBox dynamicNormalsBox;
	private boolean dynamicNormals;
	private JRadioButton neverButton, alwaysButton, automaticButton;
	/**
	 * 0 means Never, 1 Always and 2 Automatic, matching the three radio buttons.
	 */
	private int antiAliasing;
	
	private NumberTextField fieldOfViewField;
	private double fieldOfView;
	private NumberTextField orientationXField;
	private double orientationX;
	private NumberTextField orientationYField;
	private double orientationY;
	private NumberTextField orientationZField;
	private double orientationZ;
	private NumberTextField orientationAngleField;
	private double orientationAngle;
	private NumberTextField positionXField;
	private double positionX;
	private NumberTextField positionYField;
	private double positionY;
	private NumberTextField positionZField;
	private double positionZ;

	private JCheckBox fogBox;
	private boolean fog;
	private JButton fogColorButton;
	private JLabel fogColorLabel;
	/**
	 * Changed only by a loaded scene, by readExternal, or by okPressed reading the colour button's
	 * background.
	 */
	private Color fogColor = Color.white;
	private NumberTextField visibilityRangeField;
	private JLabel visibilityRangeLabel;
	private double visibilityRange;
	
	private JPanel rootPanel;

    /**
     * The VRML file chosen in dropped; collectFields resolves texture paths against its parent
     * folder, so it must be set before loadScene runs.
     */
    private File file;
    /**
     * Passed to every createFileDep call and then incremented, so each dependency this object
     * registers gets its own number; it starts at 1 and is not serialized.
     */
    private int fileCounter = 1;

	/**
	 * Port type for each VRML field type, -1 where no port is created
	 */
	private int portTypes[] = {
		11, 12, 10, -1,
		1001, 19, 14,
		10, 10, 13,
		18, -1, -1, -1,
		-1, -1, -1, -1, 
		-1, -1, -1, -1, 
		-1};

	/**
	 * Builds five titled panels: navigation, with a nested visibility limit panel, anti aliasing
	 * and fog in the left column, and viewpoint and engine in the right. Every control is seeded
	 * from its value field, so call this after loadScene or readExternal to show those values.
	 */
	public JComponent createGUI() {
        rootPanel = new JPanel();

		JPanel navPanel = new JPanel();
   		navPanel.setBorder(new TitledBorder(new EtchedBorder(), "Navigation Info"));
   		GridBagLayout gridbag1 = new GridBagLayout();
   		GridBagConstraints c1 = new GridBagConstraints();
   		navPanel.setLayout(gridbag1);
		c1.weightx = 1.0;
		c1.weighty = 0.00001;
		c1.insets = new Insets(3, 5, 3, 5);

		headlightBox = new JCheckBox("Enable Headlight", headlight);
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 2;
		c1.anchor = GridBagConstraints.EAST;
		navPanel.add(headlightBox, c1);
		
		JLabel speedLabel = new JLabel("Speed: ");
		c1.anchor = GridBagConstraints.EAST;
		c1.gridx = 0;
		c1.gridy = 1;
		c1.gridwidth = 1;
		navPanel.add(speedLabel, c1);
		
		speedField = new NumberTextField(10);
		// Numbers are shown through double-to-string concatenation, so a speed of 1 appears as
		// "1.0".
		speedField.setText(""+speed);
		c1.gridx = 1;
		c1.gridy = 1;
		c1.anchor = GridBagConstraints.EAST;
		navPanel.add(speedField, c1);
		
		JLabel typeLabel = new JLabel("Type: ");
		c1.gridx = 0;
		c1.gridy = 2;
		c1.fill = GridBagConstraints.NONE;;
		c1.gridwidth = 1;
		navPanel.add(typeLabel, c1);
				
		typeBox = new JComboBox();
		typeBox.addItem("FLY");
		typeBox.addItem("EXAMINE");
		// typeIndex must be 0 or 1; JComboBox rejects any other index with an
		// IllegalArgumentException.
		typeBox.setSelectedIndex(typeIndex);
		c1.gridx = 1;
		c1.gridy = 2;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.anchor = GridBagConstraints.WEST;
		navPanel.add(typeBox, c1);
		
		// Holds the front and back clip fields and is placed in row 3 of navPanel, spanning both
		// columns.
		JPanel vislimitPanel = new JPanel();
		vislimitPanel.setBorder(new TitledBorder(new EtchedBorder(), "Visibility Limit"));
		vislimitPanel.setLayout(new GridBagLayout());
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c1.gridy = 0;
		vislimitPanel.add(new JLabel("Front Clip: "), c6);
		c6.gridx = 1;
		frontClipField = new NumberTextField(10);
		frontClipField.setText(""+frontClip);
		vislimitPanel.add(frontClipField, c6);
		c6.gridx = 0;
		c1.gridy = 1;
		vislimitPanel.add(new JLabel("Back Clip: "), c6);
		c6.gridx = 1;
		backClipField = new NumberTextField(10);
		backClipField.setText(""+backClip);
		vislimitPanel.add(backClipField, c6);
		
		c1.gridx = 0;
		c1.gridy = 3;
		c1.gridwidth = 2;
		c1.anchor = GridBagConstraints.EAST;
		c1.fill = GridBagConstraints.HORIZONTAL;
		navPanel.add(vislimitPanel, c1);

		JPanel enginePanel = new JPanel();
		enginePanel.setBorder(new TitledBorder(new EtchedBorder(), "Engine Parameters"));
		enginePanel.setLayout(new GridBagLayout());
		GridBagConstraints cei = new GridBagConstraints();
		cei.anchor = GridBagConstraints.EAST;

		JLabel creaseAngleLabel = new JLabel("Default Crease Angle: ");
		cei.gridx = 0;
		cei.gridy = 0;
		cei.anchor = GridBagConstraints.EAST;
		cei.fill = GridBagConstraints.NONE;
		cei.gridwidth = 1;
		enginePanel.add(creaseAngleLabel, cei);
				
		cei.gridx = 1;
		cei.fill = GridBagConstraints.HORIZONTAL;
		creaseAngleField = new NumberTextField(10);
		creaseAngleField.setText(""+creaseAngle);
		enginePanel.add(creaseAngleField, cei);
		
		JLabel renderMethodLabel = new JLabel("Render Method: ");
		cei.gridx = 0;
		cei.gridy = 1;
		cei.fill = GridBagConstraints.NONE;
		cei.anchor = GridBagConstraints.EAST;
		cei.gridwidth = 1;
		enginePanel.add(renderMethodLabel, cei);
				
		renderMethodBox = new JComboBox();
		renderMethodBox.addItem("No Lighting");
		renderMethodBox.addItem("Per Polygon");
		renderMethodBox.addItem("Gouraud");
		renderMethodBox.addItem("Phong");
		// renderMethod must be 0 to 3 for the same reason as typeIndex.
		renderMethodBox.setSelectedIndex(renderMethod);
		cei.gridx = 1;
		cei.gridy = 1;
		cei.fill = GridBagConstraints.HORIZONTAL;
		enginePanel.add(renderMethodBox, cei);
		
		perspectiveBox = new JCheckBox("Perspective Correct Texture Mapping", perspective);
		cei.gridx = 0;
		cei.gridy = 2;
		cei.gridwidth = 2;
		cei.anchor = GridBagConstraints.EAST;
		enginePanel.add(perspectiveBox, cei);
		
		dynamicNormalsBox = new JCheckBox("Dynamic Normals", dynamicNormals);
		cei.gridx = 0;
		cei.gridy = 3;
		cei.gridwidth = 2;
		cei.anchor = GridBagConstraints.EAST;
		enginePanel.add(dynamicNormalsBox, cei);
		
		JPanel aaPanel = new JPanel();
		aaPanel.setBorder(new TitledBorder(new EtchedBorder(), "Anti aliasing"));
		aaPanel.setLayout(new GridBagLayout());
		GridBagConstraints aac = new GridBagConstraints();
		aac.fill = GridBagConstraints.HORIZONTAL;
		neverButton = new JRadioButton("Never");
		alwaysButton = new JRadioButton("Always");
		automaticButton = new JRadioButton("Automatic");
		// The ButtonGroup keeps at most one button selected; with antiAliasing outside 0 to 2 none
		// is selected, and okPressed then leaves antiAliasing unchanged.
		neverButton.setSelected(antiAliasing == 0);
		alwaysButton.setSelected(antiAliasing == 1);
		automaticButton.setSelected(antiAliasing == 2);
		ButtonGroup group = new ButtonGroup();
		group.add(neverButton);
		group.add(alwaysButton);
		group.add(automaticButton);
		aac.gridx = 0;
		aaPanel.add(neverButton,aac);
		aac.gridx = 1;
		aaPanel.add(alwaysButton,aac);
		aac.gridx = 2;
		aaPanel.add(automaticButton,aac);

		JPanel fogPanel = new JPanel();
		fogPanel.setBorder(new TitledBorder(new EtchedBorder(), "Fog"));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints fpc = new GridBagConstraints();
		fogPanel.setLayout(gbl);
		fpc.weightx = 1.0;
		fpc.weighty = 1;
		fpc.insets = new Insets(3, 5, 3, 5);

		fogBox = new JCheckBox("Enable Fog", fog);
		fogBox.setActionCommand("enablefog");
		// Ticking the box sends "enablefog" to actionPerformed, which greys or enables the other
		// fog controls.
		fogBox.addActionListener(this);
		fpc.gridx = 0;
		fpc.gridy = 0;
		fpc.gridwidth = 2;
		fpc.anchor = GridBagConstraints.EAST;
		fogPanel.add(fogBox, fpc);

		fogColorLabel = new JLabel("Color: ");
		fpc.gridx = 0;
		fpc.gridy = 1;
		fpc.gridwidth = 1;
		fpc.anchor = GridBagConstraints.EAST;
		fogPanel.add(fogColorLabel, fpc);
		
		fogColorButton = new JButton();
		fogColorButton.setBackground(fogColor);
		// The button's background is the stored colour choice itself; okPressed reads it back as
		// fogColor.
		fogColorButton.addActionListener(this);
		fogColorButton.setActionCommand("fogcolor");
		fpc.gridx = 1;
		fpc.gridy = 1;
		fpc.gridwidth = 1;
		fpc.fill = GridBagConstraints.BOTH;
		fogPanel.add(fogColorButton, fpc);

		visibilityRangeLabel = new JLabel("Visibility Range: ");
		fpc.gridx = 0;
		fpc.gridy = 2;
		fpc.fill = GridBagConstraints.NONE;
		fpc.gridwidth = 1;
		fogPanel.add(visibilityRangeLabel, fpc);
		
		visibilityRangeField = new NumberTextField(10);
		visibilityRangeField.setText(""+visibilityRange);
		fpc.gridx = 1;
		fpc.gridy = 2;
		fpc.anchor = GridBagConstraints.EAST;
		fpc.fill = GridBagConstraints.NONE;
		fogPanel.add(visibilityRangeField, fpc);
	
		// Must come after all four fog controls exist, because setFogControlsEnabled dereferences
		// each of them; with fog false they start greyed out.
		setFogControlsEnabled(fog);

		JPanel vpPanel = new JPanel();
   		vpPanel.setBorder(new TitledBorder(new EtchedBorder(), "Viewpoint"));
		GridBagLayout gridbag3 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		vpPanel.setLayout(gridbag3);
		c3.weightx = 1.0;
		c3.weighty = 1.0;
		c3.insets = new Insets(3, 5, 3, 5);

		JLabel fovLabel = new JLabel("Field of View: ");
		c3.gridx = 0;
		c3.gridy = 0;
		c3.gridwidth = 1;
		c3.anchor = GridBagConstraints.EAST;
		vpPanel.add(fovLabel, c3);
		
		fieldOfViewField = new NumberTextField(12);
		fieldOfViewField.setText(""+fieldOfView);
		c3.gridx = 1;
		c3.gridy = 0;
		c3.anchor = GridBagConstraints.EAST;
		c3.fill = GridBagConstraints.NONE;
		vpPanel.add(fieldOfViewField, c3);
		
		// The larger top inset separates the orientation group; the position group gets the same
		// inset below.
		c3.insets = new Insets(15, 5, 3, 5);
		JLabel oxLabel = new JLabel("Orientation X: ");
		c3.gridx = 0;
		c3.gridy = 1;
		c3.gridwidth = 1;
		vpPanel.add(oxLabel, c3);
		
		orientationXField = new NumberTextField(12);
		orientationXField.setText(""+orientationX);
		c3.gridx = 1;
		c3.gridy = 1;
		vpPanel.add(orientationXField, c3);
		
		c3.insets = new Insets(3, 5, 3, 5);
		JLabel oyLabel = new JLabel("Orientation Y: ");
		c3.gridx = 0;
		c3.gridy = 2;
		c3.gridwidth = 1;
		vpPanel.add(oyLabel, c3);
		
		orientationYField = new NumberTextField(12);
		orientationYField.setText(""+orientationY);
		c3.gridx = 1;
		c3.gridy = 2;
		vpPanel.add(orientationYField, c3);
		
		JLabel ozLabel = new JLabel("Orientation Z: ");
		c3.gridx = 0;
		c3.gridy = 3;
		c3.gridwidth = 1;
		vpPanel.add(ozLabel, c3);
		
		orientationZField = new NumberTextField(12);
		orientationZField.setText(""+orientationZ);
		c3.gridx = 1;
		c3.gridy = 3;
		vpPanel.add(orientationZField, c3);
		
		JLabel oaLabel = new JLabel("Orientation a: ");
		c3.gridx = 0;
		c3.gridy = 4;
		c3.gridwidth = 1;
		vpPanel.add(oaLabel, c3);
		
		orientationAngleField = new NumberTextField(12);
		orientationAngleField.setText(""+orientationAngle);
		c3.gridx = 1;
		c3.gridy = 4;
		vpPanel.add(orientationAngleField, c3);
		
		c3.insets = new Insets(15, 5, 3, 5);
		JLabel pxLabel = new JLabel("Position X: ");
		c3.gridx = 0;
		c3.gridy = 5;
		c3.gridwidth = 1;
		vpPanel.add(pxLabel, c3);
		
		positionXField = new NumberTextField(12);
		positionXField.setText(""+positionX);
		c3.gridx = 1;
		c3.gridy = 5;
		vpPanel.add(positionXField, c3);
		
		c3.insets = new Insets(3, 5, 3, 5);
		JLabel pyLabel = new JLabel("Position Y: ");
		c3.gridx = 0;
		c3.gridy = 6;
		c3.gridwidth = 1;
		vpPanel.add(pyLabel, c3);
		
		positionYField = new NumberTextField(12);
		positionYField.setText(""+positionY);
		c3.gridx = 1;
		c3.gridy = 6;
		vpPanel.add(positionYField, c3);
		
		JLabel pzLabel = new JLabel("Position Z: ");
		c3.gridx = 0;
		c3.gridy = 7;
		c3.gridwidth = 1;
		vpPanel.add(pzLabel, c3);
		
		positionZField = new NumberTextField(12);
		positionZField.setText(""+positionZ);
		c3.gridx = 1;
		c3.gridy = 7;
		vpPanel.add(positionZField, c3);
	
		GridBagLayout gridbag = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(3, 5, 3, 5);
		c.fill = GridBagConstraints.BOTH;
	
    	rootPanel.setLayout(gridbag);

		c.gridx = 0;
		c.gridy = 0;
		rootPanel.add(navPanel, c);

		c.gridx = 0;
		c.gridy = 1;
		rootPanel.add(aaPanel, c);

		c.gridx = 0;
		c.gridy = 2;
		rootPanel.add(fogPanel, c);


		// gridheight is not reset afterwards, so both the viewpoint panel and the engine panel at
		// row 2 span two rows.
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 2;
		rootPanel.add(vpPanel, c);

		c.gridx = 1;
		c.gridy = 2;
		rootPanel.add(enginePanel, c);
		
   	    return rootPanel;
	}
	
	/**
	 * Removes the children and clears every control reference, but leaves the value fields, so a
	 * later createGUI rebuilds from them. okPressed and actionPerformed need the controls, so they
	 * must not run after this until createGUI is called again.
	 */
	public void destroyGUI() {
		rootPanel.removeAll();
		headlightBox = null;
		speedField = null;
		typeBox = null;
		frontClipField = null;
		backClipField = null;
		fieldOfViewField = null;
		orientationXField = null;
		orientationYField = null;
		orientationZField = null;
		orientationAngleField = null;
		positionXField = null;
		positionYField = null;
		positionZField = null;
		fogBox = null;
		fogColorButton = null;
		fogColorLabel = null;
		visibilityRangeField = null;
		visibilityRangeLabel = null;
		rootPanel = null;
		creaseAngleField = null;
		renderMethodBox = null;
		perspectiveBox = null;
		dynamicNormalsBox = null;
		neverButton = null;
		alwaysButton = null;
		automaticButton = null;		
	}
	

    /**
     * Affects only the colour and visibility range controls; the Enable Fog box itself stays
     * enabled.
     */
    private void setFogControlsEnabled(boolean enable) {
    	fogColorLabel.setEnabled(enable);
    	fogColorButton.setEnabled(enable);
    	visibilityRangeLabel.setEnabled(enable);
    	visibilityRangeField.setEnabled(enable);
    }
    
    
	/**
	 * Opens a chooser in the "vrml" folder, or in the folder in Preferences.dirs slot 8 when that
	 * slot holds an existing File. file is cleared first, so a cancel leaves it null and returns
	 * false. On approval the parent folder goes back into slot 8, the file is registered as the
	 * main dependency, and the scene is loaded by the name createFileDep returns; a scene that
	 * fails to load returns false.
	 */
	public boolean dropped() {
        JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
		chooser.setCurrentDirectory(new File("vrml"));
		
		if (Preferences.dirs.elementAt(8)!=null) {
			File f = (File)Preferences.dirs.elementAt(8);
			if (f.exists())
				chooser.setCurrentDirectory(f);
		}
		
        // Accepts the .wrl, .wrl.gz and .wrz extensions.
        MyFileFilter filter = new MyFileFilter("wrl", "VRML File");
        filter.addExtension("wrl.gz");
        filter.addExtension("wrz");
        chooser.setFileFilter(filter);
		
		file = null;
		if (chooser.showOpenDialog(WF.mainFrame) == JFileChooser.APPROVE_OPTION) {			
			file = chooser.getSelectedFile();
			Preferences.dirs.setElementAt(file.getParentFile(), 8);
			fileName = createFileDep(file,fileCounter++,true).getName();
			return loadScene(fileName);
		} else {
			return false;
		}
	}


	/**
	 * Registers nine fixed paths under wobs as dependencies, then parses fileName against a
	 * tmpfiles base URL. Scene fields 1, 2 and 3 are read as the Fog, NavigationInfo and Viewpoint
	 * nodes. Any exception is printed and answers false, so dropped drops the element.
	 */
	private boolean loadScene(String fileName) {

		try {
			createFileDep(new File("wobs" + File.separator + "wob10" + File.separator
				+ "bob10.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob11" + File.separator
				+ "bob11.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob12" + File.separator
				+ "bob12.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob13" + File.separator
				+ "bob13.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob14" + File.separator
				+ "bob14.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob18" + File.separator
				+ "Vector3Value.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob19" + File.separator
				+ "Vector4Value.class"), fileCounter++, false);
			createFileDep(new File("wobs" + File.separator + "wob1001" + File.separator
				+ "bob1001.class"), fileCounter++, false);	
			createFileDep(new File("wobs" + File.separator + "wob1000" + File.separator
				+ "o3di.txt"), fileCounter++, false);	
			
			VRMLParser parser = new VRMLParser(new File("tmpfiles" + File.separator).toURL());
	
			BaseNode scene = parser.loadScene(fileName);
	
			// Fog starts disabled even though its colour and range come from the file, so the user
			// must tick Enable Fog.
			fog = false;
			fogColor = new Color( scene.fields[1].getNode().getField("color").getInt() );
			visibilityRange = scene.fields[1].getNode().getField("visibilityRange").getFloat();

			headlight = scene.fields[2].getNode().getField("headlight").getBoolean();
			speed = scene.fields[2].getNode().getField("speed").getFloat();
			// Only the exact string "EXAMINE" gives 1; any other navigation type falls back to 0,
			// FLY.
			typeIndex = scene.fields[2].getNode().getField("type").getString().equals("EXAMINE") ? 1 : 0;
			// The front clip is fixed at 0.05 rather than read from the file.
			frontClip = 0.05;
			backClip = scene.fields[2].getNode().getField("visibilityLimit").getFloat();
			
			fieldOfView = scene.fields[3].getNode().getField("fieldOfView").getFloat();
			// Orientation is four floats: axis x, y, z and then the angle. Position is three. A
			// value that is not a float array throws ClassCastException, which the catch below
			// swallows.
			float[] orientation = (float[])scene.fields[3].getNode().getField("orientation").getValue();
			orientationX = orientation[0];
			orientationY = orientation[1];
			orientationZ = orientation[2];
			orientationAngle = orientation[3];
			float[] position = (float[])scene.fields[3].getNode().getField("position").getValue();
			positionX = position[0];
			positionY = position[1];
			positionZ = position[2];
	
			// Engine settings reset to defaults: crease angle 0, render index 3 (Phong),
			// perspective correction on, dynamic normals off, anti aliasing Automatic.
			creaseAngle = 0;
			renderMethod = 3;
			perspective = true;
			dynamicNormals = false;
			antiAliasing = 2;

			// The bound nodes are replaced only after their values are copied out, so the scene
			// holds fresh default nodes while this object keeps the file's settings.
			scene.fields[1].setValue(parser.createNode("", "Fog"));
			scene.fields[2].setValue(parser.createNode("", "NavigationInfo"));
			scene.fields[3].setValue(parser.createNode("", "Viewpoint"));
			
			// The order in which collectFields appends entries fixes every port number that
			// createPorts assigns.
			Vector fields = new Vector();
			collectFields(scene, fields, "");
			createPorts(fields);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Walks the node tree depth first and appends each plain field with a type of 10 or less in
	 * visit order. An excluded field is appended as null, so it still uses up a port number. An
	 * ImageTexture url that does not start with "http" is resolved against the VRML file's folder
	 * and registered only when it lies inside that folder.
	 */
	private void collectFields(BaseNode field, Vector outFields, String preName) {
		if (field == null) return;
		
		if (field.type.equals("ImageTexture")) {
			String url = field.getField("url").getString();
			
			if (url != null && !url.startsWith("http")) {
				File texture = new File(file.getParentFile(), url);
				if (isInsideFolder(file.getParentFile(), texture))
					createFileDep(texture,fileCounter++,false);
			}
		}
		
		// Builds a path prefix. For example, a node named Box1 of type Transform under "VRML
		// Nodes|" gives "VRML Nodes|\"Box1\" Transform|"; an unnamed node adds just its type and a
		// bar.
		String name = preName + (field.name.length()>0 ? "\"" + field.name + "\" " : "") + field.type + "|";
		for (int i=0;i<field.fields.length;i++) {
			
			// For the root Scene the prefix is replaced outright: its first four fields fall under
			// "Bound VRML Nodes|" and the rest under "VRML Nodes|".
			if (field.type.equals("Scene")) {
				if (i<4)
					name = "Bound VRML Nodes|";
				else
					name = "VRML Nodes|";
			}
			
			// node-valued fields are walked recursively
			if ( ((field.fields[i].fieldType-1 ) % 10) + 1 == 3) {
				BaseNode[] list = (BaseNode[])field.fields[i].getValue();
				if (list!=null) {
					for (int j=0;j<list.length;j++)
						if (list[j]!=null)
							collectFields(list[j], outFields, name);
				}
			} else if (field.fields[i].fieldType <= 10) {
				// Fields of these node types, TimeSensor's "Ici" field, Viewpoint's "jump" field
				// and "bound" fields under the Bound prefix get a null placeholder: they take a
				// number but get no port.
				if (field.type.equals("AudioClip") ||
					field.type.equals("Background") ||
					field.type.equals("Billboard") ||
					field.type.equals("Box") ||
					field.type.equals("Cone") ||
					field.type.equals("Cylinder") ||
					field.type.equals("CylinderSensor") ||
					field.type.equals("ElevationGrid") ||
					field.type.equals("Extrusion") ||
					field.type.equals("FontStyle") ||
					field.type.equals("IndexedLineSet") ||
					field.type.equals("MovieTexture") ||
					field.type.equals("PlaneSensor") || 
					field.type.equals("Script") ||
					field.type.equals("Sound") ||
					field.type.equals("Sphere") ||
					field.type.equals("SphereSensor") ||
					field.type.equals("SpotLight") ||
					field.type.equals("Text") ||
					field.type.equals("TextureTransform") ||
					field.type.equals("WorldInfo") ||
					(field.type.equals("TimeSensor") && field.fields[i].name.equals("Ici")) ||
					(field.type.equals("Viewpoint") && field.fields[i].name.equals("jump")) ||
					(field.fields[i].name.equals("bound") && name.startsWith("Bound")) ) {
					outFields.addElement(null);
				} else {
					// The field's name is rewritten in place to its full path, which createPorts
					// later uses as the port name; walking the same node again would prepend the
					// prefix a second time.
					field.fields[i].name = name + field.fields[i].name;
					outFields.addElement(field.fields[i]);
				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links. The appended separator stops a sibling folder from
	 * passing: with base /s/x, the target /s/xy/t.png starts with "/s/x" but not with "/s/x/". An
	 * IOException answers false, so that texture is not registered.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Adds a fixed "Set Environment Map" input on number 19, then numbers the collected entries
	 * from 20, moving on once per entry, null or not, so numbers depend only on position. portTypes
	 * maps the field type to a port type, and -1 means no port. Access bit 1 gives an input port
	 * and bit 2 an output port, both sharing one number.
	 */
	private void createPorts(Vector fields) {
		Port port = new Port("Set Environment Map", 19, 1, "", true, getWobModel().getInPorts());
		getWobModel().getInPorts().addPort(port);
		int portNumber = 20;
		for (int i=0;i<fields.size();i++) {
			VRMLField field = (VRMLField)fields.elementAt(i);
			if (field == null || portTypes[field.fieldType] == -1) {
				portNumber++;
				continue;
			}

			// pos is found once; renaming for the input keeps the text before pos the same, so for
			// "Bound VRML Nodes|Viewpoint|bound" the input becomes "...|set_bind" and the output
			// "...|isBound".
			int pos = field.name.lastIndexOf("|bound");

			if ((field.accessType & 1) == 1) {
				if (pos >= 0)
					field.name = field.name.substring(0,pos+1) + "set_bind";
				port = new Port(field.name, portNumber, portTypes[field.fieldType], "", true, getWobModel().getInPorts());
				getWobModel().getInPorts().addPort(port);
			}
			
			if ((field.accessType & 2) == 2)  {
				if (pos >= 0)
					field.name = field.name.substring(0,pos+1) + "isBound";
				port = new Port(field.name, portNumber, portTypes[field.fieldType], "", false, getWobModel().getOutPorts());
				getWobModel().getOutPorts().addPort(port);
			}
			
			portNumber++;
		}
	}

	/**
	 * Writes the superclass state first and then the values in a fixed order that readExternal
	 * must mirror exactly. The ObjectOutput must be an ObjectOutputStream; a failure is printed
	 * and passed on.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream stream = (ObjectOutputStream)out;
			super.writeExternal(stream);

			stream.writeUTF(fileName);
			stream.writeBoolean(headlight);
			stream.writeDouble(speed);
			stream.writeInt(typeIndex);
			stream.writeDouble(frontClip);
			stream.writeDouble(backClip);
			stream.writeDouble(fieldOfView);
			stream.writeDouble(orientationX);
			stream.writeDouble(orientationY);
			stream.writeDouble(orientationZ);
			stream.writeDouble(orientationAngle);
			stream.writeDouble(positionX);
			stream.writeDouble(positionY);
			stream.writeDouble(positionZ);
			stream.writeBoolean(fog);
			// Stored as a packed ARGB int.
			stream.writeInt(fogColor.getRGB());
			stream.writeDouble(visibilityRange);
			stream.writeDouble(creaseAngle);
			stream.writeInt(renderMethod);
			stream.writeBoolean(perspective);
			stream.writeBoolean(dynamicNormals);
			stream.writeInt(antiAliasing);
		} catch (Exception e) {
			System.out.println("VRMLScene Dialog: "+e);
			throw e;
		}
	}
	
	/**
	 * Reads in the same order as writeExternal. antiAliasing is read only when
	 * Project.loadingBuild is above 18, so a stream without it keeps the current value. An
	 * exception whose message is "progress" is printed without a stack trace; any is passed on.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream stream = (ObjectInputStream)in;
			super.readExternal(stream);

			fileName = stream.readUTF();

			headlight = stream.readBoolean();
			speed = stream.readDouble();
			typeIndex = stream.readInt();
			frontClip = stream.readDouble();
			backClip = stream.readDouble();
			fieldOfView = stream.readDouble();
			orientationX = stream.readDouble();
			orientationY = stream.readDouble();
			orientationZ = stream.readDouble();
			orientationAngle = stream.readDouble();
			positionX = stream.readDouble();
			positionY = stream.readDouble();
			positionZ = stream.readDouble();
			fog = stream.readBoolean();
			// Color(int) uses only the RGB bits, so alpha always comes back as 255.
			fogColor = new Color(stream.readInt());
			visibilityRange = stream.readDouble();
			creaseAngle  = stream.readDouble();
			renderMethod = stream.readInt();
	  		perspective = stream.readBoolean();
	  		dynamicNormals = stream.readBoolean();
	  		if (Project.loadingBuild > 18)
	  			antiAliasing = stream.readInt();
		} catch (Exception e) {
			System.out.println("VrmlScene Dialog: "+e);
			if (!"progress".equals(e.getMessage())) e.printStackTrace();
			throw e;
		}
	}

	/**
	 * "fogcolor" opens a colour chooser, and a cancel returns null and keeps the old colour.
	 * "enablefog" toggles the fog controls. Any other command runs okPressed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("fogcolor")) {
            
			Color chosen = JColorChooser.showDialog(getDialog(),"Fog Color",
				fogColorButton.getBackground());
			if (chosen != null)
				fogColorButton.setBackground(chosen);
		
		} else if (e.getActionCommand().equals("enablefog")) {

			setFogControlsEnabled(fogBox.isSelected());
			
		} else
			okPressed();
	}

	/**
	 * Copies every control's state into its value field and then delegates to the superclass; the
	 * controls from createGUI must exist.
	 */
	public boolean okPressed() {
		headlight = headlightBox.isSelected();
		speed = speedField.getDouble();
		typeIndex = typeBox.getSelectedIndex();
		frontClip = frontClipField.getDouble();
		backClip = backClipField.getDouble();

		fieldOfView = fieldOfViewField.getDouble();
		orientationX = orientationXField.getDouble();
		orientationY = orientationYField.getDouble();
		orientationZ = orientationZField.getDouble();
		orientationAngle = orientationAngleField.getDouble();
		positionX = positionXField.getDouble();
		positionY = positionYField.getDouble();
		positionZ = positionZField.getDouble();
	
		fog = fogBox.isSelected();
		fogColor = fogColorButton.getBackground();
		visibilityRange =visibilityRangeField.getDouble();

		creaseAngle  = creaseAngleField.getDouble();
		renderMethod = renderMethodBox.getSelectedIndex();
  		perspective = perspectiveBox.isSelected();
  		dynamicNormals = dynamicNormalsBox.isSelected();
  		if (neverButton.isSelected())
  			antiAliasing = 0;
  		else if (alwaysButton.isSelected())
  			antiAliasing = 1;
  		else if (automaticButton.isSelected())
  			antiAliasing = 2;
		
		return super.okPressed();
	}

	/**
	 * Writes the values as floats and ints in an order that differs from writeExternal, with the
	 * fog data right after the file name. There is no fog flag: disabled fog is written as a
	 * visibility range of 0, while the colour is written either way.
	 */
	public void writeData(DataOutputStream out) {
		try {
			out.writeUTF(fileName);
			out.writeInt(fogColor.getRGB());
			out.writeFloat((float)(fog ? visibilityRange : 0));
			
			out.writeBoolean(headlight);
			out.writeFloat((float)speed);
			out.writeInt(typeIndex);
			out.writeFloat((float)frontClip);
			out.writeFloat((float)backClip);
			
			out.writeFloat((float)fieldOfView);
			out.writeFloat((float)orientationX);
			out.writeFloat((float)orientationY);
			out.writeFloat((float)orientationZ);
			out.writeFloat((float)orientationAngle);
			out.writeFloat((float)positionX);
			out.writeFloat((float)positionY);
			out.writeFloat((float)positionZ);
			out.writeFloat((float)creaseAngle);
			
			// Perspective correction goes in the low bit and the render method in the bits above
			// it; Phong (3) with perspective on gives (3 << 1) | 1 = 7.
			out.writeInt((renderMethod << 1) | (perspective ? 1 : 0));
			out.writeBoolean(dynamicNormals);
			out.writeInt(antiAliasing);
			
		} catch (IOException e) {
			System.out.println("VRMLScene: "+e);
		}
	}
	
}
