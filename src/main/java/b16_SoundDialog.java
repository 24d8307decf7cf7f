/*
 * Lets the user pick an AU sound file, preview it with play and stop buttons, and persist the
 * chosen file name. Browsing hands the chosen file to changeSound, which stores the name of the
 * file dependency created for it and updates the label. Playback loads the clip from the tmpfiles
 * directory under that name. createGUI keeps a copy of the name so cancelPressed can restore it,
 * and OK, cancel and every button press stop any clip still playing.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class b16_SoundDialog extends PrimaryGUI implements ActionListener, Externalizable {
  static final long serialVersionUID = 8560439599735277890L;

  private JPanel panel;
  /**
   * The placeholder "dummyFileName" marks that no sound has been chosen yet; readExternal replaces
   * it with the default sound.
   */
  private String fileName = "dummyFileName", previousFileName;
  private JButton browseButton, playButton, stopButton;
  private JLabel fileLabel;
  /**
   * This field is static, so one clip reference is shared by every instance of this dialog, and
   * stopping or clearing it affects whichever dialog last started playback.
   */
  private static AudioClip audioClip = null;

  public void writeExternal(ObjectOutput o) throws IOException {
    ObjectOutputStream out = (ObjectOutputStream) o;
    super.writeExternal(out);
    out.writeObject(fileName);
  }

  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    ObjectInputStream in = (ObjectInputStream) o;
    super.readExternal(in);
    fileName = (String) in.readObject();
    // A restored placeholder name is swapped for a dependency on sound/default.au, and only the
    // name of that dependency is kept.
    if (fileName.equals("dummyFileName")) {
      fileName = createFileDep(new File("sound" + File.separator + "default.au"), 1, true).getName();
    }
  }

  public boolean okPressed() {
    if (audioClip != null) audioClip.stop();
    return super.okPressed();
  }

  public void cancelPressed() {
    if (audioClip != null) audioClip.stop();
    // Restores the name captured when the GUI was built, which undoes any sound chosen with browse
    // in this session.
    fileName = previousFileName;
    super.cancelPressed();
  }

  public JComponent createGUI() {
    previousFileName = fileName;
    panel = new JPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    panel.setLayout(gridBag);

    c.weightx = 1;
    c.weighty = 1;
    c.insets = new Insets(5, 5, 5, 5);

    fileLabel = new JLabel(removeCheckSum(fileName));
    c.gridy = 0;
    c.gridx = 0;
    panel.add(fileLabel, c);

    browseButton = new JButton("...");
    browseButton.addActionListener(this);
    c.gridx = 1;
    panel.add(browseButton, c);


    c.insets = new Insets(20, 5, 5, 5);

    playButton = new JButton("Play");
    playButton.addActionListener(this);

    c.gridwidth = 1;
    c.anchor = c.EAST;
    c.gridy = 1;
    c.gridx = 0;
    panel.add(playButton, c);

    stopButton = new JButton("Stop");
    stopButton.addActionListener(this);
    c.anchor = c.EAST;
    c.gridy = 1;
    c.gridx = 1;
    panel.add(stopButton, c);

    return panel;
  }

  public void destroyGUI() {
    panel.removeAll();
    browseButton = null;
    playButton = null;
    stopButton = null;
    fileLabel = null;
    audioClip = null;
    panel = null;
  }

  public void actionPerformed(ActionEvent evt) {
    if (audioClip != null) {
      audioClip.stop();
    }
    if (evt.getSource() == browseButton) {
      File temp = null;
      JFileChooser fc = new JFileChooser(new File("wobprojects"));
      // Slot 7 of Preferences.dirs remembers the folder of the last chosen sound. It is used only
      // if that folder still exists, and it is overwritten after each approved choice.
      if (Preferences.dirs.elementAt(7) != null) {
        File dir = (File) Preferences.dirs.elementAt(7);
        if (dir.exists()) fc.setCurrentDirectory(dir);
      }
      fc.setFileFilter(new MyFileFilter("au", "AU Sound"));

      int returnVal = fc.showOpenDialog(getDialog());

      // Cancelling or closing the chooser leaves the current sound unchanged.
      if (returnVal != JFileChooser.APPROVE_OPTION) {
        return;
      }

      File file = fc.getSelectedFile();
      Preferences.dirs.setElementAt(file.getParentFile(), 7);
      changeSound(file);
    } else if (evt.getSource() == playButton) {
      try {
        if (audioClip != null) audioClip.stop();
        // A new clip is created on every press of play, so a newly chosen file is heard without
        // reopening the dialog.
        audioClip = Applet.newAudioClip(new File("tmpfiles" + File.separator + this.fileName).toURL());
        audioClip.play();
      } catch (Exception e) {
        System.out.println("Sound: " + e);
      }
    } else if (evt.getSource() == stopButton) {
      if (audioClip != null) audioClip.stop();
    }
  }

  public void changeSound(File file) {
    this.fileName = createFileDep(file, 1, true).getName();
    fileLabel.setText(removeCheckSum(this.fileName));
  }

  //functions for externalizing
  public void writeData(DataOutputStream o) {
    try {
      // Writes only the file name, as UTF, which is the same value that writeExternal stores.
      o.writeUTF(fileName);
    } catch (IOException e) {
      System.out.println(e);
    }
  }
}
