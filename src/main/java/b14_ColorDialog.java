/*
 * Lets the user pick a color with a JColorChooser and set a trigger-at-startup flag. createGUI
 * seeds the chooser from the stored color, okPressed copies the chooser's color and the flag back,
 * and getColor returns the stored color. Both writeExternal and writeData persist the color as the
 * single int from getRGB, followed by the flag.
 */
import java.awt.Color;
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
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class b14_ColorDialog extends PrimaryGUI implements Externalizable {

	static final long serialVersionUID = 6232503898946401021L;

	private JColorChooser colorChooser;
	/**
	 * Black until a color is loaded or confirmed.
	 */
	private Color color = Color.black;
	
	private JCheckBox triggerCheckBox;
	private boolean triggerAtStartup;


	
	private JPanel panel;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);
			// getRGB packs alpha, red, green and blue into one int, 8 bits each.
			o.writeInt(color.getRGB());
			o.writeBoolean(triggerAtStartup);
		} catch (Exception e) {
			System.out.println("ColorDialog: " + e);
			throw e;
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			// The alpha bits that getRGB wrote are kept.
			color = new Color(o.readInt(), true);
			// When Project.loadingBuild is below 12 no flag is read, and triggerAtStartup keeps
			// its prior value.
			if ( Project.loadingBuild >= 12 ) {
				triggerAtStartup = o.readBoolean();
			}
			
		} catch (Exception e) {
			System.out.println("ColorDialog: " + e);
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();
			}
			throw e;
		}

	}

	public JComponent createGUI()  {
	
		
		panel = new JPanel();
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints con = new GridBagConstraints();
		con.insets = new Insets(5, 5, 5, 5);


		con.weightx = 1;
		con.weighty = 1;
		con.gridx = 0;
		con.gridy = 0;

		colorChooser = new JColorChooser();
		colorChooser.setColor(color);
		
		
		panel.add(colorChooser, con);
		con.gridx = 0;
		con.gridy = 1;

		con.anchor = GridBagConstraints.WEST;
		triggerCheckBox = new JCheckBox("Trigger \"Color Set\" outport at Startup", triggerAtStartup);
		panel.add(triggerCheckBox, con);
		
		return panel;
		
		
	}

	@Override
	public void destroyGUI() {
		// The chooser is cleared here, and okPressed dereferences it, so okPressed must run before
		// destroyGUI.
		colorChooser = null;
		panel.removeAll();
		panel=null;
		triggerCheckBox = null;
	}


	public boolean okPressed() {
		color = colorChooser.getColor();
		triggerAtStartup = triggerCheckBox.isSelected();
		return super.okPressed();
	}

	/**
	 * Returns the stored color, not the chooser's current selection.
	 */
	public Color getColor() {

		return color;
	}

	public void writeData(DataOutputStream dout) {
		try {
			dout.writeInt(color.getRGB());
			dout.writeBoolean(triggerAtStartup);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}
	}

}
