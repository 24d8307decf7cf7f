/*
 * A container bob that sends mouse events to the child under the pointer and sends an exit event
 * to the child that was under it before. It also handles three container event ids, and cp lazily
 * allocates blank frame buffers.
 */
import java.awt.Event;
import java.util.Vector;

/**
 * Groups child bobs together and routes mouse events to them.
 */

public class bob1 extends bob {

	public bob focus; // Bob that has the focus

	public Vector bgEvents; // background events

	public Vector fgEvents; // foreground events

	public int depth;

	public boolean gupdate = false;

	public bob cd; // child currently under the mouse

	public int c; // _c of that child

	/**
	 * Creates the event queues.
	 * 
	 */

	public void i() {
		bgEvents = new Vector();
		fgEvents = new Vector();
	}

	/**
	 * Direct mouse events to bob under the mouse, and send events to a bob
	 * previously under the mouse.
	 * 
	 * @param e
	 *            Java event object describing an mouse event.
	 */
	public void dm(Event e) {
		bob ld; // bob that was under the mouse before this event
		int i;

		ld = cd;
		// Both are cleared on every call, so when no child is hit, cd ends up null and c ends up
		// 0.
		cd = null;
		c = 0;
		for (i = 0; i < _d.length; i++) {
			bob child = gd(i);
			if (!child.mi(e))
				continue;
			// The first child that is hit wins unless a later hit child has a higher vl() or is
			// dragging; once the chosen child is dragging, no other child can replace it.
			if (cd == null
					|| (child.vl() > cd.vl() || child.drag)
					&& !cd.drag)
				cd = child;
		}

		// The event object is reused: its id is set to MOUSE_EXIT for the previous child and then
		// restored before cd receives the original event.
		if (ld != null && ld != cd) {
			int q;
			q = e.id;
			e.id = Event.MOUSE_EXIT;
			ld.mouseEvent(e);
			e.id = q;
		}

		if (cd != null) {
			cd.mouseEvent(e);
			// c mirrors the _c of the chosen child, so callers can read the code of the bob under
			// the pointer.
			c = cd._c;
		}
	}

	/**
	 * Normal event handling. Processes container-specific events.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void he(Event e) {
		// Id 3 casts the event argument to bob1, so any other argument type throws
		// ClassCastException.
		if (e.id == 1)
			super.m.ag(this);
		else if (e.id == 2)
			ce(this, 1);
		else if (e.id == 3)
			super._z = (bob1) e.arg;
	}

	/**
	 * Ensure frame buffer contains a visible graphic.
	 * 
	 */

	public void cp() {
		if (super.fp[0] == null) {
			// Both buffers hold width * height ints and are filled with -1, all bits set; this
			// runs only while fp[0] is still null.
			super.bp = new int[super.gr.width * super.gr.height];
			super.fp[0] = new int[super.gr.width * super.gr.height];
			for (int i = 0; i < super.bp.length; i++) {
				super.bp[i] = -1;
				super.fp[0][i] = -1;
			}
		}
	}
}
