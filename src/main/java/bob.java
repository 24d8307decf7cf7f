/*
 * The runtime base of every element the player runs. tr is where the element stands on screen, vr
 * the part of tr inside the screen, gr the size of the frame buffers fp; _d holds the elements
 * joined to its inputs (gd), m is the player and a the applet.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.util.Vector;

public class bob {

	public Rectangle tr = new Rectangle(), vr = new Rectangle(), gr = new Rectangle();

	public int[][] fp = new int[2][];

	public int[] bp;

	public int _c;

	public bob[] _d = new bob[0];

	public boolean _f = true, drag;

	public bob1 _z;

	public Player m;

	public Applet a;

	public double r; // turn of apply in degrees

	public Vector ol = new Vector(); // links: int[] {output id, element index, input id}

	public void i() {
	}

	public void rd(DataInputStream in) {
	}

	public void he(Event e) {
	}

	public void ap() {
	}

	/**
	 * Sends o out of output n, to each input joined to it.
	 */
	public void ce(Object o, int n) {
		for (int i = 0; i < ol.size(); i++) {
			int[] l = (int[]) ol.elementAt(i);
			if (l[0] == n) {
				bob b = (bob) m.el.elementAt(l[1]);
				b.he(new Event(b, l[2], o));
			}
		}
	}

	public bob gd(int i) {
		return i < _d.length ? _d[i] : null;
	}

	/**
	 * Asks the player for events of a kind (0 each frame, 1 at start, 2 at stop, or a key event
	 * id), delivered to he under id.
	 */
	public void sl(int kind, int id) {
		m.sl(this, kind, id, true);
	}

	public void cp() {
		if (fp[0] == null)
			fp[0] = new int[gr.width * gr.height];
	}

	public boolean mi(Event e) {
		return tr.inside(e.x, e.y) && inside(e.x - tr.x, e.y - tr.y);
	}

	public boolean inside(int x, int y) {
		return true;
	}

	public int vl() {
		return m.el.indexOf(this);
	}

	/**
	 * Sends the pointer, relative to tr, out of the output whose id is the event's.
	 */
	public void mouseEvent(Event e) {
		if (e.id == Event.MOUSE_DOWN)
			drag = true;
		else if (e.id == Event.MOUSE_UP)
			drag = false;
		ce(new bob13(e.x - tr.x, e.y - tr.y), e.id);
	}

	/**
	 * The buffer to draw into, holding what lies under vr on screen.
	 */
	public int[] targetPixels() {
		cp();
		for (int y = vr.y; y < vr.y + vr.height; y++)
			System.arraycopy(m.sc, y * gr.width + vr.x, fp[0], y * gr.width + vr.x, vr.width);
		return fp[0];
	}

	public int[] sourcePixels() {
		return m.sc;
	}

	public int[] pixels(int i) {
		bob b = gd(i) == null ? this : gd(i);
		b.cp();
		return b.fp[0];
	}

	public Rectangle getGr(int i) {
		return gd(i) == null ? gr : gd(i).gr;
	}

	/**
	 * Puts vr of frame buffer n (-1 the current one, 0) on screen.
	 */
	public void apply(int n) {
		n = Math.max(n, 0);
		for (int y = vr.y; y < vr.y + vr.height; y++)
			System.arraycopy(fp[n], y * gr.width + vr.x, m.sc, y * gr.width + vr.x, vr.width);
	}

	/**
	 * Draws s of src (row width sw, tiled past its edges) over tr, turned by r about its centre,
	 * inside vr. Where al is given, the low byte of al (row width aw, over ar) is the cover:
	 * blended when blend is set, else drawn where it is not 0.
	 */
	public void apply(int[] src, int sw, Rectangle s, int[] al, int aw, Rectangle ar,
			boolean blend) {
		if (src == null || sw <= 0)
			return;
		int sh = src.length / sw;
		int[] dst = targetPixels();
		double c = Math.cos(r * Math.PI / 180), sn = Math.sin(r * Math.PI / 180);
		double cx = tr.width / 2.0, cy = tr.height / 2.0;
		for (int y = vr.y; y < vr.y + vr.height; y++)
			for (int x = vr.x; x < vr.x + vr.width; x++) {
				double u = x - tr.x - cx, v = y - tr.y - cy;
				double fx = u * c + v * sn + cx, fy = v * c - u * sn + cy;
				int p = src[Math.floorMod(s.y + (int) Math.floor(fy * s.height / tr.height), sh) * sw
						+ Math.floorMod(s.x + (int) Math.floor(fx * s.width / tr.width), sw)];
				int j = y * gr.width + x;
				if (al == null) {
					dst[j] = p;
					continue;
				}
				int k = Math.floorMod(ar.y + (int) (fy * ar.height / tr.height), al.length / aw) * aw
						+ Math.floorMod(ar.x + (int) (fx * ar.width / tr.width), aw);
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
