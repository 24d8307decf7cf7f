/*
 * Reads a link and a frame name, and on event 1 resolves the link against the applet's document
 * base and asks the applet context to show it there.
 */
import java.awt.Event;
import java.io.DataInputStream;
import java.net.URL;

public class bob52 extends bob { private String href;
  private String frame;

  public void readState(DataInputStream dis) {
    try {
      href = dis.readUTF();
      frame = dis.readUTF();}
    catch (Exception e) {}}

  public void handleEvent(Event E) {
    if (E.id == 1) {
      try {
        URL url = new URL(applet.getDocumentBase(), href);
        applet.getAppletContext().showDocument(url, frame);}
      catch (Exception e) {
        // Errors such as a malformed link are printed, not passed on.
        System.out.println(e);}}}

  public bob52() {}}
