/*
 * The elements of a project and the joins between their ports. save and load keep the dialogs'
 * state (writeExternal/readExternal); export writes project.dat, which the Player reads, beside
 * the files the elements depend on.
 */
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;

public class Project {
	public static final int BUILD = 19;
	/** The build number of the project file being loaded. */
	public static int loadingBuild = BUILD;

	public int width = 400, height = 300;
	public Vector wobs = new Vector(); // element 0 is the screen
	public Vector links = new Vector(); // Object[] {from, out id, to, in id}

	public Project() throws Exception {
		wobs.addElement(new WobModel(WF.ELEMENTS[0], null, this));
	}

	public WobModel add(String[] kind) throws Exception {
		WobModel w = new WobModel(kind, (WobModel) wobs.elementAt(0), this);
		wobs.addElement(w);
		return w;
	}

	public void join(WobModel from, int out, WobModel to, int in) {
		links.addElement(new Object[] { from, out, to, in });
	}

	public void save(File f) throws Exception {
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f));
		head(o);
		for (int i = 0; i < wobs.size(); i++) {
			WobModel w = (WobModel) wobs.elementAt(i);
			o.writeUTF(w.kind[0]);
			if (w.gui != null) w.gui.writeExternal(o);
			if (w.oam != null) w.oam.writeExternal(o);
			o.writeInt(w.inPorts.size() + w.outPorts.size());
			for (Object p : w.inPorts) ports(o, (Port) p);
			for (Object p : w.outPorts) ports(o, (Port) p);
		}
		links(o);
		o.close();
	}

	/** The build, screen size and element count that open both the saved and the exported file. */
	void head(DataOutput o) throws IOException {
		o.writeInt(BUILD);
		o.writeInt(width);
		o.writeInt(height);
		o.writeInt(wobs.size());
	}

	/** Each join as the indexes of its elements and its port ids, in both files. */
	void links(DataOutput o) throws IOException {
		o.writeInt(links.size());
		for (int i = 0; i < links.size(); i++) {
			Object[] l = (Object[]) links.elementAt(i);
			o.writeInt(wobs.indexOf(l[0]));
			o.writeInt((int) l[1]);
			o.writeInt(wobs.indexOf(l[2]));
			o.writeInt((int) l[3]);
		}
	}

	static void ports(ObjectOutputStream o, Port p) throws Exception {
		o.writeUTF(p.name);
		o.writeInt(p.id);
		o.writeInt(p.type);
		o.writeBoolean(p.in);
	}

	public static Project load(File f) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		Project p = new Project();
		loadingBuild = in.readInt();
		p.width = in.readInt();
		p.height = in.readInt();
		p.wobs.removeAllElements();
		for (int i = in.readInt(); i > 0; i--) {
			WobModel w = new WobModel(WF.kind(in.readUTF()), p.wobs.isEmpty() ? null : (WobModel) p.wobs.elementAt(0), p);
			p.wobs.addElement(w);
			if (w.gui != null) w.gui.readExternal(in);
			if (w.oam != null) w.oam.readExternal(in);
			w.inPorts.removeAllElements();
			w.outPorts.removeAllElements();
			for (int j = in.readInt(); j > 0; j--) {
				String s = in.readUTF();
				int id = in.readInt(), type = in.readInt();
				PortList l = in.readBoolean() ? w.inPorts : w.outPorts;
				l.addPort(new Port(s, id, type, "", l == w.inPorts, l));
			}
		}
		for (int i = in.readInt(); i > 0; i--)
			p.join((WobModel) p.wobs.elementAt(in.readInt()), in.readInt(), (WobModel) p.wobs.elementAt(in.readInt()), in.readInt());
		in.close();
		loadingBuild = BUILD;
		return p;
	}

	/** Writes project.dat and the files the elements depend on into dir. */
	public void export(File dir) throws Exception {
		dir.mkdirs();
		DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(dir, "project.dat")));
		head(o);
		for (int i = 0; i < wobs.size(); i++) {
			WobModel w = (WobModel) wobs.elementAt(i);
			o.writeUTF(w.kind[1]);
			o.writeInt(Integer.parseInt(w.kind[2]));
			Rectangle r = i == 0 ? new Rectangle(0, 0, width, height) : w.oam != null ? w.oam.getOperatorArea() : new Rectangle();
			o.writeInt(r.x);
			o.writeInt(r.y);
			o.writeInt(r.width);
			o.writeInt(r.height);
			o.writeInt(i == 0 ? -1 : 0);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (w.gui != null) {
				w.gui.writeData(new DataOutputStream(b));
				for (Enumeration e = w.gui.deps.elements(); e.hasMoreElements();) {
					String s = (String) e.nextElement();
					Files.copy(new File("tmpfiles", s).toPath(), new File(dir, s).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			o.writeInt(b.size());
			b.writeTo(o);
		}
		links(o);
		o.close();
	}
}
