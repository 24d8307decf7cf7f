/*
 * Turns pointer positions by the negated angle r around the centre of tr, rescales them to
 * getGr(1) unless the gd(2) flag is set, and lets the bob1 in gd(1) handle them; ap loads r from
 * gd(4) before calling apply.
 */
import java.awt.Event;
import java.awt.Rectangle;

public class bob504 extends bob { private int savedOutput;

  public void i() {savedOutput = super._c;}

  // Maps the pointer into the unrotated source for the inner container,
  // then restores the original position for the base handler.
  public void mouseEvent(Event ev) {
    // Example: with r = 90, a point 10 pixels right of the centre of tr ends up 10 pixels above
    // it.
    double c = Math.cos(-super.r * (Math.PI / 180));
    double s = Math.sin(-super.r * (Math.PI / 180));
    double x0 = ev.x, y0 = ev.y;
    double xf = x0 - super.tr.x - super.tr.width / 2.0;
    double yf = y0 - super.tr.y - super.tr.height / 2.0;
    double x = xf * c - yf * s + super.tr.width / 2.0;
    double y = xf * s + yf * c + super.tr.height / 2.0;
    if (!((bob11) gd(2)).value) {
      Rectangle gr = getGr(1);
      x = x * gr.width / super.tr.width;
      y = y * gr.height / super.tr.height;
    }
    ev.x = (int) x;
    ev.y = (int) y;
    bob1 cs = (bob1) gd(1);
    cs.dm(ev);
    // Takes the inner handler's _c, or the value saved in i when its cd is null.
    if (cs.cd == null) super._c = savedOutput;
    else super._c = cs.cd._c;
    ev.x = (int) x0;
    ev.y = (int) y0;
    super.mouseEvent(ev);}

  public bob504() {}

  public void ap() {
    super.r = ((bob10) gd(4)).value;
    boolean scale = ((bob11) gd(2)).value;
    boolean blend = ((bob11) gd(3)).value;
    Rectangle s, d;
    if (scale)
      s = d = new Rectangle(0, 0, super.tr.width, super.tr.height);
    else {
      s = getGr(1);
      d = getGr(0);}
    apply(pixels(1), getGr(1).width, s, pixels(0), getGr(0).width, d, blend);}}
