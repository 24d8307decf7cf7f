/*
 * Holds a packed 0xRRGGBB colour, which readState loads with a changed flag; handleEvent copies another colour for
 * id 1 and replaces one channel for ids 3 to 5.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob14 extends bob
{
  public int color;
  
  private boolean changed = false;
  
  public bob14() { }
  public bob14(int color) { this.color = color; }
  
  public void init()
  {
    if(changed) emit(this, 2);
  }
  public void handleEvent(Event e)
  {
    switch(e.id)
    {
      case 1:
        color = ((bob14) e.arg).color;
        emit(this, 2);
      break;
      case 2:
        emit(this, 1);
      break;
      case 3:
      case 4:
      case 5:
        // ids 3, 4 and 5 set the red, green and blue channel
        int i = (5-e.id)*8;

        // E.g. id 4 gives i = 8 and keeps colour & 0xff00ff, then adds the value clamped to
        // 0..255.
        color &= 0xffffff ^(0xff<<i);
        color += ((int) Math.min(0xff, Math.max(((bob10) e.arg).value, 0))) << i;
        
        emit(e.arg, e.id);
      break;
    }
  }
  public void readState(DataInputStream in)
  {
    try{
      color = in.readInt();
      changed = in.readBoolean();
    } catch(Exception e) {  }
  }
}
