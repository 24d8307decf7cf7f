/*
 * Configures an image element: the image file it shows, and flags for tiling, blue mask mode,
 * dynamic loading and antialiasing. An ImagePanel previews the file under tmpfiles, and it
 * outlives the form because destroyGUI never clears it. Choosing a new file swaps the file name
 * and resizes the operator area at once, so cancelPressed restores the name saved when the form
 * opened. okPressed commits only the check boxes, since the file name is committed as soon as it
 * is picked. Persistence writes the file name, then four flags.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class b15_ImageDialog extends PrimaryGUI implements ActionListener, Externalizable {

	static final long serialVersionUID = -2364472749683539787L; 

	private ImagePanel imagePanel;
	private JButton spareButton, changeImageButton;
	private JLabel widthLabel, heightLabel;
	private JLabel fileNameLabel;
	private JCheckBox tileCheckBox, blueMaskCheckBox, loadDynamicallyCheckBox, antialiasCheckBox;
	private JPanel panel;

	/**
	 * readExternal replaces this value with a file made from images/default.jpg.
	 */
	private String imageFileName = "justDraggedIn321";
	private boolean tile = false;
	private boolean blueMask;
	private boolean loadDynamically;
	private boolean antialias;

	/**
	 * The name in effect when createGUI ran, which cancelPressed uses to undo an image change.
	 */
	private String lastFileName;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream o = (ObjectOutputStream) out;
			super.writeExternal(o);

			// writeObject here pairs with readObject in readExternal, whereas writeData writes the
			// same name with writeUTF.
			o.writeObject(imageFileName);
			o.writeBoolean(tile);
			o.writeBoolean(blueMask);
			o.writeBoolean(loadDynamically);
			o.writeBoolean(antialias);

		} catch (Exception e) {
			System.out.println("ImageDialog: " + e);
			throw e;
		}

	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		try {
			ObjectInputStream o = (ObjectInputStream) in;
			super.readExternal(o);
			imageFileName = (String) o.readObject();

			// tile is read right after the name, before the placeholder check, which keeps the
			// stream order writeExternal used.
			tile = o.readBoolean();
			if (new File("tmpfiles" + File.separator + imageFileName) == null) {
			}
			if (imageFileName.equals("justDraggedIn321")) // because there is no
														  // image file yet
			{
				// The stored name becomes the name of the file that createFileDep returns for
				// images/default.jpg.
				imageFileName = createFileDep(new File("images" + File.separator + "default.jpg"), 1, true).getName();
			}

			// The remaining flags are read in their write order.
			blueMask = o.readBoolean();

			loadDynamically = o.readBoolean();
			antialias = o.readBoolean();

		} catch (Exception e) {
			System.out.println("ImageDialog: " + e);
			if (!"progress".equals(e.getMessage())) {
				e.printStackTrace();

			}
			throw e;

		}

	}

	@Override
	public boolean okPressed() {
		// The file name is not set here, because replaceImage already committed it when the file
		// was chosen.
		tile = tileCheckBox.isSelected();
		blueMask = blueMaskCheckBox.isSelected();
		loadDynamically = loadDynamicallyCheckBox.isSelected();
		antialias = antialiasCheckBox.isSelected();

		return super.okPressed();
	}



	@Override
	public JComponent createGUI()  {


		// This snapshot lets cancelPressed revert an image chosen while the form is open.
		lastFileName = imageFileName;
		
		panel = new JPanel();

		// The preview is created only on the first call; later forms reuse the same panel.
		createImagePanel();

	
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();

		panel.setLayout(gridbag);

		con.weightx = 1;
		con.weighty = 1;
		con.insets = new Insets(3, 5, 3, 5);

		panel.setLayout(gridbag);
		con.anchor = GridBagConstraints.CENTER;
		fileNameLabel = new JLabel("-");
		con.gridx = 0;
		con.gridy = 0;
		con.gridwidth = 2;

		gridbag.setConstraints(fileNameLabel, con);
		panel.add(fileNameLabel);

		// another row
		imagePanel.setPreferredSize(new Dimension(200, 150));
		con.gridx = 0;
		con.gridy = 1;
		con.gridwidth = 2;

		gridbag.setConstraints(imagePanel, con);
		panel.add(imagePanel);

		widthLabel = new JLabel("-");
		widthLabel.setPreferredSize(new Dimension(90, 16));

		con.gridwidth = 1;

		con.gridx = 0;
		con.gridy = 2;
		gridbag.setConstraints(widthLabel, con);
		panel.add(widthLabel);
		heightLabel = new JLabel("-");
		heightLabel.setPreferredSize(new Dimension(90, 16));
		con.gridx = 1;
		gridbag.setConstraints(heightLabel, con);
		panel.add(heightLabel);

		// another row
		tileCheckBox = new JCheckBox("Tile", tile);
		con.gridy = 3;
		con.gridwidth = 2;
		con.gridx = 0;
		con.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(tileCheckBox, con);
		panel.add(tileCheckBox);

		// created for its state but not shown in the panel
		loadDynamicallyCheckBox = new JCheckBox("Load Dynamically", loadDynamically);
		con.gridy = 4;
		con.gridx = 0;
		gridbag.setConstraints(loadDynamicallyCheckBox, con);

		blueMaskCheckBox = new JCheckBox("Blue Mask Mode", blueMask);
		blueMaskCheckBox.setActionCommand("bluemask");
		// Blue mask is enabled only if the current image contains transparency; replaceImage judges
		// it again for a new image.
		blueMaskCheckBox.setEnabled(imagePanel.containsTransparency());
		blueMaskCheckBox.addActionListener(this);
		con.gridy = 5;
		con.gridx = 0;
		gridbag.setConstraints(blueMaskCheckBox, con);
		panel.add(blueMaskCheckBox);

		antialiasCheckBox = new JCheckBox("Antialiasing (Supersampling)", antialias);
		con.gridy = 6;
		con.gridx = 0;
		gridbag.setConstraints(antialiasCheckBox, con);
		panel.add(antialiasCheckBox);

		changeImageButton = new JButton("Change Image...");
		changeImageButton.setActionCommand("changeimage");
		changeImageButton.addActionListener(this);
		
		con.anchor = GridBagConstraints.CENTER;
		
		con.gridx = 0;
		con.gridy = 7;
		gridbag.setConstraints(changeImageButton, con);
		panel.add(changeImageButton);

		// Must come after the labels and the image panel exist, since it writes to all three
		// labels and reads the panel.
		updateLabels();
		
		
		return panel;
	}

	@Override
	public void destroyGUI() {
		panel.removeAll();
		spareButton = null;
		changeImageButton = null;
		widthLabel = null;
		heightLabel = null;
		fileNameLabel = null;
		tileCheckBox = null;
		blueMaskCheckBox = null;
		loadDynamicallyCheckBox = null;
		antialiasCheckBox = null;
		panel=null;
	}

	/**
	 * While the form exists this reports the unconfirmed check box state; otherwise it returns the
	 * stored flag.
	 */
	public boolean isTile() {
		if (tileCheckBox != null) {
			return tileCheckBox.isSelected();
		} else {
			return tile;
		}
	}
	
	public void cancelPressed() {
		// Runs only if a different image was chosen during this session. Replacing again with the
		// tmpfiles copy of the earlier name also restores the labels and the operator area size.
		if ( lastFileName != null && ( ! lastFileName.equals(imageFileName))) {
			replaceImage(new File("tmpfiles" + File.separator + lastFileName));
		}
		// Undoes any preview toggle made with the blue mask check box by reapplying the stored
		// flag.
		imagePanel.setToBlueMask(blueMask);
		super.cancelPressed();
	}
	

	/**
	 * The labels are non-null only while the form exists; it is called from createGUI and from
	 * replaceImage.
	 */
	private void updateLabels() {
		widthLabel.setText("Width: " + imagePanel.getImageDimension().width);
		heightLabel.setText("Height: " + imagePanel.getImageDimension().height);
		fileNameLabel.setText(removeCheckSum(imageFileName));
	}

	/**
	 * Returns the ImagePanel, creating it first if it does not exist yet.
	 */
	public ImagePanel getImagePanel() {
		if (imagePanel == null) {
			createImagePanel();
		}
		return imagePanel;
	}

	/**
	 * The guard means the panel and its image file are set up once, from the stored name under
	 * tmpfiles.
	 */
	private void createImagePanel() {
		if (imagePanel == null) {
			imagePanel = new ImagePanel();
			imagePanel.setImageFile(new File("tmpfiles" + File.separator + imageFileName));
			imagePanel.setToBlueMask(blueMask);
			imagePanel.repaint();
		}
	}

	private void replaceImage(File f) {
		// The new name comes from the file createFileDep returns, and the preview then loads that
		// name from tmpfiles.
		imageFileName = createFileDep(f, 1, true).getName();
		imagePanel.setImageFile(new File("tmpfiles" + File.separator + imageFileName));
		updateLabels();
		blueMaskCheckBox.setEnabled(imagePanel.containsTransparency());
		imagePanel.repaint();

		// Keeps the area's position and takes the image's size. For example, an area at (10, 20)
		// sized 200x150, with a 640x480 image, becomes (10, 20) sized 640x480.
		Rectangle oldImageRect = getWobModel().getOperatorAreaModel().getOperatorArea();
		getWobModel().getOperatorAreaModel().setOperatorArea(new Rectangle(oldImageRect.x, oldImageRect.y, imagePanel.getImageDimension().width, imagePanel.getImageDimension().height));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("changeimage")) {
			JFileChooser fc = null;
			 fc = new ImageFileChooser(new File("images"));
			
			// Slot 6 of Preferences.dirs holds the folder of the last picked image, and it is used
			// as the start directory only if it still exists.
			if (Preferences.dirs.elementAt(6) != null) {
				File f = (File) Preferences.dirs.elementAt(6);
				if (f.exists()) {
					fc.setCurrentDirectory(f);
				}
			}

		
			// Only files with the jpg and gif extensions pass this filter.
			MyFileFilter filter = new MyFileFilter("jpg", "JPG,GIF images");
			filter.addExtension("gif");
			fc.setFileFilter(filter);
			// Show it.
			int returnVal = fc.showOpenDialog(getDialog());

			// Process the results.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				// Saved so that the next chooser opens in this folder.
				Preferences.dirs.setElementAt(f.getParentFile(), 6);

				replaceImage(f);
			}
		} else if (e.getActionCommand().equals("bluemask")) {
			// Changes only the preview; the stored blueMask changes in okPressed.
			imagePanel.setToBlueMask(blueMaskCheckBox.isSelected());
		}
	}



	public void writeData(DataOutputStream dout) {
		try {
			// This uses writeUTF rather than the writeObject used in writeExternal, so each reader
			// must use the matching read.
			dout.writeUTF(imageFileName);
			dout.writeBoolean(tile);
			dout.writeBoolean(blueMask);
			dout.writeBoolean(loadDynamically);
			dout.writeBoolean(antialias);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}

	}

}
