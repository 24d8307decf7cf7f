/*
 * One element placed in the editor: its dialog (PrimaryGUI), its operator area when it is
 * graphic, its in and out ports, and the screen it lies on.
 */
public class WobModel {
	String[] kind; // its row of WF.ELEMENTS
	PrimaryGUI gui;
	OperatorAreaModel oam;
	WobModel parent;
	Project project;
	PortList inPorts = new PortList(), outPorts = new PortList();

	public WobModel(String[] kind, WobModel parent, Project project) throws Exception {
		this.kind = kind;
		this.parent = parent;
		this.project = project;
		if (kind[3].length() > 0) {
			gui = (PrimaryGUI) Class.forName(kind[3]).getDeclaredConstructor().newInstance();
			gui.wm = this;
		}
		if (kind[4].length() > 0) {
			oam = (OperatorAreaModel) Class.forName(kind[4]).getDeclaredConstructor().newInstance();
			oam.wm = this;
		}
		ports(kind[5], true, inPorts);
		ports(kind[6], false, outPorts);
	}

	void ports(String ids, boolean in, PortList l) {
		if (ids.length() > 0)
			for (String s : ids.split(","))
				l.addPort(new Port((in ? "in " : "out ") + s, Integer.parseInt(s), 0, "", in, l));
	}

	public PrimaryGUI getPrimaryGUI() {
		return gui;
	}

	public OperatorAreaModel getOperatorAreaModel() {
		return oam;
	}

	public PortList getInPorts() {
		return inPorts;
	}

	public PortList getOutPorts() {
		return outPorts;
	}

	public WobModel getParent() {
		return parent;
	}

	/** 3 for a screen, the container of the graphic elements; 1 for the others. */
	public int getType() {
		return kind[1].equals("bob1") ? 3 : 1;
	}

	/** The element joined to input n, or null. */
	public WobModel getDataWob(int n) {
		for (int i = 0; i < project.links.size(); i++) {
			Object[] l = (Object[]) project.links.elementAt(i);
			if (l[2] == this && (int) l[3] == n) return (WobModel) l[0];
		}
		return null;
	}

	public String toString() {
		return project.wobs.indexOf(this) + " " + kind[0];
	}
}
