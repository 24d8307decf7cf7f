/*
 * Edits three double values and a flag that triggers its outport at startup. createGUI fills three
 * number fields from the stored values, and okPressed parses them back only when every field
 * passes its check. The same four values are saved by writeExternal and written again, in the same
 * order, by writeData.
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

public class b18_3DNumberDialog extends PrimaryGUI implements Externalizable {
  static final long serialVersionUID = -1472401858901753475L;

  private JPanel panel;
  private NumberTextField value1Field, value2Field, value3Field;
  private double value1, value2, value3;
  private JCheckBox startupCheckBox;
  private boolean triggerAtStartup;

  /**
   * The stream order is value1, value2, value3, then the flag, and readExternal must read them in
   * exactly that order.
   */
  public void writeExternal(ObjectOutput o) throws IOException {
    try {
      ObjectOutputStream out = (ObjectOutputStream) o;
      super.writeExternal(out);
      out.writeDouble(value1);
      out.writeDouble(this.value2);
      out.writeDouble(value3);
      out.writeBoolean(this.triggerAtStartup);
    } catch (Exception e) {
      System.out.println("3DNumberDialog: " + e);
      throw e;
    }
  }

  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    try {
      ObjectInputStream in = (ObjectInputStream) o;
      super.readExternal(in);
      value1 = in.readDouble();
      value2 = in.readDouble();
      value3 = in.readDouble();
      // If the stream ends early, the exception is printed and passed on, and any value not yet
      // read keeps its previous contents.
      triggerAtStartup = in.readBoolean();
    } catch (Exception e) {
      System.out.println("3DNumberDialog: " + e);
      if (!"progress".equals(e.getMessage())) e.printStackTrace();
      throw e;
    }
  }

  public boolean okPressed() {
    // If any field fails its check, nothing is stored and false is returned; the checks stop at
    // the first failing field.
    if (value1Field.check() && value2Field.check() && value3Field.check()) {
      // The text is trimmed before parsing, so spaces typed around a number are accepted.
      this.value1 = Double.parseDouble(value1Field.getText().trim());
      this.value2 = Double.parseDouble(value2Field.getText().trim());
      this.value3 = Double.parseDouble(value3Field.getText().trim());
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
    c.anchor = c.WEST;
    JLabel value1Label = new JLabel("Value 1: ");
    panel.add(value1Label, c);
    c.gridx = 1;
    c.weightx = 4;
    value1Field = new NumberTextField(16);
    String val = "" + value1;
    // Drops a trailing ".0" so whole numbers show without a fraction: 5.0 becomes "5", while 2.5
    // and 1.0E10 are left as they are.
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
    c.gridwidth = 2;
    c.anchor = c.WEST;
    // The check box starts from the stored flag and is read back only in okPressed.
    startupCheckBox = new JCheckBox("Trigger \"3D Number Set\" outport at Startup", triggerAtStartup);
    panel.add(startupCheckBox, c);

    return panel;
  }

  public void destroyGUI() {
    // Only the controls are released here; the stored values remain, and createGUI rebuilds the
    // fields from them.
    panel.removeAll();
    panel = null;
    value1Field = null;
    value2Field = null;
    value3Field = null;
    startupCheckBox = null;
  }

  public void writeData(DataOutputStream o) {
    try {
      o.writeDouble(value1);
      o.writeDouble(value2);
      o.writeDouble(value3);
      o.writeBoolean(triggerAtStartup);
    } catch (Exception e) {
      System.out.println(e);
    }
  }
}
