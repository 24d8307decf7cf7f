/*
 * Drives the editor the way a user would and checks what it stores: a Number dialog's OK and
 * Cancel, joining ports from the main frame, a save and load round trip of every dialog's data,
 * and loading a cut-off project file. Most tests start by making a new project, because they all
 * work on the shared WF.project. The data helper reads an element's dialog state through
 * writeData. The press helper clicks a button by its label.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

public class EditorTest {

	/**
	 * The Number tests read the first double of these bytes as the value the dialog stored.
	 */
	static byte[] data(WobModel w) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		w.gui.writeData(new DataOutputStream(b));
		return b.toByteArray();
	}

	static void press(javax.swing.RootPaneContainer d, String text) {
		// There is no bound on the search, so a button with this label must exist; past the last
		// button, find returns null and the cast fails.
		for (int i = 0;; i++) {
			JButton b = (JButton) Editing.find(d.getContentPane(), JButton.class, new int[] { i });
			if (b.getText().equals(text)) {
				b.doClick();
				return;
			}
		}
	}

	@Test
	void badNumberKeepsDialogOpenOkKeepsCancelUndoes() throws Exception {
		Editing.newProject();
		WobModel n = WF.add(WF.kind("Number"));
		// Each step is the text typed, the button pressed and the value then expected. All three
		// steps edit the same element, so each step sees what the one before it left.
		for (String[] step : new String[][] { { "abc", "OK", "0.0" }, { "4", "Cancel", "0.0" }, { "6", "OK", "6.0" } }) {
			SwingUtilities.invokeLater(() -> n.gui.edit("n"));
			while (n.gui.getDialog() == null || !n.gui.getDialog().isShowing())
				Thread.sleep(20);
			JDialog d = n.gui.getDialog();
			SwingUtilities.invokeAndWait(() -> {
				Editing.type(d.getContentPane(), 0, step[0]);
				press(d, step[1]);
			});
			// Bad text must leave the dialog open after OK, so Cancel closes it before the wait
			// below.
			if (step[0].equals("abc")) {
				assertTrue(d.isShowing());
				SwingUtilities.invokeAndWait(() -> press(d, "Cancel"));
			}
			while (n.gui.getDialog() != null)
				Thread.sleep(20);
			assertEquals(step[2], "" + new DataInputStream(new ByteArrayInputStream(data(n))).readDouble());
		}
	}

	@Test
	void joinTakesThePortsChosenInTheNaturalOrder() throws Exception {
		WF.main(new String[0]);
		WobModel c = WF.add(WF.kind("Counter")), s = WF.add(WF.kind("Stepper"));
		SwingUtilities.invokeAndWait(() -> {
			WF.refresh();
			WF.from.setSelectedItem(c);
			// Combo box index 2 is expected to become output id 3 and input id 2 in the link
			// {from, output id, to, input id}.
			WF.out.setSelectedIndex(2);
			WF.to.setSelectedItem(s);
			WF.in.setSelectedIndex(2);
			press(WF.mainFrame, "Join");
		});
		assertArrayEquals(new Object[] { c, 3, s, 2 }, (Object[]) WF.project.links.lastElement());
	}

	@Test
	void everyDialogOpensAndSavedProjectLoadsBackTheSame() throws Exception {
		Project pr = Editing.newProject();
		for (String[] k : WF.ELEMENTS)
			if (k[3].length() > 0 && !k[1].equals("bob1000")) {
				WobModel w = WF.add(k);
				assertNotNull(w.gui.createGUI(), k[0]);
				assertTrue(w.gui.okPressed(), k[0]);
				w.gui.destroyGUI();
			}
		// The test types 12.25 into the first number field of the element at index 1, and expects
		// it back after the load.
		Editing.type((Container) ((WobModel) pr.wobs.elementAt(1)).gui.createGUI(), 0, "12.25");
		((WobModel) pr.wobs.elementAt(1)).gui.okPressed();
		File f = File.createTempFile("project", ".wf");
		pr.save(f);
		Project q = Project.load(f);
		assertEquals(Project.BUILD, Project.loadingBuild);
		assertEquals(pr.wobs.size(), q.wobs.size());
		assertEquals(pr.links.size(), q.links.size());
		for (int i = 1; i < pr.wobs.size(); i++) {
			WobModel a = (WobModel) pr.wobs.elementAt(i), b = (WobModel) q.wobs.elementAt(i);
			if (a.gui != null) assertArrayEquals(data(a), data(b), a.toString());
			if (a.oam != null) assertEquals(a.oam.getOperatorArea(), b.oam.getOperatorArea());
		}
		assertEquals(12.25, new DataInputStream(new ByteArrayInputStream(data((WobModel) q.wobs.elementAt(1)))).readDouble());
	}

	@Test
	void projectCutShortFailsWithTheReadError() throws Exception {
		Project pr = Editing.newProject();
		WobModel s = WF.add(WF.kind("String"));
		WF.add(WF.kind("Relational"));
		JTextComponent t = (JTextComponent) Editing.find((Container) s.gui.createGUI(), JTextComponent.class, new int[] { 0 });
		File f = File.createTempFile("project", ".wf");
		// Example: if the first save ends "Relational" at offset 1100 with 1033 x's, then n = 67,
		// and the second text of 966 x's ends it at 1033.
		for (int i = 0, n = 0; i < 2; i++) {
			// a text that makes the relational state start at the end of the first block (4 bytes
			// of stream head, 5 of block head, 1024 of data): a save cut off there ends the file
			t.setText("x".repeat(1033 - n));
			s.gui.okPressed();
			pr.save(f);
			n = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").indexOf("Relational") + 10 - t.getText().length();
		}
		// The file is cut to 1033 bytes, so it ends right where the relational state would start.
		Files.write(f.toPath(), Arrays.copyOf(Files.readAllBytes(f.toPath()), 1033));
		assertThrows(EOFException.class, () -> Project.load(f));
	}
}
