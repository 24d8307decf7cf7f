/*
 * Holds a boolean: an id-1 event copies the sender's value and calls emit with id 2, and id 2
 * answers with id 1. readState loads value and a changed flag that makes init call emit with id 2.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob11 extends bob
{
  public boolean value;
  
  private boolean changed = false;
  
  public bob11(boolean value) { this.value = value; }
  public bob11() { }

  public void handleEvent(Event e)
  {
    switch(e.id)
    {
      case 1:
        value = ((bob11) e.arg).value;
        emit(this, 2);
      break;
      case 2:
        emit(this, 1);
      break;
    }
  }
  public void init()
  {
    if(changed) emit(this, 2);
  }
  public void readState(DataInputStream in)
  {
    try{
      value = in.readBoolean();
      changed = in.readBoolean();
    } catch(Exception ex) { }
  }
}
