/*
 * Test helper: builds a project as the editor does, sets dialog fields as a user types them, and
 * opens the exported project in the Player.
 */
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

public class Editing {
	static Project newProject() throws Exception {
		WF.project = new Project();
		return WF.project;
	}

	/** The n-th component of class c in the tree of p. */
	static Component find(Container p, Class c, int[] n) {
		for (Component k : p.getComponents()) {
			if (c.isInstance(k) && n[0]-- == 0) return k;
			if (k instanceof Container) {
				Component r = find((Container) k, c, n);
				if (r != null) return r;
			}
		}
		return null;
	}

	static void type(Container p, int n, String s) {
		((JTextComponent) find(p, NumberTextField.class, new int[] { n })).setText(s);
	}

	static void tick(Container p, int n, boolean b) {
		((AbstractButton) find(p, javax.swing.JCheckBox.class, new int[] { n })).setSelected(b);
	}

	static Player play(Project pr) throws Exception {
		File d = Files.createTempDirectory("export").toFile();
		pr.export(d);
		return Player.open(d);
	}
}
