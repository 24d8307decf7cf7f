/*
 * An in or out port of an element: its name, the event id it carries and its data type.
 */
public class Port {
	public String name, info;
	public int id, type;
	public boolean in;
	public PortList list;

	public Port(String name, int id, int type, String info, boolean in, PortList list) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.info = info;
		this.in = in;
		this.list = list;
	}

	public String toString() {
		return name + " (" + id + ")";
	}
}
