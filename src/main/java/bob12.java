/*
 * Holds a string, which readState loads with a changed flag and handleEvent edits: id 1 copies another holder's
 * string, id 3 formats a bob10 number, and id 4 appends a key or removes the last character for a
 * backspace.
 */
import java.awt.Event;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class bob12 extends bob
{
  public String value;
  
  private boolean changed = false;
  
  public bob12(String value) { this.value = value; }
  public bob12() {  }
  
  public void init()
  {
    if(changed) emit(this, 2);
  }
  public void readState(DataInputStream in)
  {
    try{
      value = in.readUTF();
      changed = in.readBoolean();
    } catch(IOException e) { throw new UncheckedIOException(e); }
  }
  public void handleEvent(Event e)
  {
    switch(e.id)
    {
      case 1:
        value = ((bob12) e.arg).value;
        emit(this, 2);
      break;
      case 2:
        emit(this, 1);
      break;
      case 3:
        value = ""+((bob10) e.arg).value;
        
        // E.g. 12.0 is shown as "12".
        if(value.endsWith(".0")) 
          value = value.substring(0, value.length() - 2);
        
        emit(this, 2);
      break;
      case 4:
        String key =((bob12) e.arg).value;
        
        // Math.max leaves an empty string empty; unlike ids 1 and 3, key edits call no emit.
        if(key.equals("\b"))
          value = value.substring(0, Math.max(0, value.length() - 1));
        else 
          value += key;
      break;
    }
  }
}
