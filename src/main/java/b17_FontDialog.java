/*
 * Edits a font as a family from a fixed list, a point size, and bold and italic flags, with a live
 * preview. The committed state is fontIndex, size, italic and bold. createGUI seeds the controls
 * from that state, and okPressed copies the controls back once the size field validates. getFont
 * builds the Font from the controls while the GUI exists and from the committed fields after
 * destroyGUI clears them, so writeData writes whichever set is current.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class b17_FontDialog extends PrimaryGUI implements ActionListener, Externalizable {
  static final long serialVersionUID = -1153612932882574565L;

  private JPanel panel;
  private JComboBox fontComboBox;
  private JLabel previewLabel;
  private NumberTextField sizeField;
  private JCheckBox italicCheckBox, boldCheckBox;
  /**
   * fontIndex is the index into fontNames of the chosen family, and size starts at 12 points.
   */
  private int size = 12, fontIndex;
  private boolean italic, bold;
  /**
   * The order of this list fixes what each value of fontIndex means, so reordering it changes which
   * family a saved dialog loads.
   */
  private static final String fontNames[];

  static {
    fontNames = new String[]{"Helvetica", "TimesRoman", "Courier", "Dialog", "DialogInput", "ZapfDingbats"};
  }

  public void writeExternal(ObjectOutput o) throws IOException {
    try {
      ObjectOutputStream out = (ObjectOutputStream) o;
      super.writeExternal(out);
      // readExternal reads these four values back in the same order, so the two methods must
      // change together.
      out.writeInt(this.fontIndex);
      out.writeInt(size);
      out.writeBoolean(this.italic);
      out.writeBoolean(this.bold);

    } catch (Exception e) {
      System.out.println("FontDialog: " + e);
      throw e;
    }
  }

  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    try {
      ObjectInputStream in = (ObjectInputStream) o;
      super.readExternal(in);
      this.fontIndex = in.readInt();
      size = in.readInt();
      italic = in.readBoolean();
      bold = in.readBoolean();

    } catch (Exception e) {
      System.out.println("FontDialog: " + e);
      if (!"progress".equals(e.getMessage())) e.printStackTrace();
      throw e;
    }
  }

  public boolean okPressed() {
    // An invalid size returns false before any field is assigned, so family and style edits are
    // not committed either.
    if (sizeField.check()) {
      size = sizeField.getInteger();
      italic = italicCheckBox.isSelected();
      bold = boldCheckBox.isSelected();
      this.fontIndex = fontComboBox.getSelectedIndex();
      return super.okPressed();
    } else return false;
  }

  public JComponent createGUI() {
    panel = new JPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(gridBag);

    c.insets = new Insets(5, 5, 5, 5);
    c.weightx = 1;
    c.weighty = 1;

    fontComboBox = new JComboBox();
    for (int i = 0; i < fontNames.length; i++) {
      fontComboBox.addItem(fontNames[i]);
    }
    fontComboBox.setSelectedIndex(this.fontIndex);
    fontComboBox.addActionListener(this);
    // Every control uses the same "update" command, so any change to family, size or style
    // refreshes the preview through actionPerformed.
    fontComboBox.setActionCommand("update");
    c.gridwidth = 1;
    gridBag.setConstraints(fontComboBox, c);
    panel.add(fontComboBox);

    JPanel sizePanel = new JPanel();
    sizePanel.add(new JLabel("Size: "));
    sizeField = new NumberTextField(4);
    sizeField.setType(1);
    sizeField.setMin(1.0);
    sizeField.setText("" + this.size);
    sizeField.setActionCommand("update");
    sizeField.addActionListener(this);
    sizePanel.add(sizeField);
    c.gridx = 1;
    gridBag.setConstraints(sizePanel, c);
    panel.add(sizePanel);

    boldCheckBox = new JCheckBox("Bold");
    boldCheckBox.setSelected(this.bold);
    boldCheckBox.setActionCommand("update");
    boldCheckBox.addActionListener(this);
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 1;
    gridBag.setConstraints(boldCheckBox, c);
    panel.add(boldCheckBox);

    italicCheckBox = new JCheckBox("Italic");
    italicCheckBox.setSelected(this.italic);
    italicCheckBox.setActionCommand("update");
    italicCheckBox.addActionListener(this);
    c.gridx = 1;
    gridBag.setConstraints(italicCheckBox, c);
    panel.add(italicCheckBox);

    previewLabel = new JLabel("Example Text");
    previewLabel.setHorizontalAlignment(previewLabel.CENTER);
    previewLabel.setPreferredSize(new Dimension(200, 150));
    c.gridx = 0;
    c.gridy = 2;
    c.fill = c.BOTH;
    c.gridwidth = 2;
    gridBag.setConstraints(previewLabel, c);
    panel.add(previewLabel);

    JButton previewButton = new JButton("Update Preview");
    previewButton.setActionCommand("update");
    previewButton.addActionListener(this);
    c.gridx = 0;
    c.gridy = 3;
    c.fill = c.NONE;
    c.gridwidth = 2;
    gridBag.setConstraints(previewButton, c);
    panel.add(previewButton);

    // This call must come after all controls exist, because getFont reads the combo box, both check
    // boxes and the size field.
    updatePreview();

    return panel;
  }

  public void destroyGUI() {
    panel.removeAll();
    fontComboBox = null;
    previewLabel = null;
    sizeField = null;
    italicCheckBox = null;
    boldCheckBox = null;
    panel = null;
  }

  public Font getFont() {
    // destroyGUI nulls the combo box, which switches this method to the committed fields.
    if (fontComboBox == null) {
      // The style bits match Font.BOLD (1) and Font.ITALIC (2), so bold and italic together give
      // 3.
      int style = 0;
      if (this.bold) style += Font.BOLD;
      if (this.italic) style += Font.ITALIC;
      return (new Font(fontNames[this.fontIndex], style, this.size));
    } else {
      // Reads the combo box's selected name, not fontIndex, so the preview shows edits that have
      // not yet been confirmed with OK.
      String fontName = (String) fontComboBox.getSelectedItem();
      int fontStyle = 0;
      if (boldCheckBox.isSelected()) fontStyle += Font.BOLD;
      if (italicCheckBox.isSelected()) fontStyle += Font.ITALIC;
      int fontSize = sizeField.getInteger();
      return (new Font(fontName, fontStyle, fontSize));
    }
  }

  public void updatePreview() {
    previewLabel.setFont(getFont());
    // Invalidating the label before validating the panel lets the layout take up the size of the
    // new font.
    previewLabel.invalidate();
    panel.validate();
    panel.repaint();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals("update")) {
      updatePreview();
    }
  }

  public void writeData(DataOutputStream o) {
    try {
      Font f = getFont();
      // Writes the name, the style bits and the point size in that order; bold 14-point Courier
      // gives "Courier", 1, 14.
      o.writeUTF(f.getName());
      o.writeInt(f.getStyle());
      o.writeInt(f.getSize());
    } catch (IOException e) {
      System.out.println(e);
    }
  }
}
