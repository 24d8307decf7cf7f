/*
 * Edits two doubles, labelled "Value 1" and "Value 2", and a trigger-at-startup flag. createGUI
 * fills both number fields from the stored pair. okPressed commits both values together, and only
 * when both fields pass their check. Both persistence methods write x, then y, then the flag:
 * writeExternal puts the superclass state first, while writeData writes only these three fields.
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

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class b13_LocationDialog extends PrimaryGUI implements Externalizable {

	static final long serialVersionUID = 4706859416618107347L;

	/**
	 * Created in createGUI and nulled in destroyGUI, so okPressed needs the form to be built.
	 */
	private NumberTextField xField, yField;
	private double xValue;
	private double yValue;

	private JCheckBox triggerCheckBox;
	private boolean triggerAtStartup;

	private JPanel panel;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {

			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			o.writeDouble(xValue);
			o.writeDouble(yValue);
			o.writeBoolean(triggerAtStartup);
		} catch (Exception e) {
			System.out.println("2D Number Dialog: " + e);
			throw e;
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {

			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			// x is read before y, matching the write order.
			xValue = o.readDouble();
			yValue = o.readDouble();
			
			// When Project.loadingBuild is below 12 no flag is read, and triggerAtStartup keeps
			// its prior value.
			if ( Project.loadingBuild >= 12 ) {
				triggerAtStartup = o.readBoolean();
			}
			
		} catch (Exception e) {
			System.out.println("2D Number Dialog: " + e);
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();
			}
			throw e;
		}

	}

	@Override
	public boolean okPressed() {

		// Because of &&, yField.check() runs only if xField passes. If either check fails, nothing
		// is stored and false is returned, so a new x is never paired with an old y.
		if (xField.check() && yField.check()) {
			xValue = Double.parseDouble(xField.getText().trim());
			yValue = Double.parseDouble(yField.getText().trim());
			triggerAtStartup = triggerCheckBox.isSelected();
			return super.okPressed();
		} else {
			return false;
		}
	}


	public JComponent createGUI() {
	
		panel = new JPanel();
		GridBagConstraints consts = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		consts.weightx = 1;
		consts.weighty = 1;
		consts.insets = new Insets(5, 5, 5, 5);
		// set the insets to 5 pixels around
		consts.gridx = 0; // set the starting column to 0
		consts.gridy = 0; // set the starting row to 0
		consts.anchor = GridBagConstraints.WEST;

		JLabel label = new JLabel("Value 1: ");
		panel.add(label, consts); // add the label

		// text field for entering input text
		consts.anchor = GridBagConstraints.WEST;
		consts.gridx = 1;
		consts.weightx = 4.0;
		xField = new NumberTextField(16);
		// For example, 3.0 is shown as "3", while -0.5 stays "-0.5".
		String val = xValue + "";
		if (val.endsWith(".0")) {
			val = val.substring(0, val.length() - 2);
		}
		xField.setText(val);
		panel.add(xField, consts);

		consts.gridx = 0;
		consts.gridy = 1;
		JLabel label2 = new JLabel("Value 2: ");
		panel.add(label2, consts);
		consts.gridx = 1;
		consts.weightx = 4.0;
		yField = new NumberTextField(16);
		// The y value gets the same trailing ".0" trimming as x.
		String val2 = yValue + "";
		if (val2.endsWith(".0")) {
			val2 = val2.substring(0, val2.length() - 2);
		}
		yField.setText(val2);

		panel.add(yField, consts);

		consts.gridx = 0;
		consts.gridy = 2;
		// Row 2 spans both columns, below the two value rows.
		consts.gridwidth = 2;

		consts.anchor = GridBagConstraints.WEST;
		triggerCheckBox = new JCheckBox("Trigger \"2D Number Set\" outport at Startup", triggerAtStartup);
		panel.add(triggerCheckBox, consts);

	
		return panel;
		
	}

	@Override
	public void destroyGUI() {
		panel.removeAll();
		panel = null;
		xField = null;
		yField = null;
		triggerCheckBox=null;
	}

	public void writeData(DataOutputStream dout) {
		try {
			// Same order as writeExternal, without the superclass data. This catch takes any
			// Exception, not just IOException.
			dout.writeDouble(xValue);
			dout.writeDouble(yValue);
			dout.writeBoolean(triggerAtStartup);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
