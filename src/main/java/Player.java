/*
 * The player: an applet that reads project.dat, as the editor exports it, from its code base,
 * creates each element with its rectangle, data and links, and runs them frame by frame. main
 * runs it in a Frame of its own, without a web browser.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

public class Player extends Applet {
	public Vector elements = new Vector();
	public int[] screen; // screen pixels
	public long now, frameTime; // wall clock and time since start, in ms
	public bob1 top;
	Vector ls = new Vector(); // listeners: Object[] {bob, kind, id}
	BufferedImage img;
	Timer timer = new Timer(40, e -> frame());
	long t0;
	boolean started;

	public void setTop(bob1 b) {
		top = b;
	}

	public void setBusy(boolean b) {
		setCursor(Cursor.getPredefinedCursor(b ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/** Adds (on) or removes the wish of b for events of a kind under id. */
	public void listen(bob b, int kind, int id, boolean on) {
		for (int i = ls.size() - 1; i >= 0; i--) {
			Object[] l = (Object[]) ls.elementAt(i);
			if (l[0] == b && (int) l[1] == kind && (int) l[2] == id) ls.removeElementAt(i);
		}
		if (on) ls.addElement(new Object[] { b, kind, id });
	}

	void fire(int kind, int key) {
		Object[] a = ls.toArray();
		for (int i = 0; i < a.length; i++) {
			Object[] l = (Object[]) a[i];
			bob b = (bob) l[0];
			if ((int) l[1] == kind) b.handleEvent(new Event(b, now, (int) l[2], 0, 0, key, 0));
		}
	}

	public void init() {
		try {
			DataInputStream in = new DataInputStream(new URL(getCodeBase(), "project.dat").openStream());
			in.readInt(); // build
			Rectangle s = new Rectangle(0, 0, in.readInt(), in.readInt());
			screen = new int[s.width * s.height];
			img = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_RGB);
			int n = in.readInt();
			int[] pa = new int[n];
			for (int i = 0; i < n; i++) {
				bob b = (bob) Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
				in.readInt(); // type
				b.host = this;
				b.applet = this;
				b.targetRect = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
				b.viewRect = b.targetRect.intersection(s);
				b.imageRect = s;
				pa[i] = in.readInt();
				byte[] d = new byte[in.readInt()];
				in.readFully(d);
				b.readState(new DataInputStream(new ByteArrayInputStream(d)));
				elements.addElement(b);
			}
			for (int i = 0; i < n; i++)
				if (pa[i] >= 0) {
					bob1 p = (bob1) elements.elementAt(pa[i]);
					p.inputs = join(p.inputs, p.inputs.length, (bob) elements.elementAt(i));
					((bob) elements.elementAt(i)).parent = p;
				}
			for (int i = in.readInt(); i > 0; i--) {
				int f = in.readInt(), o = in.readInt(), t = in.readInt(), id = in.readInt();
				bob b = (bob) elements.elementAt(t);
				((bob) elements.elementAt(f)).links.addElement(new int[] { o, t, id });
				if (!(b instanceof bob1)) b.inputs = join(b.inputs, id, (bob) elements.elementAt(f));
			}
			in.close();
			top = (bob1) elements.elementAt(0);
			for (int i = 0; i < n; i++)
				((bob) elements.elementAt(i)).init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MouseInputAdapter ma = new MouseInputAdapter() {
			public void mousePressed(MouseEvent e) { mouse(e); }
			public void mouseReleased(MouseEvent e) { mouse(e); }
			public void mouseMoved(MouseEvent e) { mouse(e); }
			public void mouseDragged(MouseEvent e) { mouse(e); }
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) { key(e); }
			public void keyReleased(KeyEvent e) { key(e); }
			public void keyTyped(KeyEvent e) {}
		});
	}

	static bob[] join(bob[] d, int i, bob b) {
		if (i >= d.length) d = Arrays.copyOf(d, i + 1);
		d[i] = b;
		return d;
	}

	/** Hands a mouse event to the top container, as the old event of the same id. */
	public void mouse(MouseEvent e) {
		if (top == null) return;
		top.dispatchMouse(new Event(top, e.getWhen(), e.getID(), e.getX(), e.getY(), 0,
				e.getModifiers()));
		setCursor(Cursor.getPredefinedCursor(top.childCursor));
		requestFocus();
	}

	/** Key codes of the action keys, in the order of the old model's Event.HOME to Event.F12. */
	static final int[] ACTION = { KeyEvent.VK_HOME, KeyEvent.VK_END, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN,
			KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_F1, KeyEvent.VK_F2,
			KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8,
			KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12 };

	/** Hands a key event to the elements that asked for its kind, action keys as the old model's codes. */
	public void key(KeyEvent e) {
		char c = e.getKeyChar();
		int k = e.getKeyCode();
		for (int i = 0; i < ACTION.length; i++) if (ACTION[i] == e.getKeyCode()) k = Event.HOME + i;
		fire(e.getID(), c == KeyEvent.CHAR_UNDEFINED ? k : c);
	}

	/** One frame: start and frame listeners, each element's draw, then the screen. */
	public void frame() {
		now = System.currentTimeMillis();
		if (t0 == 0) t0 = now;
		frameTime = now - t0;
		if (!started) {
			started = true;
			fire(1, 0);
		}
		fire(0, 0);
		Arrays.fill(screen, -1);
		for (int i = 0; i < elements.size(); i++)
			((bob) elements.elementAt(i)).draw();
		img.setRGB(0, 0, img.getWidth(), img.getHeight(), screen, 0, img.getWidth());
		repaint();
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
		fire(2, 0);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (img != null) g.drawImage(img, 0, 0, null);
	}

	/** A player on the project in folder dir, initialised but not started. */
	public static Player open(File dir) throws Exception {
		Player p = new Player();
		p.setStub(new BrowserContext(dir.getAbsoluteFile().toURI().toURL(), p));
		p.init();
		return p;
	}

	public static void main(String[] a) throws Exception {
		final Player p = open(new File(a.length > 0 ? a[0] : "sample"));
		final Frame f = new Frame("Player");
		f.add(p, BorderLayout.CENTER);
		f.add(((BrowserContext) p.getAppletContext()).status, BorderLayout.SOUTH);
		if (p.img != null) p.setPreferredSize(new java.awt.Dimension(p.img.getWidth(), p.img.getHeight()));
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				p.stop();
				p.destroy();
				f.dispose();
				System.exit(0);
			}
		});
		f.pack();
		f.setVisible(true);
		p.start();
		p.requestFocus();
	}
}
