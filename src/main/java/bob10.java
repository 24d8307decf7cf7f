/*
 * A bob holding one double and sending it on through emit. handleEvent takes a new value from a bob10 (id 1)
 * or parses one from a bob12 string (id 3), then sends it. init sends the value at startup only when
 * readState read a set flag.
 */
import java.awt.Event;
import java.io.DataInputStream;

/**
 * Double precision data element. Receiving a <i>double</i> BoB indicates a
 * request to calculate the value. Sending this configuration sends a response.
 */

public class bob10 extends bob {

	public double value;

	/**
	 * Set only by readState; it decides whether init sends the value at startup.
	 */
	private boolean loaded = false;

	/**
	 * Empty constructor.
	 * 
	 */

	public bob10() {
	}

	/**
	 * Constructor.
	 * 
	 * @param v
	 *            The value
	 */

	public bob10(double v) {
		value = v;
	}

	/**
	 * Sends the value if it was flagged when read.
	 * 
	 */

	public void init() {
		if (loaded)
			emit(this, 2);
	}

	/**
	 * Read data written by a corresponding <i>writeExternal</i>.
	 * 
	 * @param in
	 *            Data stream to read from.
	 */

	public void readState(DataInputStream in) {
		try {
			value = in.readDouble();
			// If reading fails partway, the fields keep whatever was read before the error.
			loaded = in.readBoolean();
		} catch (Exception e) {/* ignore any errors */
		}
	}

	/**
	 * Normal event handling. Processes events for this value.
	 * 
	 * @param e
	 *            Event object describing an event
	 */

	public void handleEvent(Event e) {
		if (e.id == 1) {
			value = ((bob10) e.arg).value;
			emit(this, 2);
		} else if (e.id == 2)
			emit(this, 1);
		else if (e.id == 3)
			try {
				// Parsing throws NumberFormatException for a non-numeric string; the catch leaves
				// value unchanged and sends nothing.
				value = new Double(((bob12) e.arg).value).doubleValue();
				emit(this, 2);
			} catch (Exception e2) {/* may not be number string */
			}
	}
}
