/*
 * Stand-in for the web browser around the player applet. The applet's code and document base are
 * the project folder; showDocument prints the URL and frame it was asked to show, and showStatus
 * puts its text in the window's status line.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class BrowserContext implements AppletStub, AppletContext {
	URL base;
	Applet applet;
	public Label status = new Label();
	Hashtable streams = new Hashtable();

	public BrowserContext(URL base, Applet applet) {
		this.base = base;
		this.applet = applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return Collections.enumeration(Collections.singleton(applet)); }

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String s) {
		status.setText(s);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) streams.remove(key);
		else streams.put(key, stream);
	}

	public InputStream getStream(String key) { return (InputStream) streams.get(key); }
	public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
