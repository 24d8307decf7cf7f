/*
 * Edits and stores the settings for a value that steps from a start value to a stop value over a
 * time interval in milliseconds, with an optional output curve, vertical and horizontal flips, and
 * a startup action. The fields below hold the committed values. createGUI copies them into new
 * widgets, okPressed validates the widgets and copies their values back, and
 * writeExternal/readExternal save and load them after the superclass state. The "Advanced Mode"
 * checkbox switches between two GridBag layouts built from the same widgets. writeData exports a
 * fixed binary record that replaces the curve and flip settings with defaults unless advanced mode
 * was saved. Widgets exist only between createGUI and destroyGUI, so okPressed and actionPerformed
 * must run inside that window.
 */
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

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class b50_ProgressorDialog extends PrimaryGUI implements Externalizable, ActionListener {

    static final long serialVersionUID = 5256655234308344385L;
    //**===========================================
	//** Saved States
	//**===========================================
    private double intervalValue = 1000;
	/**
	 * These saved states are the committed values. While the dialog is open the widgets may differ
	 * from them until okPressed copies the widget values back, and both serialization and
	 * writeData read only these fields.
	 */
	private double minValue = 0;
	private double maxValue = 100;
	/**
	 * Curve number 1 to 6, matching curveRadio1 to curveRadio6 and the image files c1.gif to
	 * c6.gif; a value outside 1 to 6 leaves no radio button selected in setCurveSelection.
	 */
	private int curveIndex = 1;
	private boolean flipVertical = false;
	private boolean flipHorizontal = false;
	private boolean advanced = false;
	/**
	 * Index into startupCombo's items in the order they are added: 0 "Do nothing", 1 "Run", 2
	 * "Loop", so the default 1 means "Run".
	 */
	private int startupIndex = 1; //the second item in the picklist is default

	//================================================================================
	//** Interactive Components
	//================================================================================
    private NumberTextField intervalField;
    /**
     * Like every widget field here, set in createGUI and set back to null in destroyGUI.
     */
    private NumberTextField minField;
    private NumberTextField maxField;
    private JComboBox startupCombo; //"Do nothing" "Run" "Loop"
    private JCheckBox advancedCheck;

    //advanced mode
    private JCheckBox flipVerticalCheck;
    private JCheckBox flipHorizontalCheck;
	/**
	 * All six join one ButtonGroup in createGUI, so at most one is selected; radio n stands for
	 * curve index n.
	 */
	private JRadioButton curveRadio1;
	private JRadioButton curveRadio2;
	private JRadioButton curveRadio3;
	private JRadioButton curveRadio4;
	private JRadioButton curveRadio5;
	private JRadioButton curveRadio6;
	/**
	 * Shows the image of the selected curve with the current flip checkbox states applied;
	 * refreshCurveImage updates it.
	 */
	private ImagePanel curvePreview;

	//================================================================================
	//** GUI
	//================================================================================
	private JPanel mainPanel;

    //================================================================================
	//** Serialization methods
	//** Note: these read and write the state, and not all of the GUI object
	//================================================================================
	/** Writes all of the <b>saved states</b> to the output stream provided. */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Any exception here, including one from this cast, is passed to the caller.
		ObjectOutputStream stream = (ObjectOutputStream)out;
		// Superclass state goes first, and readExternal reads it first, so both sides stay
		// aligned.
		super.writeExternal(stream); //saves inherited state

        // Written as three doubles, one int, three booleans and one int; readExternal must
        // read the same types in this exact order.
        stream.writeDouble(intervalValue);
        stream.writeDouble(minValue);
        stream.writeDouble(maxValue);
		stream.writeInt(curveIndex);
		stream.writeBoolean(flipVertical);
		stream.writeBoolean(flipHorizontal);
		stream.writeBoolean(advanced);
		stream.writeInt(startupIndex);
	}

	/** Reads in all of the <b>saved states</b> in from the input stream provided. */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in the same order writeExternal wrote; if reading fails part way, fields
		// already read hold the new values and the rest keep their old ones, and the failure
		// reaches the caller.
		ObjectInputStream stream = (ObjectInputStream)in;
		super.readExternal(stream); //loads inherited state

        intervalValue = stream.readDouble();
        minValue = stream.readDouble();
        maxValue = stream.readDouble();
		curveIndex = stream.readInt();
		flipVertical = stream.readBoolean();
		flipHorizontal = stream.readBoolean();
		advanced = stream.readBoolean();
		startupIndex = stream.readInt();
	}

	//================================================================================
	//** GUI Management
	//================================================================================
	/** Called when the OK button is clicked. This method checks to ensure all of
	 *  the inputs are valid and then stores the GUI inputs to the corresponding
	 *  variables. Returns true if all of the inputs are valid and stored.
	 */
	public boolean okPressed() {
		// Because && short-circuits, a failing field stops the later checks, and no stored value
		// changes when false is returned.
		if (minField.check() && maxField.check() && intervalField.check()) {
            intervalValue = intervalField.getDouble();
            minValue = minField.getDouble();
            maxValue = maxField.getDouble();
			// The curve and flips are stored even when advanced mode is off; writeData decides
			// whether they are exported.
			curveIndex = selectedCurve();
			flipVertical = flipVerticalCheck.isSelected();
			flipHorizontal = flipHorizontalCheck.isSelected();
			advanced = advancedCheck.isSelected();
			startupIndex = startupCombo.getSelectedIndex();
			// The final result comes from the superclass, after all values have been stored.
			return super.okPressed();
		}
		else return false;
	}

	/** Creates the GUI for this dialog. */
	public JComponent createGUI() {

		// A new panel is built on every call, and each widget is initialised from the saved
		// fields, so reopening shows the committed values rather than unconfirmed edits.
		mainPanel = new JPanel();

		//advancedCheck
		advancedCheck = new JCheckBox("Advanced Mode");
		// actionPerformed uses this "advanced" command to tell this checkbox apart from the radio
		// buttons and flip checkboxes that share the same listener.
		advancedCheck.setSelected(advanced);
		advancedCheck.setActionCommand("advanced");
		advancedCheck.addActionListener(this);

		//advanced GUI
		try{
			curveRadio1 = new JRadioButton();
			curveRadio2 = new JRadioButton();
			curveRadio3 = new JRadioButton();
			curveRadio4 = new JRadioButton();
			curveRadio5 = new JRadioButton();
			curveRadio6 = new JRadioButton();
		}
		catch (Exception e) { System.out.println(e); }
		// Every radio button and both flip checkboxes reach the else branch of actionPerformed,
		// which refreshes the preview image.
		curveRadio1.addActionListener(this);
		curveRadio2.addActionListener(this);
		curveRadio3.addActionListener(this);
		curveRadio4.addActionListener(this);
		curveRadio5.addActionListener(this);
		curveRadio6.addActionListener(this);

		ButtonGroup rGroup = new ButtonGroup();
		rGroup.add(curveRadio1);
		rGroup.add(curveRadio2);
		rGroup.add(curveRadio3);
		rGroup.add(curveRadio4);
		rGroup.add(curveRadio5);
		rGroup.add(curveRadio6);
		// Must run after the radio buttons exist; it selects the button that matches the saved
		// curveIndex.
		setCurveSelection(curveIndex);

		flipVerticalCheck = new JCheckBox("Flip Curve Vertically");
		flipVerticalCheck.setSelected(flipVertical);
		flipVerticalCheck.addActionListener(this);

		flipHorizontalCheck = new JCheckBox("Flip Curve Horizontally");
		flipHorizontalCheck.setSelected(flipHorizontal);
		flipHorizontalCheck.addActionListener(this);

		//minField
		minField = new NumberTextField(10);
		// Converts the double to text and drops a trailing ".0" so whole numbers appear without
		// decimals, e.g. 100.0 becomes "100" while 2.5 stays "2.5".
		String min = minValue + "";
		if (min.endsWith(".0")) min = min.substring(0,min.length()-2);
		minField.setText(min + "");
		// The min and max fields use type 0, while the interval field below uses type 1 with a
		// minimum of 0; check() in okPressed validates against these settings.
		minField.setType(0);

		//maxField
		maxField = new NumberTextField(10);
		maxField.setType(0);
		String max = maxValue + "";
		if (max.endsWith(".0")) max = max.substring(0,max.length()-2);
		maxField.setText(max + "");

		//intervalField
		intervalField = new NumberTextField(10);
		String interval = intervalValue + "";
		if (interval.endsWith(".0")) interval = interval.substring(0,interval.length()-2);
		intervalField.setText(interval + "");
		intervalField.setType(1);
		intervalField.setMin(0);

		//startupCombo
		startupCombo = new JComboBox();
		startupCombo.addItem("Do nothing");
		startupCombo.addItem("Run");
		startupCombo.addItem("Loop");
		// Restores the saved choice; the order of the items fixes the index values stored in
		// startupIndex and exported by writeData.
		startupCombo.setSelectedIndex(startupIndex);

        //curvePreview
           curvePreview = new ImagePanel(new File("wobs" + File.separator + "wob50" + File.separator + "c1.gif"));
           refreshCurveImage();


		// Picks the initial layout from the saved flag, which matches the checkbox state set
		// above.
		if (advanced) layoutAdvanced();
	    else layoutBasic();

        return mainPanel;
	}

    /** Called when the main GUI is closed. */
	public void destroyGUI() {
		// Drops the components and all widget references. The saved fields are untouched, and
		// createGUI must run again before okPressed or actionPerformed use the widgets.
		mainPanel.removeAll();
		intervalField = null;
		minField = null;
		maxField = null;
		startupCombo = null;
		advancedCheck = null;
		flipVerticalCheck = null;
		flipHorizontalCheck = null;
		curveRadio1 = null;
		curveRadio2 = null;
		curveRadio3 = null;
		curveRadio4 = null;
		curveRadio5 = null;
		curveRadio6 = null;
		curvePreview = null;
		mainPanel = null;
	}


	//================================================================================
	//** ActionListener
	//================================================================================
	/** Called when an action occurs. */
	public void actionPerformed(ActionEvent e) {
		// Switching the checkbox only rebuilds the layout; the advanced field itself changes only
		// when okPressed runs.
		if (e.getActionCommand().equals("advanced")) {
			if (advancedCheck.isSelected()) layoutAdvanced();
			else layoutBasic();
		}
		else {
		     refreshCurveImage();
	    }
	}

	/** Used to set the selected output curve button. */
	private void setCurveSelection(int index) {
		// Any index outside 1 to 6 matches no case and leaves the current selection as it is.
		switch(index) {
			case 1: curveRadio1.setSelected(true); break;
			case 2: curveRadio2.setSelected(true); break;
			case 3: curveRadio3.setSelected(true); break;
			case 4: curveRadio4.setSelected(true); break;
			case 5: curveRadio5.setSelected(true); break;
			case 6: curveRadio6.setSelected(true); break;
		}
	}

	/** Returns the selected output curve. */
	private int selectedCurve() {
		// Tests the buttons in order and returns 6 when none of the first five is selected,
		// including when none is selected at all.
		if (curveRadio1.isSelected()) return 1;
		else if (curveRadio2.isSelected()) return 2;
		else if (curveRadio3.isSelected()) return 3;
		else if (curveRadio4.isSelected()) return 4;
		else if (curveRadio5.isSelected()) return 5;
		else return 6;
	}

	/** Called to repaint the curve image based on the selected curve and flip settings. */
    private void refreshCurveImage() {
		// Builds the path from the selected curve relative to the working directory, e.g. curve 3
		// gives wobs/wob50/c3.gif with the platform separator.
		File file = new File("wobs" + File.separator + "wob50" + File.separator + "c" + selectedCurve() + ".gif");
		curvePreview.setImageFile(file);
		// The image is set before the flips are applied, and repaint then shows the combined
		// result.
		curvePreview.flipH(flipHorizontalCheck.isSelected());
		curvePreview.flipV(flipVerticalCheck.isSelected());
		curvePreview.repaint();
	}

	/** Lays out the minField, maxField, intervalField, startupCombo, the
	 *  output curve choices and the flip checkboxes.
	 */
	private void layoutAdvanced() {
		// Clearing first means that switching modes repeatedly never adds a component twice; the
		// same widget objects are added again, so their values survive the switch.
		mainPanel.removeAll();

		//set the layout manager for the panel
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component; GridBagLayout keeps its own copy
		// on setConstraints or add, so later changes to it do not affect components already
		// placed.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.insets = new Insets(3,3,3,3);
		mainPanel.setLayout(layout);

		//advancedCheck
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		// The bottom inset of 25 separates the checkbox from the rows of fields below it.
		constraints.insets = new Insets(3,3,25,3);
		layout.setConstraints(advancedCheck, constraints);
		mainPanel.add(advancedCheck);

		//minField
		constraints.insets = new Insets(3,3,3,3);
		constraints.fill = GridBagConstraints.NONE;
		// Labels sit right-aligned in column 0, and their fields fill column 1 horizontally.
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		JLabel minLabel = new JLabel("Minimum Output Value: ");
		layout.setConstraints(minLabel, constraints);
		mainPanel.add(minLabel);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		layout.setConstraints(minField, constraints);
		mainPanel.add(minField);

		//maxField
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		JLabel maxLabel = new JLabel("Maximum Output Value: ");
		layout.setConstraints(maxLabel, constraints);
		mainPanel.add(maxLabel);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		layout.setConstraints(maxField, constraints);
		mainPanel.add(maxField);

		//intervalField
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;

		JLabel intervalLabel = new JLabel("Time Interval (ms): ");
		layout.setConstraints(intervalLabel, constraints);
		mainPanel.add(intervalLabel);

		//intervalField
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Passing constraints to add has the same effect as calling setConstraints first.
		mainPanel.add(intervalField, constraints);

		//startupCombo
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;

		JLabel startLabel = new JLabel("At Startup: ");
		mainPanel.add(startLabel, constraints);

		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(startupCombo, constraints);

		//curvePreview, and Output Curve: Label
		constraints.insets = new Insets(3,30,3,3); //left padding
		// The curve label and preview sit in column 2, in rows 1 and 2, to the right of the
		// fields, with a left inset of 30.
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		JLabel curveLabel = new JLabel("Output Curve: ");
		layout.setConstraints(curveLabel, constraints);
		mainPanel.add(curveLabel);

		constraints.gridy = 2;
		layout.setConstraints(curvePreview, constraints);
		mainPanel.add(curvePreview);
		// Restores the normal inset so later settings start from it.
		constraints.insets = new Insets(3,3,3,3);

		//curve panel
		JPanel curvePanel = new JPanel();
		// The curve panel uses its own grid of twelve columns in one row: curve n has its radio
		// button in column 2n-2 and its image in column 2n-1, e.g. curve 4 uses columns 6 and 7.
		GridBagLayout curveLayout = new GridBagLayout();
		GridBagConstraints curveConstraints = new GridBagConstraints();
		curveConstraints.weightx = 0.5;
		curveConstraints.weighty = 0.5;
		curveConstraints.insets = new Insets(3,3,3,3);
		curvePanel.setLayout(curveLayout);

		//radio button 1
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 0;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio1, curveConstraints);
		curvePanel.add(curveRadio1);
		JLabel c1 = null;
 	    // Loads the curve image from the same wobs/wob50 path that refreshCurveImage uses for the
 	    // preview.
 	    try { c1 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c1.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 1;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c1, curveConstraints);
		curvePanel.add(c1);
		//radio button 2
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 2;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio2, curveConstraints);
		curvePanel.add(curveRadio2);
		JLabel c2 = null;
 	    try { c2 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c2.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 3;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c2, curveConstraints);
		curvePanel.add(c2);
		//radio button 3
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 4;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio3, curveConstraints);
		curvePanel.add(curveRadio3);
		JLabel c3 = null;
 	    try { c3 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c3.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 5;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c3, curveConstraints);
		curvePanel.add(c3);
		//radio button 4
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 6;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio4, curveConstraints);
		curvePanel.add(curveRadio4);
		JLabel c4 = null;
 	    try { c4 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c4.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 7;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c4, curveConstraints);
		curvePanel.add(c4);
		//radio button 5
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 8;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio5, curveConstraints);
		curvePanel.add(curveRadio5);
		JLabel c5 = null;
 	    try { c5 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c5.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 9;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c5, curveConstraints);
		curvePanel.add(c5);
		//radio button 6
		curveConstraints.insets = new Insets(3,20,3,0); //left padding
		curveConstraints.gridx = 10;
		curveConstraints.gridy = 0;
		curveConstraints.anchor = GridBagConstraints.EAST;
		curveLayout.setConstraints(curveRadio6, curveConstraints);
		curvePanel.add(curveRadio6);
		JLabel c6 = null;
 	    try { c6 = new JLabel(new ImageIcon((new File("wobs" + File.separator + "wob50" + File.separator + "c6.gif")).toURL())); }
	    catch (Exception e) { System.out.println(e); }
		curveConstraints.gridx = 11;
		curveConstraints.insets = new Insets(3,3,3,20);
		curveConstraints.anchor = GridBagConstraints.WEST;
		curveLayout.setConstraints(c6, curveConstraints);
		curvePanel.add(c6);

		//add curvePanel to mainPanel
		constraints.gridx = 0;
		// The curve panel spans all three columns in row 5, centered, with a top inset of 40.
		constraints.gridy = 5;
		constraints.insets = new Insets(40,3,3,3); //top padding
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 3;
		layout.setConstraints(curvePanel, constraints);
		mainPanel.add(curvePanel);

		//flip panel
	    //flipVerticalCheck
		constraints.gridx = 0;
		// The flip checkboxes take rows 6 and 7 in column 0, below the curve panel.
		constraints.gridy = 6;
		constraints.insets = new Insets(3,15,3,3);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		layout.setConstraints(flipVerticalCheck, constraints);
		mainPanel.add(flipVerticalCheck);

		//flipHorizontalCheck
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.insets = new Insets(3,15,3,3);
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		layout.setConstraints(flipHorizontalCheck, constraints);
		mainPanel.add(flipHorizontalCheck);

        // Resizes the dialog to fit after the layout changes.
        resizeDialog();
	}

	/** Causes this dialog to resize to fit its contents. */
	private void resizeDialog() {
		// When no dialog is attached yet, nothing is resized; otherwise the dialog is packed and
		// then set to its preferred size.
		if(this.getDialog()!=null) {
		    this.getDialog().pack();
 		    this.getDialog().setSize(this.getDialog().getPreferredSize());
 		}
	}

	/** Lays out the minField, maxField, intervalField, and startupCombo. */
	private void layoutBasic() {
		// Uses the same grid for rows 0 to 4 as layoutAdvanced, but the labels read "Start Value"
		// and "Stop Value". The curve and flip widgets are left out, while their states are kept.
		mainPanel.removeAll();

		//set the layout manager for the panel
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.insets = new Insets(3,3,3,3);
		mainPanel.setLayout(layout);

		//advancedCheck
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(3,3,25,3);
		layout.setConstraints(advancedCheck, constraints);
		mainPanel.add(advancedCheck);

		//minField
		constraints.insets = new Insets(3,3,3,3);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		JLabel minLabel = new JLabel("Start Value: ");
		layout.setConstraints(minLabel, constraints);
		mainPanel.add(minLabel);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		layout.setConstraints(minField, constraints);
		mainPanel.add(minField);

		//maxField
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		JLabel maxLabel = new JLabel("Stop Value: ");
		layout.setConstraints(maxLabel, constraints);
		mainPanel.add(maxLabel);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		layout.setConstraints(maxField, constraints);
		mainPanel.add(maxField);

		//intervalField
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;

		JLabel intervalLabel = new JLabel("Time Interval (ms): ");
		layout.setConstraints(intervalLabel, constraints);
		mainPanel.add(intervalLabel);

		//intervalField
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(intervalField, constraints);
		mainPanel.add(intervalField);

		//startupCombo
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;

		JLabel startLabel = new JLabel("At Startup: ");
		mainPanel.add(startLabel,constraints);

		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(startupCombo, constraints);

		// Shrinks the dialog to the smaller basic layout.
		resizeDialog();
	}

    //================================================================================
	//** Export Method
	//================================================================================
	/** Outputs only the data that is needed by the wob processing system in response
	 *  to a run command. The output is written to the DataOutputStream provided. The
	 *  following instance variables are included in the output:
	<pre>
	 private double intervalValue = 1000; //double
	 private double minValue = 0; //double
	 private double maxValue = 100; //double
	 private int curveIndex = 1; //int
	 private boolean flipVertical = false; //boolean
	 private boolean flipHorizontal = false; //boolean
	 private int startupIndex = 1; //short!!!!
	</pre>
	 *  If the advanced property is true, then the output curve index and the
	 *  flipVertical and flipHorizontal properties are output. Otherwise, the
	 *  default values are outputed (i.e. they are ignored).
	 */
    public void writeData(DataOutputStream out){
		//the order of these instructions is important: this is the order the data must be written out
		try{
            // The record is always 32 bytes: three doubles (24), one int (4), two booleans (2) and
            // one short (2).
            out.writeDouble(intervalValue);
            out.writeDouble(minValue);
            out.writeDouble(maxValue);
            // With advanced off the saved settings are replaced, e.g. curveIndex 4 and
            // flipVertical true with advanced false export as 1 and false.
            out.writeInt(advanced ? curveIndex : 1);
            out.writeBoolean(advanced ? flipVertical : false);
            out.writeBoolean(advanced ? flipHorizontal : false);
            // Narrowed to a short; the combo indices 0 to 2 fit without loss.
            out.writeShort((short)startupIndex);
		}
		catch (IOException e) { throw new RuntimeException(e); }
	}

}
