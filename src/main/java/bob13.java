/*
 * Holds a point x, y, which readState loads with a changed flag. handleEvent copies another point for id 1, sets x
 * or y from a bob10 for ids 2 and 3, and for ids 4 to 6 calls emit with itself or with a new bob10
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
  
  public void init()
  {
    if(changed) emit(this, 4);
  }
  public void readState(DataInputStream in)
  {
    try{
      x = in.readDouble();
      y = in.readDouble();
      changed = in.readBoolean();
    } catch(Exception e) { }
  }
  public void handleEvent(Event e)
  {
    switch(e.id)
    {
      case 1:
        bob13 src = (bob13) e.arg;

        x = src.x;
        y = src.y;
        
        emit(this, 4);
      break;
      case 2:
        x = ((bob10) e.arg).value;
        emit(e.arg, 5);
      break;
      case 3:
        y = ((bob10) e.arg).value;
        emit(e.arg, 6);
      break;
      case 4:
        emit(this, 1);
      break;
      case 5:
        emit(new bob10(x), 2);
      break;
      case 6:
        emit(new bob10(y), 3);
      break;
    }
  }
}
