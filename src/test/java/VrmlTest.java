import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class VrmlTest {

	static Player shown(Player p) {
		Frame f = new Frame();
		f.add(p);
		f.pack();
		return p;
	}

	static int[] view(Player p) {
		p.frame();
		return p.sc.clone();
	}

	@Test
	void chosenSceneGivesPortsAndDataThePlayerRenders() throws Exception {
		Project pr = Editing.newProject();
		WobModel[] w = new WobModel[1];
		SwingUtilities.invokeLater(() -> {
			try {
				w[0] = WF.add(WF.kind("VRML Scene"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JFileChooser c = null;
		while (c == null) {
			Thread.sleep(50);
			for (Window d : Window.getWindows())
				if (d.isShowing() && d instanceof JDialog)
					c = (JFileChooser) Editing.find(((JDialog) d).getContentPane(), JFileChooser.class, new int[] { 0 });
		}
		JFileChooser fc = c;
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(new File("sample/scene.wrl").getAbsoluteFile());
			fc.approveSelection();
		});
		while (w[0] == null)
			Thread.sleep(50);
		assertTrue(w[0].inPorts.stream().anyMatch(p -> ((Port) p).id == 19));
		assertTrue(w[0].outPorts.stream().anyMatch(p -> ((Port) p).name.endsWith("\"Cube\" Transform|translation")));
		w[0].oam.setOperatorArea(new Rectangle(0, 0, 200, 150));
		Player p = shown(Editing.play(pr));
		int[] s = view(p);
		assertTrue(Arrays.stream(s, 0, 400 * 150).filter(x -> x != -1).count() > 10000);
	}

	@Test
	void mouseTurnsTheViewAndInPortMovesAShape() throws Exception {
		Player p = shown(Player.open(new File("sample")));
		int[] a = view(p);
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 290, 150, 1, false));
		for (int x = 290; x < 340; x += 10) {
			p.mouse(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, x, 150, 1, false));
			view(p);
		}
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 340, 150, 1, false));
		int[] b = view(p);
		assertFalse(Arrays.equals(a, b));

		Player q = shown(Player.open(new File("sample")));
		int[] c = view(q);
		Vector3Value t = new Vector3Value();
		t.xyz[0] = 2.5f;
		bob v = (bob) q.el.elementAt(6);
		v.he(new Event(v, 79, t));
		int[] d = view(q);
		assertFalse(Arrays.equals(c, d));
	}
}
