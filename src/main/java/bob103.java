/*
 * Brightens or darkens each pixel inside vr by an amount from gd(1), adding it to or subtracting
 * it from all three channels at once in one int, saturating at 255 or 0; he copies the value of an
 * id-1 event into gd(1).
 */
import java.awt.Event;

public class bob103 extends bob
{
  public void he(Event e)
  {
    super.he(e);
    
    if(e.id == 1) ((bob10) gd(1)).value = ((bob10) e.arg).value;
  }
  public void ap()
  {
    int value = (int) (((bob10) gd(1)).value*2.55);
    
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
    
    for(int i=vr.y, end = i+vr.height, right = vr.x+vr.width ;
            i<end ; i++)
    {
      int j = i*gr.width + vr.x, jend = i*gr.width + right;
      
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
