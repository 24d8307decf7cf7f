/*
 * The editor side of one element: the base of the element dialogs. It keeps the files the element
 * depends on (copied into tmpfiles/, saved with the project), shows createGUI's panel in a dialog
 * with OK and Cancel, and on Cancel restores the state written by writeExternal before opening.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class PrimaryGUI implements Externalizable {
	static final long serialVersionUID = 1L;

	WobModel wm;
	/** dependency number -> name of its copy in tmpfiles */
	Hashtable deps = new Hashtable();
	private JDialog dialog;
	private byte[] last;

	public abstract JComponent createGUI();

	public abstract void destroyGUI();

	public abstract void writeData(DataOutputStream out);

	public boolean okPressed() {
		return true;
	}

	/** Called when the element is placed; false takes it away again. */
	public boolean dropped() {
		return true;
	}

	public void cancelPressed() {
		load(last);
	}

	public WobModel getWobModel() {
		return wm;
	}

	public JDialog getDialog() {
		return dialog;
	}

	/** Writes each dependency's name and bytes, so a saved project carries its files. */
	public void writeExternal(ObjectOutput o) throws IOException {
		o.writeInt(deps.size());
		for (Enumeration e = deps.keys(); e.hasMoreElements();) {
			Integer n = (Integer) e.nextElement();
			String s = (String) deps.get(n);
			byte[] b = Files.readAllBytes(new File("tmpfiles", s).toPath());
			o.writeInt(n);
			o.writeUTF(s);
			o.writeInt(b.length);
			o.write(b);
		}
	}

	public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
		deps = new Hashtable();
		for (int i = o.readInt(); i > 0; i--) {
			int n = o.readInt();
			String s = o.readUTF();
			byte[] b = new byte[o.readInt()];
			o.readFully(b);
			deps.put(n, s);
			File f = new File("tmpfiles", s);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), b);
			}
		}
	}

	/**
	 * Copies f into tmpfiles as dependency number n and returns the copy. With sum the copy's name
	 * carries the file's checksum (a.jpg -> a_1234abcd.jpg). A file that is not on disk, such as an
	 * element class, is taken from the class path by its name.
	 */
	public File createFileDep(File f, int n, boolean sum) {
		try {
			InputStream in = f.exists() ? new FileInputStream(f) : PrimaryGUI.class.getResourceAsStream("/" + f.getName());
			byte[] b = in.readAllBytes();
			in.close();
			String s = f.getName();
			if (sum) {
				CRC32 c = new CRC32();
				c.update(b);
				int p = s.indexOf('.') < 0 ? s.length() : s.indexOf('.');
				s = s.substring(0, p) + String.format("_%08x", c.getValue()) + s.substring(p);
			}
			File t = new File("tmpfiles", s);
			t.getParentFile().mkdirs();
			Files.write(t.toPath(), b);
			deps.put(n, s);
			return t;
		} catch (Exception e) {
			System.out.println("FileDep " + f + ": " + e);
			return f;
		}
	}

	public String removeCheckSum(String s) {
		return s.replaceFirst("_[0-9a-f]{8}(\\.|$)", "$1");
	}

	byte[] save() {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(b);
			writeExternal(o);
			o.close();
			return b.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void load(byte[] d) {
		try {
			readExternal(new ObjectInputStream(new ByteArrayInputStream(d)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Shows the dialog (modal) until OK is accepted or Cancel is pressed. */
	public void edit(String title) {
		last = save();
		dialog = new JDialog(WF.mainFrame, title, true);
		JPanel p = new JPanel();
		JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
		p.add(ok);
		p.add(cancel);
		ok.addActionListener(e -> { if (okPressed()) close(); });
		cancel.addActionListener(e -> { cancelPressed(); close(); });
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { cancelPressed(); close(); }
		});
		dialog.getContentPane().add(createGUI(), BorderLayout.CENTER);
		dialog.getContentPane().add(p, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(WF.mainFrame);
		dialog.setVisible(true);
	}

	private void close() {
		destroyGUI();
		dialog.dispose();
		dialog = null;
		if (WF.mainFrame != null) WF.mainFrame.repaint();
	}
}
