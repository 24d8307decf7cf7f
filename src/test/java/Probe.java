/*
 * Test helper: a runtime element that records each event it receives.
 */
import java.awt.Event;
import java.util.Vector;

public class Probe extends bob {
	static final String[] KIND = { "Probe", "Probe", "0", "", "", "1,2,3", "" };
	public Vector got = new Vector();

	public void handleEvent(Event e) {
		got.addElement(e);
	}

	Event last(int id) {
		for (int i = got.size() - 1; i >= 0; i--)
			if (((Event) got.elementAt(i)).id == id) return (Event) got.elementAt(i);
		return null;
	}
}
