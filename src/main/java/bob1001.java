/*
 * On event 1, sends itself on output 1, so a receiver such as a VRML texture field can reach the
 * referenced child bobs.
 */
import java.awt.Event;

/**
 * BoB reference to other BoBs. Answers event 1 by passing itself on.
 */

public class bob1001 extends bob {

	/**
	 * Normal event handling. Processes reference-specific events.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void handleEvent(Event e) {
		switch (e.id) {
		case 1:
			emit(this, 1);
			break;
		}
	}
}
