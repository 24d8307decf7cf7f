/*
 * A dialog for choosing either a one-operand math function of a or a two-operand operation on a
 * and b, and for choosing which inputs must be set before the result is sent. createGUI builds the
 * widgets from the stored fields, and okPressed copies the widget state back into those fields.
 * writeExternal and readExternal persist the fields, and writeData encodes the choice as two ints.
 * actionPerformed keeps only the combo box of the selected kind enabled. destroyGUI drops the
 * widgets, so okPressed and actionPerformed may only run between createGUI and destroyGUI.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class b97_MathDialog extends PrimaryGUI
		implements Externalizable,
		ActionListener {
	/**
	 * Root of the widget tree built by createGUI; destroyGUI empties it but keeps the panel
	 * itself.
	 */
	private JPanel panel;

	private JComboBox effectCombo;
	/**
	 * Position in the single-operand list, 0 to 14; it outlives the widgets so the next createGUI
	 * can restore the selection.
	 */
	private int effectIndex;
	private JComboBox operandCombo;
	/**
	 * Position in the two-operand list, 0 to 8.
	 */
	private int operandIndex;
	private JRadioButton singleRadio;
	private JRadioButton doubleRadio;
	/**
	 * True means a single-operand function is chosen, false means a two-operand one; starts as
	 * single.
	 */
	private boolean singleSelected = true;
	private JRadioButton aSetRadio;
	private JRadioButton bSetRadio;
	private JRadioButton eitherRadio;
	private JRadioButton bothRadio;
	/**
	 * Encoded as 0 both set, 1 a set, 2 b set, 3 either set, following okPressed and createGUI;
	 * the default 3 selects "either".
	 */
	private int sendMode = 3;

	static final long serialVersionUID = -2380997883639618270L;

	/**
	 * Save the dialog's data to a disk
	 * 
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only an ObjectOutputStream is accepted; any other ObjectOutput fails the cast, and
		// nothing is written. The order here must match readExternal exactly.
		ObjectOutputStream s = (ObjectOutputStream) out;
		super.writeExternal(s);
		s.writeInt(effectIndex);
		s.writeInt(operandIndex);
		s.writeInt(sendMode);
		s.writeBoolean(singleSelected);
	}

	/**
	 * Load old variables from a stream
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		ObjectInputStream s = (ObjectInputStream) in;
		super.readExternal(s);
		// Reads the four values in the order writeExternal wrote them, after the superclass
		// data.
		effectIndex = s.readInt();
		operandIndex = s.readInt();
		sendMode = s.readInt();
		singleSelected = s.readBoolean();
	}

	/**
	 * Enables the combo box that belongs to the selected kind of operation.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		// Both radio buttons share this listener; because they are in one ButtonGroup, only the
		// combo box of the selected kind stays enabled.
		operandCombo.setEnabled(doubleRadio.isSelected());
		effectCombo.setEnabled(singleRadio.isSelected());
	}

	/**
	 * Get variables from the dialog and store them into instance variables
	 * 
	 * @return the result of the superclass's check
	 */
	public boolean okPressed() {
		// Reads the live widgets, so this needs createGUI to have run and destroyGUI not yet.
		effectIndex = effectCombo.getSelectedIndex();
		operandIndex = operandCombo.getSelectedIndex();
		singleSelected = singleRadio.isSelected();
		// If no send radio is selected, which happens when a restored sendMode was outside 0 to 3,
		// sendMode keeps its previous value.
		if (aSetRadio.isSelected())
			sendMode = 1;
		else if (bSetRadio.isSelected())
			sendMode = 2;
		else if (eitherRadio.isSelected())
			sendMode = 3;
		else if (bothRadio.isSelected())
			sendMode = 0;
		return super.okPressed();
	}

	/**
	 * Creates the GUI that represents this dialog from the current data.
	 * 
	 */
	public JComponent createGUI() {
		// Each call builds a fresh set of widgets and overwrites the widget fields, so the state
		// shown comes only from the stored indices and flags.
		panel = new JPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		constraints.weightx = 1.0f;
		constraints.weighty = 1.0f;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;

		///////////////////////////////////////////////////
		JPanel operationPanel = new JPanel();
		operationPanel.setBorder(new TitledBorder(new EtchedBorder(), "Operation:"));
		GridBagConstraints con = new GridBagConstraints();
		operationPanel.setLayout(new GridBagLayout());
		con.weightx = 1.0f;
		con.weighty = 1.0f;
		con.insets = new Insets(5, 5, 5, 5);
		con.gridx = 0;
		con.gridy = 0;
		// The double radio below starts with the opposite state, so exactly one of the two is
		// selected.
		singleRadio = new JRadioButton("single", singleSelected);
		singleRadio.addActionListener(this);
		effectCombo = new JComboBox();
		effectCombo.setEnabled(singleSelected);
		// The order of these items defines effectIndex: 0 is negation and 14 is ln. writeData
		// sends the index unchanged, so reordering changes the encoded value.
		effectCombo.addItem(" - a");
		effectCombo.addItem(" 1 / a");
		effectCombo.addItem(" sqrt (a)");
		effectCombo.addItem(" abs (a)");
		effectCombo.addItem(" ceil (a)");
		effectCombo.addItem(" floor (a)");
		effectCombo.addItem(" round (a)");
		effectCombo.addItem(" sin (a)");
		effectCombo.addItem(" cos (a)");
		effectCombo.addItem(" tan (a)");
		effectCombo.addItem(" asin (a)");
		effectCombo.addItem(" acos (a)");
		effectCombo.addItem(" atan (a)");
		effectCombo.addItem(" exp (a)");
		effectCombo.addItem(" ln (a)");
		// JComboBox throws IllegalArgumentException for an index outside the list, so a restored
		// effectIndex must be between 0 and 14.
		effectCombo.setSelectedIndex(effectIndex);

		effectCombo.setEditable(false);
		operationPanel.add(singleRadio, con);
		con.gridx = 1;
		con.fill = GridBagConstraints.HORIZONTAL;
		operationPanel.add(effectCombo, con);
		con.gridx = 0;
		con.gridy = 1;
		doubleRadio = new JRadioButton("double", !singleSelected);
		doubleRadio.addActionListener(this);
		operandCombo = new JComboBox();
		operandCombo.setEnabled(!singleSelected);
		// The order defines operandIndex from " a + b" at 0 to " random [a, b]" at 8. writeData
		// adds 15, so " a * b" (index 2) is sent as 17.
		operandCombo.addItem(" a + b");
		operandCombo.addItem(" a - b");
		operandCombo.addItem(" a * b");
		operandCombo.addItem(" a / b");
		operandCombo.addItem(" max (a, b)");
		operandCombo.addItem(" min (a, b)");
		operandCombo.addItem(" a ^ b");
		operandCombo.addItem(" a mod b");
		operandCombo.addItem(" random [a, b]");
		operandCombo.setSelectedIndex(operandIndex);

		operandCombo.setEditable(false);
		// con still carries HORIZONTAL fill from the combo box above; resetting it keeps the radio
		// button at its natural width.
		con.fill = GridBagConstraints.NONE;
		operationPanel.add(doubleRadio, con);
		con.gridx = 1;
		con.fill = GridBagConstraints.HORIZONTAL;
		operationPanel.add(operandCombo, con);
		ButtonGroup group = new ButtonGroup();
		group.add(singleRadio);
		group.add(doubleRadio);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(operationPanel, constraints);
		///////////////////////////////////////////////////
		JPanel sendPanel = new JPanel();
		sendPanel.setBorder(new TitledBorder(new EtchedBorder(), "Send result when:"));
		sendPanel.setLayout(new BoxLayout(sendPanel, BoxLayout.Y_AXIS));
		aSetRadio = new JRadioButton("a is set");
		bSetRadio = new JRadioButton("b is set");
		eitherRadio = new JRadioButton("either of a or b is set");
		bothRadio = new JRadioButton("both a and b have been set");
		// Maps the stored code back to one radio button; a value outside 0 to 3 leaves all four
		// unselected.
		switch (sendMode) {
		case 0:
			bothRadio.setSelected(true);
			break;
		case 1:
			aSetRadio.setSelected(true);
			break;
		case 2:
			bSetRadio.setSelected(true);
			break;
		case 3:
			eitherRadio.setSelected(true);
			break;
		}
		ButtonGroup sendGroup = new ButtonGroup();
		sendGroup.add(aSetRadio);
		sendGroup.add(bSetRadio);
		sendGroup.add(eitherRadio);
		sendGroup.add(bothRadio);
		sendPanel.add(aSetRadio);
		sendPanel.add(bSetRadio);
		sendPanel.add(eitherRadio);
		sendPanel.add(bothRadio);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		panel.add(sendPanel, constraints);
		///////////////////////////////////////////////////

		constraints.fill = GridBagConstraints.NONE;
		return panel;
	}

	/**
	 * Releases the dialog's components.
	 * 
	 */
	public void destroyGUI() {
		// After this, any method that touches the widget fields would hit nulls until createGUI
		// runs again.
		panel.removeAll();
		effectCombo = null;
		operandCombo = null;
		singleRadio = null;
		doubleRadio = null;
		aSetRadio = null;
		bSetRadio = null;
		eitherRadio = null;
		bothRadio = null;
	}

	/**
	 * Writes the selected operation and the send mode to the stream.
	 * Double operations are written with an offset of 15.
	 * 
	 * @param out
	 *             points to the output stream
	 */
	public void writeData(DataOutputStream out) {
		try {
			// Single-operand choices are sent as 0 to 14 and two-operand choices as 15 to 23, so
			// one int identifies both kind and operation. For example, " a mod b" (index 7) is
			// sent as 22. The send mode follows as a second int.
			out.writeInt(singleSelected ? effectIndex : operandIndex + 15);
			out.writeInt(sendMode);
		} catch (Exception e) {
			System.out.println(e);
		}
	}}
