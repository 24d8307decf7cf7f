/*
 * Turns pointer positions by the negated angle around the centre of targetRect, rescales them to
 * getImageRect(1) unless the input(2) flag is set, and lets the bob1 in input(1) handle them; draw loads angle from
 * input(4) before calling apply.
 */
import java.awt.Event;
import java.awt.Rectangle;

public class bob504 extends bob { private int savedCursor;

  public void init() {savedCursor = cursor;}

  // Maps the pointer into the unrotated source for the inner container,
  // then restores the original position for the base handler.
  public void mouseEvent(Event ev) {
    // Example: with angle = 90, a point 10 pixels right of the centre of targetRect ends up 10 pixels above
    // it.
    double c = Math.cos(-angle * (Math.PI / 180));
    double s = Math.sin(-angle * (Math.PI / 180));
    double x0 = ev.x, y0 = ev.y;
    double xf = x0 - targetRect.x - targetRect.width / 2.0;
    double yf = y0 - targetRect.y - targetRect.height / 2.0;
    double x = xf * c - yf * s + targetRect.width / 2.0;
    double y = xf * s + yf * c + targetRect.height / 2.0;
    if (!((bob11) input(2)).value) {
      Rectangle innerRect = getImageRect(1);
      x = x * innerRect.width / targetRect.width;
      y = y * innerRect.height / targetRect.height;
    }
    ev.x = (int) x;
    ev.y = (int) y;
    bob1 cs = (bob1) input(1);
    cs.dispatchMouse(ev);
    // Takes the inner handler's cursor, or the value saved in init when its underMouse is null.
    if (cs.underMouse == null) cursor = savedCursor;
    else cursor = cs.underMouse.cursor;
    ev.x = (int) x0;
    ev.y = (int) y0;
    super.mouseEvent(ev);}

  public bob504() {}

  public void draw() {
    angle = ((bob10) input(4)).value;
    boolean scale = ((bob11) input(2)).value;
    boolean blend = ((bob11) input(3)).value;
    Rectangle s, d;
    if (scale)
      s = d = new Rectangle(0, 0, targetRect.width, targetRect.height);
    else {
      s = getImageRect(1);
      d = getImageRect(0);}
    apply(pixels(1), getImageRect(1).width, s, pixels(0), getImageRect(0).width, d, blend);}}
