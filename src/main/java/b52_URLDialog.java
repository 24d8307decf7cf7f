/*
 * Edits a link URL and an HTML frame target name, keeps them through Java externalization and
 * writes them to a data stream. createGUI builds the widgets from the stored url and target, and
 * okPressed copies the widget values back before deferring to PrimaryGUI. destroyGUI drops the
 * widgets, so okPressed works only between createGUI and destroyGUI.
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class b52_URLDialog extends PrimaryGUI implements Externalizable {
	static final long serialVersionUID = 9179709196375198666L;
	private JTextField urlField;
	private JComboBox targetBox;
	private String url = "http://";
	private String target = "_self";
	private JPanel panel;

	public void writeExternal(ObjectOutput out) throws IOException {
		ObjectOutputStream objOut = (ObjectOutputStream) out;
		// readExternal must read the superclass state, url and target in exactly this order.
		super.writeExternal(objOut);
		objOut.writeUTF(url);
		objOut.writeUTF(target);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		ObjectInputStream objIn = (ObjectInputStream) in;
		super.readExternal(objIn);
		url = objIn.readUTF();
		target = objIn.readUTF();
	}

	public boolean okPressed() {
		url = urlField.getText();
		target = targetBox.getSelectedItem().toString();
		return super.okPressed();
	}

	public JComponent createGUI() {
		panel = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		JLabel urlLabel = new JLabel("URL: ");
		panel.add(urlLabel, gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.weightx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		urlField = new JTextField(16);
		urlField.setText(url);
		panel.add(urlField, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		JLabel targetLabel = new JLabel("Target: ");
		panel.add(targetLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		String targets[] = { "_self", "_parent", "_top", "_blank" };
		targetBox = new JComboBox(targets);
		// A stored target that matches a preset, ignoring case, selects that preset. Any other
		// value, such as a custom name typed earlier, is inserted at the top and selected so it
		// survives reopening.
		if (target.equalsIgnoreCase(targets[0]))
			targetBox.setSelectedItem(targets[0]);
		else if (target.equalsIgnoreCase(targets[1]))
			targetBox.setSelectedItem(targets[1]);
		else if (target.equalsIgnoreCase(targets[2]))
			targetBox.setSelectedItem(targets[2]);
		else if (target.equalsIgnoreCase(targets[3]))
			targetBox.setSelectedItem(targets[3]);
		else {
			targetBox.insertItemAt(target, 0);
			targetBox.setSelectedItem(target);
		}
		// The box is editable so a target outside the four presets can be typed, and
		// getSelectedItem in okPressed then returns the typed text.
		targetBox.setEditable(true);
		panel.add(targetBox, gbc);
		return panel;
	}

	public void destroyGUI() {
		panel.removeAll();
		panel = null;
		urlField = null;
		targetBox = null;
	}

	/**
	 * Writes only url then target with writeUTF, without the superclass state that writeExternal
	 * includes.
	 */
	public void writeData(DataOutputStream out) {
		try {
			out.writeUTF(url);
			out.writeUTF(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
