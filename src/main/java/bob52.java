/*
 * Reads a link and a frame name, and on event 1 resolves the link against the applet's document
 * base and asks the applet context to show it there.
 */
import java.applet.Applet;
import java.awt.Event;
import java.io.DataInputStream;
import java.net.URL;

public class bob52 extends bob { private String href;
  private String frame;

  public void rd(DataInputStream dis) {
    try {
      href = dis.readUTF();
      frame = dis.readUTF();}
    catch (Exception e) {}}

  public void he(Event E) {
    if (E.id == 1) {
      try {
        URL url = new URL(((Applet) a).getDocumentBase(), href);
        ((Applet) a).getAppletContext().showDocument(url, frame);}
      catch (Exception e) {
        // Errors such as a malformed link are printed, not passed on.
        System.out.println(e);}}}

  public bob52() {}}
