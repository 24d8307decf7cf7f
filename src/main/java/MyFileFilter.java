/*
 * A file chooser filter for one or more file name extensions.
 */
import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter {
	private Vector exts = new Vector();
	private String description;

	public MyFileFilter(String ext, String description) {
		this.description = description;
		addExtension(ext);
	}

	public void addExtension(String ext) {
		exts.addElement("." + ext.toLowerCase());
	}

	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		for (int i = 0; i < exts.size(); i++)
			if (f.getName().toLowerCase().endsWith((String) exts.elementAt(i))) return true;
		return false;
	}

	public String getDescription() {
		return description;
	}
}
