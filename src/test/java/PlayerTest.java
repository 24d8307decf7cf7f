/*
 * Builds projects with the editor helpers, plays them in the Player and checks the results. It
 * covers values passed along joins at start, key and mouse events, timed elements, the pixels
 * drawn by images and filters, and the sample project. A Probe records each event it gets, and
 * last(id) returns the newest one on that input. Player.frame runs one frame. The tests read the
 * screen as 400 pixels per row, so pixel (x, y) is screen[y * 400 + x].
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

public class PlayerTest {

	@Test
	void numberSetInDialogFlowsToJoinedElementAtStart() throws Exception {
		Project pr = Editing.newProject();
		WobModel n = WF.add(WF.kind("Number"));
		Container c = (Container) n.gui.createGUI();
		Editing.type(c, 0, "7.5");
		Editing.tick(c, 0, true);
		assertTrue(n.gui.okPressed());
		// Only play is called, with no frame, so the value must reach input 1 of the probe while
		// the project starts.
		pr.join(n, 2, pr.add(Probe.KIND), 1);
		Player p = Editing.play(pr);
		Probe probe = (Probe) p.elements.lastElement();
		assertEquals(7.5, ((bob10) probe.last(1).arg).value);
		// Joins also fill the runtime inputs, and element 1 is the Number.
		assertSame(p.elements.elementAt(1), probe.input(1));
	}

	@Test
	void keyTypedReachesStatusLine() throws Exception {
		Project pr = Editing.newProject();
		// The typed character is expected on the status line of the applet context.
		pr.join(WF.add(WF.kind("Keyboard")), 1, WF.add(WF.kind("Status")), 50);
		Player p = Editing.play(pr);
		p.key(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Q, 'q'));
		assertEquals("q", ((BrowserContext) p.getAppletContext()).status.getText());
	}

	@Test
	void actionKeyReachesKeyboardAsOldEventCode() throws Exception {
		Project pr = Editing.newProject();
		pr.join(WF.add(WF.kind("Keyboard")), 2, pr.add(Probe.KIND), 1);
		Player p = Editing.play(pr);
		// F2 has no character, so output 2 is expected to carry the old Event.F2 code as a bob10.
		p.key(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
		assertEquals(Event.F2, ((bob10) ((Probe) p.elements.lastElement()).last(1).arg).value);
	}

	@Test
	void unturnedImageIsCopiedPixelForPixel() throws Exception {
		Project pr = Editing.newProject();
		java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(100, 80, 1);
		// Each pixel holds its column in red and its row in blue, so no two pixels match; for
		// example (37, 5) is 0x250005.
		for (int i = 0; i < 8000; i++)
			bi.setRGB(i % 100, i / 100, i % 100 << 16 | i / 100);
		File f = File.createTempFile("cols", ".png");
		javax.imageio.ImageIO.write(bi, "png", f);
		WobModel img = WF.add(WF.kind("Image"));
		img.oam.setOperatorArea(new Rectangle(0, 0, 10, 10));
		img.gui.createGUI();
		// replaceImage is private, so it is called by reflection, as if the file were chosen in
		// the dialog.
		java.lang.reflect.Method m = b15_ImageDialog.class.getDeclaredMethod("replaceImage", File.class);
		m.setAccessible(true);
		m.invoke(img.gui, f);
		assertTrue(img.gui.okPressed());
		Player p = Editing.play(pr);
		p.frame();
		for (int i = 0; i < 8000; i++)
			assertEquals(bi.getRGB(i % 100, i / 100), p.screen[i / 100 * 400 + i % 100], "pixel " + i);
	}

	@Test
	void mouseOnGraphicElementIsSentOutRelativeToIt() throws Exception {
		Project pr = Editing.newProject();
		WobModel img = WF.add(WF.kind("Image"));
		img.oam.setOperatorArea(new Rectangle(50, 40, 100, 80));
		// The join uses output id Event.MOUSE_DOWN, because bob.mouseEvent sends the pointer out
		// of the output whose id matches the event.
		pr.join(img, Event.MOUSE_DOWN, pr.add(Probe.KIND), 1);
		Player p = Editing.play(pr);
		p.frame();
		// (10, 10) lies outside 50,40,100,80, so the probe gets nothing. (60, 45) lies inside and
		// gives (10, 5) relative to the corner.
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
		Probe probe = (Probe) p.elements.lastElement();
		assertNull(probe.last(1));
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 60, 45, 1, false));
		bob13 at = (bob13) probe.last(1).arg;
		assertEquals(10, at.x);
		assertEquals(5, at.y);
	}

	@Test
	void tweenEmitsEasedValuesThenFinished() throws Exception {
		Project pr = Editing.newProject();
		WobModel t = WF.add(WF.kind("Progressor"));
		Container c = (Container) t.gui.createGUI();
		Editing.type(c, 0, "0");
		Editing.type(c, 1, "100");
		Editing.type(c, 2, "50");
		assertTrue(t.gui.okPressed());
		WobModel probe = pr.add(Probe.KIND);
		pr.join(t, TweenAnimator.OUT, probe, 1);
		pr.join(t, TweenAnimator.FINISHED, probe, 2);
		Player p = Editing.play(pr);
		Probe b = (Probe) p.elements.lastElement();
		// After FORWARD the value is expected at 0. After the 80 ms sleep, one frame should bring
		// it to 100 and emit FINISHED.
		p.frame();
		bob tw = (bob) p.elements.elementAt(1);
		tw.handleEvent(new Event(tw, TweenAnimator.FORWARD, null));
		assertEquals(0, ((bob10) b.last(1).arg).value);
		Thread.sleep(80);
		p.frame();
		assertEquals(100, ((bob10) b.last(1).arg).value);
		assertNotNull(b.last(2));
	}

	@Test
	void stepperAndCounterCountAndToggleFlips() throws Exception {
		Project pr = Editing.newProject();
		WobModel n = WF.add(WF.kind("Number"));
		Editing.type((Container) n.gui.createGUI(), 0, "0");
		n.gui.okPressed();
		WobModel s = WF.add(WF.kind("Stepper")), k = WF.add(WF.kind("Counter")), g = WF.add(WF.kind("Toggle"));
		WobModel probe = pr.add(Probe.KIND);
		pr.join(n, 1, s, TimedStepper.DELAY);
		pr.join(s, 10, probe, 1);
		pr.join(k, 3, probe, 2);
		pr.join(g, BooleanToggle.TOGGLE_FALSE, probe, 3);
		Player p = Editing.play(pr);
		Probe b = (Probe) p.elements.lastElement();
		// Elements are in the order they were added: 1 Number, 2 Stepper, 3 Counter, 4 Toggle,
		// then the probe. The events below go straight to 2, 3 and 4.
		p.frame();
		((bob) p.elements.elementAt(2)).handleEvent(new Event(null, TimedStepper.START, null));
		((bob) p.elements.elementAt(3)).handleEvent(new Event(null, CountSequence.FORWARD, null));
		((bob) p.elements.elementAt(4)).handleEvent(new Event(null, BooleanToggle.TOGGLE, new bob11(true)));
		((bob) p.elements.elementAt(4)).handleEvent(new Event(null, BooleanToggle.TOGGLE, new bob11(false)));
		assertEquals(10, ((bob10) b.last(1).arg).value);
		assertEquals(3, ((bob10) b.last(2).arg).value);
		assertFalse(((bob11) b.last(3).arg).value);
	}

	@Test
	void filterChangesPixelsUnderItsRectangleOnly() throws Exception {
		Project pr = Editing.newProject();
		WobModel img = WF.add(WF.kind("Image"));
		img.oam.setOperatorArea(new Rectangle(0, 0, 400, 300));
		WobModel tint = WF.add(WF.kind("Colour Tint"));
		tint.oam.setOperatorArea(new Rectangle(0, 0, 50, 50));
		WobModel n = WF.add(WF.kind("Number"));
		Editing.type((Container) n.gui.createGUI(), 0, "50");
		n.gui.okPressed();
		// All three tint inputs take output 1 of the Number holding 50.
		for (int i = 1; i <= 3; i++)
			pr.join(n, 1, tint, i);
		Player p = Editing.play(pr);
		p.frame();
		// Pixel (10, 10) lies under the 50 by 50 tint and (100, 100) outside it. The green of the
		// inside pixel must be half of the outside one, within 1.
		int w = 400, in = p.screen[10 * w + 10], out = p.screen[100 * w + 100];
		assertEquals(((out >> 8) & 0xff) / 2, (in >> 8) & 0xff, 1);
	}

	@Test
	void sampleRendersVrmlSceneAndText() throws Exception {
		Player p = Player.open(new File("sample"));
		java.awt.Frame f = new java.awt.Frame();
		f.add(p);
		f.pack();
		p.frame();
		p.frame();
		// The reference colour comes from (395, 5). More than 1000 pixels in columns 200 to 389,
		// rows 60 to 239, must differ from it.
		int bg = p.screen[5 * 400 + 395];
		int drawn = 0;
		for (int y = 60; y < 240; y++)
			for (int x = 200; x < 390; x++)
				if (p.screen[y * 400 + x] != bg) drawn++;
		assertTrue(drawn > 1000, "scene pixels " + drawn);
		assertTrue(p.elements.elementAt(2) instanceof bob98);
	}

	@Test
	void everyElementRunsOnItsInputsWithMouseAndFrames() throws Exception {
		Project pr = Editing.newProject();
		java.util.Map<String, WobModel> src = new java.util.HashMap<>();
		for (String k : new String[] { "N:Number", "C:Colour", "L:Location", "B:Boolean", "I:Image" })
			src.put(k.substring(0, 1), WF.add(WF.kind(k.substring(2))));
		src.put("S", (WobModel) pr.wobs.elementAt(0));
		src.get("I").oam.setOperatorArea(new Rectangle(0, 0, 400, 300));
		// Each entry is an element class followed by pairs of an input id and a source letter. For
		// example, bob106:1N2N3C4C joins output 1 of Number to inputs 1 and 2, and output 1 of
		// Colour to inputs 3 and 4.
		String ins = "bob103:1N bob105:1N bob106:1N2N3C4C bob107:1N bob109:1C bob120:2N3L bob121:2N3N bob504:1S2B3B4N "
				+ "ColorTintFilter:1N2N3N PixelateFilter:1N RippleFilter:1N PlasmaFilter:1C2C3C4N TimedStepper:0N bob101:0I";
		int x = 0, tint = 0;
		for (String[] k : WF.ELEMENTS) {
			// This is worked out before the skip below, from the x of the tint element: 20 pixels
			// right of and below its area corner. For x = 450 that is (70, 70), index 70 * 400 +
			// 70.
			if (k[1].equals("ColorTintFilter")) tint = x % 400 + 20 + (x / 400 * 50 + 20) * 400;
			if (k[1].equals("bob1") || k[1].equals("bob1000") || k[0].equals("Image")) continue;
			WobModel w = WF.add(k);
			// Graphic elements go in 45 by 45 areas on a 50 pixel grid, eight to a row.
			if (w.oam != null) w.oam.setOperatorArea(new Rectangle(x % 400, x / 400 * 50, 45, 45));
			x += w.oam != null ? 50 : 0;
			for (String s : ins.split(" "))
				if (s.startsWith(k[1] + ":"))
					for (int i = k[1].length() + 1; i < s.length(); i += 2)
						pr.join(src.get(s.substring(i + 1, i + 2)), 1, w, s.charAt(i) - '0');
		}
		Player p = VrmlTest.shown(Editing.play(pr));
		p.frame();
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 20, 1, false));
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 20, 1, false));
		p.mouse(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 30, 20, 1, false));
		p.frame();
		for (Object b : p.elements)
			if (b instanceof AudioPlayer) {
				assertNotNull(((AudioPlayer) b).audioClip);
				((bob) b).handleEvent(new Event(b, AudioPlayer.PLAY, null));
				((bob) b).handleEvent(new Event(b, AudioPlayer.STOP, null));
			}
		// The Number is left untouched, so it keeps its 0.0 default, and the pixel under the tint
		// fed from it is expected black.
		assertEquals(0, p.screen[tint] & 0xffffff);
		// 399 * 400 / 2 is 79800, which is row 199, column 200.
		assertNotEquals(0, p.screen[399 * 400 / 2] & 0xffffff);
	}

	static WobModel image(File f) throws Exception {
		WobModel img = WF.add(WF.kind("Image"));
		img.gui.createGUI();
		java.lang.reflect.Method m = b15_ImageDialog.class.getDeclaredMethod("replaceImage", File.class);
		m.setAccessible(true);
		m.invoke(img.gui, f);
		assertTrue(img.gui.okPressed());
		return img;
	}

	@Test
	void imageThatCannotLoadLeavesNoWaitCursor() throws Exception {
		Project pr = Editing.newProject();
		// The colon in this file name is what the test expects the player to fail to load.
		// Afterwards the cursor must still be the default one.
		File f = new File(java.nio.file.Files.createTempDirectory("img").toFile(), "photo:1.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, 1), "png", f);
		image(f);
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, Editing.play(pr).getCursor().getType());
	}

	@Test
	void edgeFilterCapsStrongRedEdges() throws Exception {
		Project pr = Editing.newProject();
		java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(20, 20, 1);
		// A 10 by 10 red square starts at (10, 10). Its corner pixel must stay 0xff0000 after the
		// edge filter at strength 100.
		for (int i = 0; i < 100; i++)
			bi.setRGB(10 + i % 10, 10 + i / 10, 0xff0000);
		File f = File.createTempFile("red", ".png");
		javax.imageio.ImageIO.write(bi, "png", f);
		image(f).oam.setOperatorArea(new Rectangle(0, 0, 20, 20));
		WobModel edge = WF.add(WF.kind("Filter 105")), n = WF.add(WF.kind("Number"));
		edge.oam.setOperatorArea(new Rectangle(0, 0, 20, 20));
		Editing.type((Container) n.gui.createGUI(), 0, "100");
		n.gui.okPressed();
		pr.join(n, 1, edge, 1);
		Player p = Editing.play(pr);
		p.frame();
		assertEquals(0xff0000, p.screen[10 * 400 + 10]);
	}
}
