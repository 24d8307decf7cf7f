/*
 * Holds one boolean value and a trigger-at-startup flag, edited through two grouped radio buttons
 * and a check box. createGUI selects the button that matches the stored value, and okPressed reads
 * the value back from the true button alone. Both externalization methods write the value before
 * the flag, after the superclass state. writeData sends just the two booleans.
 */
import java.awt.FlowLayout;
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

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class b11_BooleanDialog extends PrimaryGUI implements Externalizable  {

	static final long serialVersionUID = 3392609606122409387L;
	private JRadioButton trueButton, falseButton;

	/**
	 * A fresh dialog starts as true until readExternal or okPressed overwrites it.
	 */
	private boolean value = true; // default is True

	private JCheckBox triggerCheckBox;
	private boolean triggerAtStartup;

	
	private JPanel panel;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			o.writeBoolean(value);
			o.writeBoolean(triggerAtStartup);
		} catch (Exception e) {
			System.out.println("BooleanDialog: " + e);
			throw e;
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			value = o.readBoolean();
			
			// When Project.loadingBuild is below 12 no flag is read, so triggerAtStartup keeps its
			// prior value (false by default).
			if ( Project.loadingBuild >= 12 ) {
				triggerAtStartup = o.readBoolean();
			}

		} catch (Exception e) {
			System.out.println("BooleanDialog: " + e);

			// An exception whose message is "progress" is printed without a stack trace.
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();
			}
			throw e;

		}

	}

	public JComponent createGUI() {


		panel = new JPanel();
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints con = new GridBagConstraints();
		con.insets = new Insets(5, 5, 5, 5);
		con.weightx = 1;
		con.weighty = 1;
		con.gridx = 0;
		con.gridy = 0;
		
		
		// con is reused, so this HORIZONTAL fill also applies to the check box added below.
		con.fill = GridBagConstraints.HORIZONTAL;
		JPanel valuePanel = new JPanel(new FlowLayout());
		valuePanel.setBorder(new TitledBorder(new EtchedBorder(), "Value"));
		trueButton = new JRadioButton("True (Yes)");
		falseButton = new JRadioButton("False (No)");

		// The group makes the two buttons mutually exclusive, so selecting one clears the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(trueButton);
		buttonGroup.add(falseButton);
		valuePanel.add(trueButton);
		valuePanel.add(falseButton);
		panel.add(valuePanel, con);
		
		
		
		con.gridx = 0;
		con.gridy = 1;

		triggerCheckBox = new JCheckBox("Trigger \"Boolean Set\" outport at Startup", triggerAtStartup);
		panel.add(triggerCheckBox, con);
		
		
		
		
		// Runs after both buttons exist, and exactly one ends up selected, which is what lets
		// okPressed read only trueButton.
		if (value) {
			trueButton.setSelected(true);
		} else {
			falseButton.setSelected(true);
		}
	
		return panel;
		

	}

	@Override
	public void destroyGUI() {
		panel.removeAll();
		panel=null;
		trueButton= null;
		falseButton= null;
		triggerCheckBox = null;
	}

	@Override
	public boolean okPressed() {
		// This is false whenever falseButton is the selected one, because the group keeps the two
		// buttons exclusive.
		value = trueButton.isSelected();
		triggerAtStartup = triggerCheckBox.isSelected();
		return super.okPressed();
	}

	
	public void writeData(DataOutputStream dout) {
		try {
			// Same two booleans in the same order as writeExternal, without the superclass data.
			dout.writeBoolean(value);
			dout.writeBoolean(triggerAtStartup);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}

	
	}
}
