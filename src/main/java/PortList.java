/*
 * The in or out ports of one element.
 */
import java.util.Vector;

public class PortList extends Vector {
	public void addPort(Port p) {
		addElement(p);
	}
}
