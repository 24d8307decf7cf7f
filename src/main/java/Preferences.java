/*
 * Editor preferences: dirs holds the folder last used by each kind of file chooser
 * (6 images, 7 sounds, 8 VRML scenes).
 */
import java.util.Vector;

public class Preferences {
	public static Vector dirs = new Vector();
	static {
		dirs.setSize(10);
	}
}
