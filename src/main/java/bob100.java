/*
 * Builds a Date from the time in host.now and sends the part chosen by the incoming event id, on that
 * same id. Ids 1 to 8 go out as bob10 numbers, 9 and 10 as bob12 strings, and other ids are
 * ignored.
 */
import java.awt.Event;
import java.util.Date;

/**
 * Date functions. The id of the incoming event selects which part of the
 * clock's time is sent out.
 * 
 */

public class bob100 extends bob {

	/**
	 * Normal event handling. Processes date-specific events.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void handleEvent(Event e) {
		if (e.id < 1 || e.id > 10)
			return;

		Date d = new java.util.Date(host.now);
		double z = 0;
		String s = "";
		switch (e.id) {
		case 1:
			// These are the old Date getters: the year counts from 1900 and the month starts at 0.
			// Case 8 gives milliseconds since the epoch.
			z = d.getYear();
			break;
		case 2:
			z = d.getMonth();
			break;
		case 3:
			z = d.getDate();
			break;
		case 4:
			z = d.getDay();
			break;
		case 5:
			z = d.getHours();
			break;
		case 6:
			z = d.getMinutes();
			break;
		case 7:
			z = d.getSeconds();
			break;
		case 8:
			z = d.getTime();
			break;
		case 9:
			s = d.toString();
			break;
		case 10:
			s = d.toLocaleString();
			break;
		}

		// ids up to 8 are numbers, the rest strings
		if (e.id <= 8)
			emit(new bob10(z), e.id);
		else
			emit(new bob12(s), e.id);
	}
}
