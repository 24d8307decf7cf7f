/*
 * A status bob: ids 41 and 42 emit on outputs 1 and 2 with no argument, and id 50 shows the string
 * of its bob12 argument in the browser's status line through the applet context.
 */
import java.awt.Event;

/**
 * Java status Wob. This is a Bob which displays status messages passed to it.
 * 
 */

public class bob102 extends bob {

	/**
	 * Register events.
	 * 
	 */

	public void init() {
		schedule(0, 41);
		schedule(1, 42);
	}

	/**
	 * Normal event handling. Processes status-specific events.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void handleEvent(Event e) {
		if (e.id == 41)
			emit(null, 1);
		else if (e.id == 42)
			emit(null, 2);
		else if (e.id == 50) {
			applet.getAppletContext()
					.showStatus(((bob12) e.arg).value);
		}
	}
}
