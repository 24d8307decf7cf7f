/*
 * Edits and stores one double and a flag for triggering at startup, through a Swing form that
 * createGUI builds and destroyGUI tears down. createGUI shows the stored value. okPressed copies
 * the form back into the fields only when the number field passes its check. writeExternal and
 * readExternal persist the same two fields after the superclass state, while writeData sends the
 * two fields alone, in the same order, to a plain data stream.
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

public class b10_NumberDialog extends PrimaryGUI implements Externalizable {

	static final long serialVersionUID = 9118093502966213100L;
	/**
	 * Null before createGUI and after destroyGUI, while okPressed dereferences it, so okPressed
	 * only works while the form is built.
	 */
	private NumberTextField numberField;
	private double value;

	private JCheckBox triggerCheckBox;
	private boolean triggerAtStartup;

	JPanel panel;


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// Any ObjectOutput other than an ObjectOutputStream fails this cast, and the catch
			// below prints it and passes it on, so nothing is written.
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			o.writeDouble(value);
			o.writeBoolean(triggerAtStartup);
			
		} catch (Exception e) {
			System.out.println("NumberDialog: " + e);
			throw e;
		}

	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			// Fields are read in the order writeExternal wrote them.
			value = o.readDouble();
			
			// When Project.loadingBuild is below 12 the flag is not read, and triggerAtStartup
			// keeps its prior value, which is false on a fresh object.
			if ( Project.loadingBuild >= 12 ) {
				triggerAtStartup = o.readBoolean();
			}

		} catch (Exception e) {
			System.out.println("NumberDialog: " + e);

			// An exception whose message is exactly "progress" is only printed, without a stack
			// trace.
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();
			}
			throw e;

		}

	}

	@Override
	public boolean okPressed() {
		if (numberField.check()) {
			// Reached only after check() accepted the text, and trim drops surrounding spaces
			// before parsing.
			value = Double.parseDouble(numberField.getText().trim());
			triggerAtStartup = triggerCheckBox.isSelected();
			
			return super.okPressed();
		} else {
			return false;
		}
	}

	@Override
	public JComponent createGUI() {

		panel = new JPanel();

		panel.setLayout(new GridBagLayout());
		GridBagConstraints con = new GridBagConstraints();
		con.insets = new Insets(5, 5, 5, 5);
		con.weightx = 1;
		con.weighty = 1;
		con.gridx = 0;
		con.gridy = 0;
		con.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Value:"), con);
		con.gridx = 1;
		con.weightx = 4.0;
		numberField = new NumberTextField(16);
		// show whole numbers without a trailing ".0"
		String val = value + "";
		// For example, 5.0 becomes the text "5.0" and is shown as "5", while 2.5 stays "2.5".
		if (val.endsWith(".0")) {
			val = val.substring(0, val.length() - 2);
		}
		numberField.setText(val);
		panel.add(numberField, con);
		
		con.gridx = 0;
		con.gridy = 1;
		// The check box spans both columns of row 1, under the label and the field.
		con.gridwidth = 2;

		con.anchor = GridBagConstraints.WEST;
		triggerCheckBox = new JCheckBox("Trigger \"Number Set\" outport at Startup", triggerAtStartup);
		panel.add(triggerCheckBox, con);
		
		
		return panel;

	}

	@Override
	public void destroyGUI() {
		panel.removeAll();
		panel = null;
		numberField = null;
		triggerCheckBox = null;
	}



	@Override
	public void writeData(DataOutputStream dout) {
		try {
			// Same fields and order as writeExternal, but without the superclass data.
			dout.writeDouble(value);
			dout.writeBoolean(triggerAtStartup);
		} catch (IOException ioe) {
			System.out.println(":" + ioe);
		}

	
	}
	

	
	
	}
