/*
 * The runtime base of every element the player runs. targetRect is where the element stands on
 * screen, viewRect the part of targetRect inside the screen, imageRect the size of the
 * frameBuffers; inputs holds the elements joined to its inputs, host is the player and applet the
 * applet.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.util.Vector;

public class bob {

	public Rectangle targetRect = new Rectangle(), viewRect = new Rectangle(),
			imageRect = new Rectangle();

	public int[][] frameBuffers = new int[2][];

	public int[] bp;

	public int cursor;

	public bob[] inputs = new bob[0];

	public boolean _f = true, drag;

	public bob1 parent;

	public Player host;

	public Applet applet;

	public double angle; // turn of apply in degrees

	public Vector links = new Vector(); // links: int[] {output id, element index, input id}

	public void init() {
	}

	public void readState(DataInputStream in) {
	}

	public void handleEvent(Event e) {
	}

	public void draw() {
	}

	/**
	 * Sends o out of output n, to each input joined to it.
	 */
	public void emit(Object o, int n) {
		for (int i = 0; i < links.size(); i++) {
			int[] l = (int[]) links.elementAt(i);
			if (l[0] == n) {
				bob b = (bob) host.elements.elementAt(l[1]);
				b.handleEvent(new Event(b, l[2], o));
			}
		}
	}

	public bob input(int i) {
		return i < inputs.length ? inputs[i] : null;
	}

	/**
	 * Asks the player for events of a kind (0 each frame, 1 at start, 2 at stop, or a key event
	 * id), delivered to handleEvent under id.
	 */
	public void schedule(int kind, int id) {
		host.listen(this, kind, id, true);
	}

	public void createBuffers() {
		if (frameBuffers[0] == null)
			frameBuffers[0] = new int[imageRect.width * imageRect.height];
	}

	public boolean hit(Event e) {
		return targetRect.inside(e.x, e.y) && inside(e.x - targetRect.x, e.y - targetRect.y);
	}

	public boolean inside(int x, int y) {
		return true;
	}

	public int layer() {
		return host.elements.indexOf(this);
	}

	/**
	 * Sends the pointer, relative to targetRect, out of the output whose id is the event's.
	 */
	public void mouseEvent(Event e) {
		if (e.id == Event.MOUSE_DOWN)
			drag = true;
		else if (e.id == Event.MOUSE_UP)
			drag = false;
		emit(new bob13(e.x - targetRect.x, e.y - targetRect.y), e.id);
	}

	/**
	 * The buffer to draw into, holding what lies under viewRect on screen.
	 */
	public int[] targetPixels() {
		createBuffers();
		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++)
			System.arraycopy(host.screen, y * imageRect.width + viewRect.x, frameBuffers[0],
					y * imageRect.width + viewRect.x, viewRect.width);
		return frameBuffers[0];
	}

	public int[] sourcePixels() {
		return host.screen;
	}

	public int[] pixels(int i) {
		bob b = input(i) == null ? this : input(i);
		b.createBuffers();
		return b.frameBuffers[0];
	}

	public Rectangle getImageRect(int i) {
		return input(i) == null ? imageRect : input(i).imageRect;
	}

	/**
	 * Puts viewRect of frame buffer n (-1 the current one, 0) on screen.
	 */
	public void apply(int n) {
		n = Math.max(n, 0);
		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++)
			System.arraycopy(frameBuffers[n], y * imageRect.width + viewRect.x, host.screen,
					y * imageRect.width + viewRect.x, viewRect.width);
	}

	/**
	 * Draws s of src (row width sw, tiled past its edges) over targetRect, turned by angle about its
	 * centre, inside viewRect. Where al is given, the low byte of al (row width aw, over ar) is the
	 * cover: blended when blend is set, else drawn where it is not 0.
	 */
	public void apply(int[] src, int sw, Rectangle s, int[] al, int aw, Rectangle ar,
			boolean blend) {
		if (src == null || sw <= 0)
			return;
		int sh = src.length / sw;
		int[] dst = targetPixels();
		double c = Math.cos(angle * Math.PI / 180), sn = Math.sin(angle * Math.PI / 180);
		double cx = targetRect.width / 2.0, cy = targetRect.height / 2.0;
		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++)
			for (int x = viewRect.x; x < viewRect.x + viewRect.width; x++) {
				double u = x - targetRect.x - cx, v = y - targetRect.y - cy;
				double fx = u * c + v * sn + cx, fy = v * c - u * sn + cy;
				int p = src[Math.floorMod(s.y + (int) Math.floor(fy * s.height / targetRect.height), sh)
						* sw + Math.floorMod(s.x + (int) Math.floor(fx * s.width / targetRect.width), sw)];
				int j = y * imageRect.width + x;
				if (al == null) {
					dst[j] = p;
					continue;
				}
				int k = Math.floorMod(ar.y + (int) (fy * ar.height / targetRect.height), al.length / aw)
						* aw + Math.floorMod(ar.x + (int) (fx * ar.width / targetRect.width), aw);
				int w = al[k] & 0xff;
				if (!blend)
					dst[j] = w != 0 ? p : dst[j];
				else
					dst[j] = mix(p, dst[j], w);
			}
		apply(0);
	}

	static int mix(int p, int q, int w) {
		int o = 0xff000000;
		for (int sh = 0; sh < 24; sh += 8)
			o |= ((((p >> sh) & 0xff) * w + ((q >> sh) & 0xff) * (255 - w)) / 255) << sh;
		return o;
	}
}
