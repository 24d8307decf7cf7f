/*
 * Edits four double values and a flag that triggers its outport at startup. The stored values seed
 * four number fields in createGUI, and okPressed copies all of them back only after every field
 * has passed its check. writeExternal saves the four values and the flag, and writeData writes the
 * same sequence as raw doubles and a boolean.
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

public class b19_4DNumberDialog extends PrimaryGUI implements Externalizable {
  static final long serialVersionUID = 819257643245284999L;

  private JPanel panel;
  private NumberTextField value1Field, value2Field, value3Field, value4Field;
  private double value1, value2, value3, value4;
  private JCheckBox startupCheckBox;
  private boolean triggerAtStartup;

  public void writeExternal(ObjectOutput o) throws IOException {
    try {
      ObjectOutputStream out = (ObjectOutputStream) o;
      super.writeExternal(out);
      // The order is value1 to value4 and then the flag; readExternal mirrors it, so adding or
      // moving a value means changing both methods.
      out.writeDouble(value1);
      out.writeDouble(this.value2);
      out.writeDouble(value3);
      out.writeDouble(value4);
      out.writeBoolean(this.triggerAtStartup);
    } catch (Exception e) {
      System.out.println("4DNumberDialog: " + e);
      throw e;
    }
  }

  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    try {
      ObjectInputStream in = (ObjectInputStream) o;
      super.readExternal(in);
      // The reads assign one field at a time, so if the stream ends partway, the earlier fields
      // hold new values and the later ones keep their old contents.
      this.value1 = in.readDouble();
      this.value2 = in.readDouble();
      this.value3 = in.readDouble();
      this.value4 = in.readDouble();
      this.triggerAtStartup = in.readBoolean();
    } catch (Exception e) {
      System.out.println("4DNumberDialog: " + e);
      // An exception whose message is exactly "progress" is printed without a stack trace.
      if (!"progress".equals(e.getMessage())) e.printStackTrace();
      throw e;
    }
  }

  public boolean okPressed() {
    // All four checks must pass before any value changes, so a dialog with one bad field keeps all
    // its previous values and returns false.
    if (value1Field.check() && value2Field.check() && value3Field.check() && value4Field.check()) {
      this.value1 = Double.parseDouble(value1Field.getText().trim());
      this.value2 = Double.parseDouble(value2Field.getText().trim());
      this.value3 = Double.parseDouble(value3Field.getText().trim());
      this.value4 = Double.parseDouble(value4Field.getText().trim());
      // The flag is committed together with the numbers and only on a successful OK.
      this.triggerAtStartup = startupCheckBox.isSelected();
      return super.okPressed();
    } else return false;
  }

  public JComponent createGUI() {
    panel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(new GridBagLayout());
    c.weightx = 1;
    c.weighty = 1;
    c.insets = new Insets(5, 5, 5, 5);


    c.gridx = 0;
    c.gridy = 0;
    JLabel value1Label = new JLabel("Value 1: ");
    panel.add(value1Label, c);
    c.gridx = 1;
    c.weightx = 4;
    value1Field = new NumberTextField(16);
    String val = "" + value1;
    // Whole numbers lose their ".0" for display: -3.0 shows as "-3" and 0.0 as "0", while 0.25 is
    // unchanged.
    if (val.endsWith(".0")) val = val.substring(0, val.length() - 2);
    value1Field.setText(val);
    panel.add(value1Field, c);

    c.gridx = 0;
    c.gridy = 1;
    JLabel value2Label = new JLabel("Value 2: ");
    panel.add(value2Label, c);
    c.gridx = 1;
    c.weightx = 4;
    value2Field = new NumberTextField(16);
    val = "" + value2;
    if (val.endsWith(".0")) val = val.substring(0, val.length() - 2);
    value2Field.setText(val);
    panel.add(value2Field, c);

    c.gridx = 0;
    c.gridy = 2;
    JLabel value3Label = new JLabel("Value 3: ");
    panel.add(value3Label, c);
    c.gridx = 1;
    c.weightx = 4;
    value3Field = new NumberTextField(16);
    val = "" + value3;
    if (val.endsWith(".0")) val = val.substring(0, val.length() - 2);
    value3Field.setText(val);
    panel.add(value3Field, c);

    c.gridx = 0;
    c.gridy = 3;
    JLabel value4Label = new JLabel("Value 4: ");
    panel.add(value4Label, c);
    c.gridx = 1;
    c.weightx = 4;
    value4Field = new NumberTextField(16);
    val = "" + value4;
    if (val.endsWith(".0")) val = val.substring(0, val.length() - 2);
    value4Field.setText(val);
    panel.add(value4Field, c);

    c.gridx = 0;
    c.gridy = 4;
    // The check box spans both columns and is anchored left, below the four rows of values.
    c.gridwidth = 2;
    c.anchor = c.WEST;
    startupCheckBox = new JCheckBox("Trigger \"4D Number Set\" outport at Startup", triggerAtStartup);
    panel.add(startupCheckBox, c);

    return panel;
  }

  public void destroyGUI() {
    panel.removeAll();
    // Nulling the fields leaves the stored values in place, so createGUI can rebuild the fields
    // from them.
    panel = null;
    value1Field = null;
    value2Field = null;
    value3Field = null;
    value4Field = null;
    startupCheckBox = null;
  }

  public void writeData(DataOutputStream o) {
    try {
      // Writes the committed values, not the field contents, so edits that have not been confirmed
      // with OK are not included.
      o.writeDouble(value1);
      o.writeDouble(value2);
      o.writeDouble(value3);
      o.writeDouble(value4);
      o.writeBoolean(triggerAtStartup);
    } catch (Exception e) {
      System.out.println(e);
    }
  }
}
