/*
 * Keeps a relation code chosen from four exclusive radio buttons: 0 for "both a and b have been
 * set", 1 for a, 2 for b and 3 for either, with 0 as the default. createGUI selects the button
 * that matches the stored relation, and okPressed turns the chosen button back into a code before
 * deferring to PrimaryGUI. Externalization stores the code after the superclass state, and
 * writeData writes it by itself as one int.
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

public class b96_RelationalDialog extends PrimaryGUI implements Externalizable {
	static final long serialVersionUID = -5681937375014798157L;
	private JPanel panel;
	private JRadioButton aSetButton;
	private JRadioButton bSetButton;
	private JRadioButton eitherButton;
	private JRadioButton bothButton;
	/**
	 * The default 0 selects the "both" button. Values outside 0–3 leave every button unselected.
	 */
	private int relation = 0;
	int spare;

	public void writeExternal(ObjectOutput out) throws IOException {
		ObjectOutputStream objOut = (ObjectOutputStream) out;
		super.writeExternal(objOut);
		objOut.writeInt(relation);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		ObjectInputStream objIn = (ObjectInputStream) in;
		super.readExternal(objIn);
		relation = objIn.readInt();
	}

	public boolean okPressed() {
		// If no button is selected, relation keeps its previous value. For example, choosing
		// "either of a or b is set" stores 3.
		if (aSetButton.isSelected())
			relation = 1;
		else if (bSetButton.isSelected())
			relation = 2;
		else if (eitherButton.isSelected())
			relation = 3;
		else if (bothButton.isSelected())
			relation = 0;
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
		switch (relation) {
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
		// Grouping the buttons makes them mutually exclusive, so only one branch in okPressed can
		// match.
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
	 * The button fields are cleared here, so createGUI must run again before okPressed.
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
			out.writeInt(relation);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
