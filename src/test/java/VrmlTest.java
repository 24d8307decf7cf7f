/*
 * Tests the VRML scene element from the editor through to the Player: choosing the file, its
 * ports, drawing, turning the view with the mouse, in-port input, scale under rotation, touch
 * sensor hit points, a looping timer with a route, and an anchor press. shown packs the Player in
 * a Frame, and view runs one frame and copies the screen. scene(File) works the editor's file
 * chooser from the test thread, and scene(String) writes a VRML file with its header.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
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
		return p.screen.clone();
	}

	/**
	 * Adds a VRML scene element as the editor does, choosing file f in its dialog; null when the
	 * editor adds none.
	 */
	static WobModel scene(File f) throws Exception {
		WobModel[] w = new WobModel[1];
		boolean[] done = new boolean[1];
		// invokeLater leaves the test thread free to find the chooser this add shows and approve
		// it. done is set in finally, so the wait below ends even when add throws.
		SwingUtilities.invokeLater(() -> {
			try {
				w[0] = WF.add(WF.kind("VRML Scene"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done[0] = true;
			}
		});
		JFileChooser c = null;
		// Polls every 50 ms, with no time limit, through the showing JDialogs for one that holds a
		// JFileChooser.
		while (c == null) {
			Thread.sleep(50);
			for (Window d : Window.getWindows())
				if (d.isShowing() && d instanceof JDialog)
					c = (JFileChooser) Editing.find(((JDialog) d).getContentPane(), JFileChooser.class, new int[] { 0 });
		}
		JFileChooser fc = c;
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f.getAbsoluteFile());
			fc.approveSelection();
		});
		while (!done[0])
			Thread.sleep(50);
		return w[0];
	}

	/** A scene element showing the given VRML text in 0,0,200,150, in a new project. */
	static WobModel scene(String wrl) throws Exception {
		Editing.newProject();
		File f = File.createTempFile("scene", ".wrl");
		Files.write(f.toPath(), ("#VRML V2.0 utf8\n" + wrl).getBytes());
		WobModel w = scene(f);
		w.oam.setOperatorArea(new Rectangle(0, 0, 200, 150));
		return w;
	}

	/** The id of the port in l whose name ends with end. */
	static int id(PortList l, String end) {
		// get() throws if no port name ends with end.
		return ((Port) l.stream().filter(p -> ((Port) p).name.endsWith(end)).findFirst().get()).id;
	}

	@Test
	void chosenSceneGivesPortsAndDataThePlayerRenders() throws Exception {
		Project pr = Editing.newProject();
		WobModel w = scene(new File("sample/scene.wrl"));
		assertTrue(w.inPorts.stream().anyMatch(p -> ((Port) p).id == 19));
		assertTrue(w.outPorts.stream().anyMatch(p -> ((Port) p).name.endsWith("\"Cube\" Transform|translation")));
		w.oam.setOperatorArea(new Rectangle(0, 0, 200, 150));
		Player p = shown(Editing.play(pr));
		int[] s = view(p);
		// In the first 150 rows, more than 10000 pixels must be something other than -1.
		assertTrue(Arrays.stream(s, 0, 400 * 150).filter(x -> x != -1).count() > 10000);
	}

	@Test
	void mouseTurnsTheViewAndInPortMovesAShape() throws Exception {
		Player p = shown(Player.open(new File("sample")));
		int[] a = view(p);
		// A drag from x 290 to 340, with a frame at each step, must change the picture.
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
		bob v = (bob) q.elements.elementAt(6);
		// Element 6 of the sample gets event 79 with translation x 2.5, and the picture must
		// change.
		v.handleEvent(new Event(v, 79, t));
		int[] d = view(q);
		assertFalse(Arrays.equals(c, d));
	}

	static final String QUAD = "geometry IndexedFaceSet { coord Coordinate { point [ -1 -1 0, 1 -1 0, 1 1 0, -1 1 0 ] } coordIndex [ 0 1 2 3 -1 ] } }\n";

	@Test
	void scaleActsAlongTheTurnedShapesOwnAxesAndAShapeWithoutAppearanceStopsNoFrame() throws Exception {
		// The first quad is turned by 1.5708 radians about z and scaled 3 along x. The second has
		// no appearance and sits 3.5 lower. Because scale acts on the turned quad's own x, the
		// drawn box in the left 200 columns must be more than twice as tall as it is wide.
		WobModel w = scene("Transform { rotation 0 0 1 1.5708 scale 3 1 1 children Shape { appearance Appearance { }\n" + QUAD + "}\n"
				+ "Transform { translation 0 -3.5 0 children Shape { appearance NULL\n" + QUAD + "}\n");
		int[] s = view(shown(Editing.play(WF.project)));
		int top = 150, bottom = 0, left = 200, right = 0;
		for (int i = 0; i < 400 * 150; i++)
			if (s[i] != -1 && i % 400 < 200) {
				top = Math.min(top, i / 400);
				bottom = Math.max(bottom, i / 400);
				left = Math.min(left, i % 400);
				right = Math.max(right, i % 400);
			}
		assertTrue(bottom - top > 2 * (right - left), top + " " + bottom + " " + left + " " + right);
	}

	@Test
	void touchSensorGivesTheEyeSpacePointUnderThePointer() throws Exception {
		WobModel w = scene("DEF Ts TouchSensor { }\nShape { appearance Appearance { }\n" + QUAD);
		WF.project.join(w, id(w.outPorts, "\"Ts\" TouchSensor|hitPoint"), WF.project.add(Probe.KIND), 1);
		Player p = shown(Editing.play(WF.project));
		view(p);
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 115, 75, 0, false));
		view(p);
		view(p);
		double[] at = ((Vector3Value) ((Probe) p.elements.lastElement()).last(1).arg).xyz;
		// The pointer at x 115 is 15 pixels right of the centre at 100. With half width 100 and
		// field of view 0.785398, focal is about 241.4, so at depth 10 the hit x is about 0.62.
		double focal = 100 / Math.tan(0.785398 / 2);
		assertEquals(15 * 10 / focal, at[0], 0.05);
		assertEquals(0, at[1], 0.05);
		assertEquals(-10, at[2], 0.05);
	}

	@Test
	void loopingTimerReportsEachCycleAndStopsWhenDisabledByARoute() throws Exception {
		// The route lets the in-port for Ts enabled also disable T.
		WobModel w = scene("DEF T TimeSensor { loop TRUE }\nDEF Ts TouchSensor { }\nROUTE Ts.enabled TO T.enabled\n");
		WobModel probe = WF.project.add(Probe.KIND);
		WF.project.join(w, id(w.outPorts, "\"T\" TimeSensor|active"), probe, 1);
		WF.project.join(w, id(w.outPorts, "\"T\" TimeSensor|cycleTime"), probe, 2);
		Player p = Editing.play(WF.project);
		Probe b = (Probe) p.elements.lastElement();
		p.frame();
		// Sleeps until 50 ms past the next whole second; for example, at 300 ms past it sleeps
		// 750. The two frames after that should give two cycleTime events on input 2.
		Thread.sleep(1050 - System.currentTimeMillis() % 1000);
		p.frame();
		p.frame();
		assertEquals(2, b.got.stream().filter(e -> ((Event) e).id == 2).count());
		assertTrue(((bob11) b.last(1).arg).value);
		bob v = (bob) p.elements.elementAt(1);
		// Sending false to the Ts enabled in-port must turn T's active output false within two
		// frames.
		v.handleEvent(new Event(v, id(w.inPorts, "\"Ts\" TouchSensor|enabled"), new bob11(false)));
		p.frame();
		p.frame();
		assertFalse(((bob11) b.last(1).arg).value);
	}

	@Test
	void pressOnAnAnchorWithoutParameterStopsNoFrame() throws Exception {
		scene("Anchor { url \"next.html\" children Shape { appearance Appearance { }\n" + QUAD + "}\n");
		Player p = shown(Editing.play(WF.project));
		view(p);
		// A press at the centre lands on the anchored quad. Its url has no parameter, and the
		// frame after it must still run.
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 75, 1, false));
		view(p);
	}
}
