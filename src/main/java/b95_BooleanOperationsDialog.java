/*
 * Picks one of four conditions with exclusive radio buttons and keeps it as an int code: 0 means
 * both a and b are set, 1 a, 2 b and 3 either, with 3 as the default. createGUI selects the button
 * for the stored code, and okPressed maps the chosen button back before deferring to PrimaryGUI.
 * writeExternal and readExternal store the code after the superclass state, while writeData writes
 * it alone as one int.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class b95_BooleanOperationsDialog extends PrimaryGUI implements Externalizable {
	static final long serialVersionUID = -4738282897948224029L;
	private JPanel panel;
	private JRadioButton aSetButton;
	private JRadioButton bSetButton;
	private JRadioButton eitherButton;
	private JRadioButton bothButton;
	/**
	 * A code outside 0–3 leaves every button unselected in createGUI.
	 */
	private int condition = 3;

	public void writeExternal(ObjectOutput out) throws IOException {
		ObjectOutputStream objOut = (ObjectOutputStream) out;
		super.writeExternal(objOut);
		objOut.writeInt(condition);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		ObjectInputStream objIn = (ObjectInputStream) in;
		super.readExternal(objIn);
		condition = objIn.readInt();
	}

	public boolean okPressed() {
		// If no button is selected, the code keeps its old value. For example, choosing "b is set"
		// stores 2.
		if (aSetButton.isSelected())
			condition = 1;
		else if (bSetButton.isSelected())
			condition = 2;
		else if (eitherButton.isSelected())
			condition = 3;
		else if (bothButton.isSelected())
			condition = 0;
		return super.okPressed();
	}

	public JComponent createGUI() {
		panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 0;

		JPanel sendPanel = new JPanel();
		sendPanel.setBorder(new TitledBorder(new EtchedBorder(), "Send result when:"));
		sendPanel.setLayout(new BoxLayout(sendPanel, BoxLayout.Y_AXIS));
		aSetButton = new JRadioButton("a is set");
		bSetButton = new JRadioButton("b is set");
		eitherButton = new JRadioButton("either of a or b is set");
		bothButton = new JRadioButton("both a and b have been set");
		switch (condition) {
		case 0:
			bothButton.setSelected(true);
			break;
		case 1:
			aSetButton.setSelected(true);
			break;
		case 2:
			bSetButton.setSelected(true);
			break;
		case 3:
			eitherButton.setSelected(true);
			break;
		}
		// The ButtonGroup makes the four choices exclusive, so okPressed sees at most one selected
		// button.
		ButtonGroup bg = new ButtonGroup();
		bg.add(aSetButton);
		bg.add(bSetButton);
		bg.add(eitherButton);
		bg.add(bothButton);
		sendPanel.add(aSetButton);
		sendPanel.add(bSetButton);
		sendPanel.add(eitherButton);
		sendPanel.add(bothButton);
		panel.add(sendPanel, gbc);
		gbc.fill = GridBagConstraints.NONE;
		return panel;
	}

	/**
	 * The button fields are null afterwards, so okPressed needs a fresh createGUI before it can
	 * run.
	 */
	public void destroyGUI() {
		panel.removeAll();
		aSetButton = null;
		bSetButton = null;
		eitherButton = null;
		bothButton = null;
	}

	public void writeData(DataOutputStream out) {
		try {
			out.writeInt(condition);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
