/*
 * Brightens or darkens each pixel inside viewRect by an amount from input(1), adding it to or subtracting
 * it from all three channels at once in one int, saturating at 255 or 0; handleEvent copies the value of an
 * id-1 event into input(1).
 */
import java.awt.Event;

public class bob103 extends bob
{
  public void handleEvent(Event e)
  {
    super.handleEvent(e);
    
    if(e.id == 1) ((bob10) input(1)).value = ((bob10) e.arg).value;
  }
  public void draw()
  {
    int value = (int) (((bob10) input(1)).value*2.55);
    
    if(value == 0 || value == 1) return;
    
    boolean up = value > 0;
    
    if(!up) value = -value;
    
    if(value > 0xff ) value = 0xff;
    
    // Red and green lose their low bit so that bits 8 and 16 stay free for the carry or borrow of
    // the channel below; e.g. 40 scales to 102 and packs as 0x666666.
    value = 
        (value & 0xfe) << 16
      | (value & 0xfe) << 8
      |  value;
    
    int[] target = targetPixels(), source = sourcePixels();
    
    for(int i=viewRect.y, end = i+viewRect.height, right = viewRect.x+viewRect.width ;
            i<end ; i++)
    {
      int j = i*imageRect.width + viewRect.x, jend = i*imageRect.width + right;
      
      if((value & 0xff) == 0xff)
        for(; j<jend ; j++) 
          target[j] = up ? 0xffffff : 0;
      else
        if(up)
          for(; j<jend ; j++)
          {
            // per-channel add; the carry bits turn an overflowed channel into 0xff
            int tmp = (source[j] & 0xfefeff) + value;
            target[j] = tmp | ((tmp & 0x1010100) - ((tmp & 0x1010100)>>8));
          }
        else
          for(; j<jend ; j++)
          {
            // per-channel subtract; a borrowed channel is cleared to 0
            int tmp = (source[j] | 0x1010100) - value;
            target[j] = tmp & ((tmp & 0x1010100) - ((tmp & 0x1010100)>>8));
          }
    }
    
    apply(0);
  }
}
