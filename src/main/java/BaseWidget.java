/*
 * The runtime base bob under its longer names, for the elements written against them.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;

public class BaseWidget extends bob {

	public Player host;

	public Applet applet;

	public Rectangle targetRect, viewRect, imageRect;

	public double amount;

	public void init() {
	}

	public void prepare() {
	}

	public void readState(DataInputStream stream) {
	}

	public void handleEvent(Event e) {
		super.he(e);
	}

	public void draw() {
	}

	public void rd(DataInputStream in) {
		host = m;
		applet = a;
		targetRect = tr;
		viewRect = vr;
		imageRect = gr;
		readState(in);
	}

	public void i() {
		init();
		prepare();
	}

	public void he(Event e) {
		handleEvent(e);
	}

	public void ap() {
		draw();
	}

	public void emit(Object o, int n) {
		ce(o, n);
	}

	public bob input(int n) {
		return gd(n);
	}

	public void schedule(int kind, int id) {
		sl(kind, id);
	}

	public void cancel(int kind, int id) {
		m.sl(this, kind, id, false);
	}

	public void apply(int[] src, int sw, Rectangle s, int[] al, int aw, Rectangle ar,
			boolean blend) {
		r = amount;
		super.apply(src, sw, s, al, aw, ar, blend);
	}
}
