/*
 * The file chooser for images: a preview of the chosen image beside the list.
 */
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser {
	public ImageFileChooser(File dir) {
		super(dir);
		final ImagePanel preview = new ImagePanel();
		preview.setPreferredSize(new Dimension(150, 150));
		setAccessory(preview);
		addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, e -> {
			File f = getSelectedFile();
			if (f != null && f.isFile()) preview.setImageFile(f);
		});
	}
}
