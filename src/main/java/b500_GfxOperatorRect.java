/*
 * Draws an operator area as a black oval outline spanning the current size of the view it is
 * painted into.
 */
import java.awt.Color;
import java.awt.Graphics;

public class b500_GfxOperatorRect extends OperatorAreaModel {
  static final long serialVersionUID = -4558767410305993653L;
  static Color blackColor = new Color(0,0,0),
			darkGrayColor = new Color(0x33,0x33,0x33),
			mediumDarkGrayColor = new Color(0x66,0x66,0x66),
			mediumGrayColor = new Color(0x99,0x99,0x99),
			lightGrayColor = new Color(0xcc,0xcc,0xcc),
			whiteColor = new Color(255,255,255);

  public void paint(Graphics g, OperatorAreaView uc) {
    g.setColor (Color.black);
    // The size comes from the view, so an 80x40 view gives an ellipse 80 wide
    // and 40 tall.
    int width = uc.getSize().width;
    int height = uc.getSize().height;
    g.drawOval(0,0,width-1,height-1);
  }


}
