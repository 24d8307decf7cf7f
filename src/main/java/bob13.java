/*
 * Holds a point x, y, which rd loads with a changed flag. he copies another point for id 1, sets x
 * or y from a bob10 for ids 2 and 3, and for ids 4 to 6 calls ce with itself or with a new bob10
 * wrapping x or y.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob13 extends bob
{
  public double x, y;
  private boolean changed = false;
  
  public bob13(double cx, double cy) { x = cx; y = cy; }
  public bob13() {  }
  
  public void i()
  {
    if(changed) ce(this, 4);
  }
  public void rd(DataInputStream in)
  {
    try{
      x = in.readDouble();
      y = in.readDouble();
      changed = in.readBoolean();
    } catch(Exception e) { }
  }
  public void he(Event e)
  {
    switch(e.id)
    {
      case 1:
        bob13 src = (bob13) e.arg;

        x = src.x;
        y = src.y;
        
        ce(this, 4);
      break;
      case 2:
        x = ((bob10) e.arg).value;
        ce((bob10) e.arg, 5);
      break;
      case 3:
        y = ((bob10) e.arg).value;
        ce((bob10) e.arg, 6);
      break;
      case 4:
        ce(this, 1);
      break;
      case 5:
        ce(new bob10(x), 2);
      break;
      case 6:
        ce(new bob10(y), 3);
      break;
    }
  }
}
