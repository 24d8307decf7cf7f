/*
 * A container bob that sends mouse events to the child under the pointer and sends an exit event
 * to the child that was under it before. It also handles three container event ids, and createBuffers lazily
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

	public bob underMouse; // child currently under the mouse

	public int childCursor; // cursor of that child

	/**
	 * Creates the event queues.
	 * 
	 */

	public void init() {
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
	public void dispatchMouse(Event e) {
		bob previous; // bob that was under the mouse before this event
		int i;

		previous = underMouse;
		// Both are cleared on every call, so when no child is hit, underMouse ends up null and childCursor ends up
		// 0.
		underMouse = null;
		childCursor = 0;
		for (i = 0; i < inputs.length; i++) {
			bob child = input(i);
			if (!child.hit(e))
				continue;
			// The first child that is hit wins unless a later hit child has a higher layer() or is
			// dragging; once the chosen child is dragging, no other child can replace it.
			if (underMouse == null
					|| (child.layer() > underMouse.layer() || child.drag)
					&& !underMouse.drag)
				underMouse = child;
		}

		// The event object is reused: its id is set to MOUSE_EXIT for the previous child and then
		// restored before underMouse receives the original event.
		if (previous != null && previous != underMouse) {
			int id;
			id = e.id;
			e.id = Event.MOUSE_EXIT;
			previous.mouseEvent(e);
			e.id = id;
		}

		if (underMouse != null) {
			underMouse.mouseEvent(e);
			// childCursor mirrors the cursor of the chosen child, so callers can read the cursor of the bob under
			// the pointer.
			childCursor = underMouse.cursor;
		}
	}

	/**
	 * Normal event handling. Processes container-specific events.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void handleEvent(Event e) {
		// Id 3 casts the event argument to bob1, so any other argument type throws
		// ClassCastException.
		if (e.id == 1)
			host.setTop(this);
		else if (e.id == 2)
			emit(this, 1);
		else if (e.id == 3)
			parent = (bob1) e.arg;
	}

	/**
	 * Ensure frame buffer contains a visible graphic.
	 * 
	 */

	public void createBuffers() {
		if (frameBuffers[0] == null) {
			// Both buffers hold width * height ints and are filled with -1, all bits set; this
			// runs only while frameBuffers[0] is still null.
			bp = new int[imageRect.width * imageRect.height];
			frameBuffers[0] = new int[imageRect.width * imageRect.height];
			for (int i = 0; i < bp.length; i++) {
				bp[i] = -1;
				frameBuffers[0][i] = -1;
			}
		}
	}
}
