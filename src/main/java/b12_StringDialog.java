/*
 * Edits a block of text in a scrolling text area, plus a trigger-at-startup flag. createGUI seeds
 * the area from the stored text, and okPressed copies the text and flag back without any
 * validation. getString exposes the stored text, not what is on screen. writeExternal and
 * writeData both encode the text with writeUTF, followed by the flag.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class b12_StringDialog extends PrimaryGUI implements Externalizable {

	static final long serialVersionUID = 7939300311453139239L;

	private JTextArea textArea;
	/**
	 * Shown in a new dialog until readExternal or okPressed replaces it.
	 */
	private String text = "Example Text";

	private JCheckBox triggerCheckBox;
	private boolean triggerAtStartup;

	private JPanel panel;

	public void writeExternal(ObjectOutput out) throws IOException {

		try {
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			// writeUTF throws UTFDataFormatException when the modified UTF-8 encoding exceeds
			// 65535 bytes, and the catch below then prints it and passes it on, after the superclass
			// data has already been written.
			o.writeUTF(text);
			o.writeBoolean(triggerAtStartup);
		} catch (Exception e) {
			System.out.println("WriteTextDialog: " + e);
			throw e;
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			text = o.readUTF();
			
			// When Project.loadingBuild is below 12 no flag is read, and triggerAtStartup keeps
			// its prior value.
			if ( Project.loadingBuild >= 12 ) {
				triggerAtStartup = o.readBoolean();
			}

		} catch (Exception e) {
			System.out.println("ReadTextDialog: " + e);
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();
			}
			throw e;
		}

	}


	@Override
	public boolean okPressed() {
		// Any text is accepted, including an empty one.
		text = textArea.getText();
		triggerAtStartup = triggerCheckBox.isSelected();
		return super.okPressed();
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

		// 15 rows by 70 columns sets the preferred size, and the scroll pane handles text that is
		// larger.
		textArea = new JTextArea(15, 70);
		textArea.setText(text);
		panel.add(new JScrollPane(textArea), con);

		con.gridx = 0;
		con.gridy = 1;
		con.gridwidth = 2;

		con.anchor = GridBagConstraints.WEST;
		triggerCheckBox = new JCheckBox("Trigger \"Text Set\" outport at Startup", triggerAtStartup);
		panel.add(triggerCheckBox, con);
		
		
	
		return panel;
		
		
	}

	@Override
	public void destroyGUI() {
		panel.removeAll();
		textArea=null;
		panel=null;
		triggerCheckBox= null;
		
	}



	/**
	 * Returns the last confirmed or loaded text, not unconfirmed edits still in the area.
	 */
	public String getString() {
		return text;
	}

	
	public void writeData(DataOutputStream dout) {
		try {
			dout.writeUTF(text);
			dout.writeBoolean(triggerAtStartup);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}

	
	}

}
