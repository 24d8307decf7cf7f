/*
 * Box blur inside vr over a square of side 2*radius+1, with radius from gd(1) capped at 4000.
 * hMemo holds per-column channel sums for the rows in a vertical window of ws rows; each output
 * row adds up these column sums across the box and slides sideways. Then the window slides down
 * one row. Near the edges the box is clipped and a tracks the pixels actually summed. he copies an
 * id-1 event's value into gd(1).
 */
import java.awt.Event;

public class bob107 extends bob
{
  // per-column running sums of r, g and b
  int[][] hMemo;
  
  public void he(Event e)
  {
    super.he(e);
    
    if(e.id == 1) ((bob10) gd(1)).value = ((bob10) e.arg).value;
  }
  public void i()
  {
    hMemo = new int[gr.width][3];
  }
  public void ap()
  {
    int radius = (int) Math.min(4000.0, ((bob10) gd(1)).value);
    
    if(radius <= 0) return;
    
    int maxA = Math.min(tr.width*tr.height, (radius*2+1)*(radius*2+1));
    int factor = 0x1000000/maxA;

    int[] source = sourcePixels(), dest = targetPixels();

    int i0, jend, ws;
       
    // The first window holds the first row and up to radius rows below it.
    ws = Math.min(radius+1, vr.height);

    for(int x=vr.x, xEnd=x+vr.width ; x<xEnd ; x++)
    {
      int[] h = hMemo[x];
      
      h[2] = 0;
      h[1] = 0;
      h[0] = 0;
      
      for(int j=x+(vr.y+ws)*gr.width, js=x+vr.y*gr.width ;
              js<j ; js+= gr.width)
      {
        int c = source[js];
        
        h[0] += (c >> 16)&0xff;
        h[1] += (c >> 8)&0xff;
        h[2] += c&0xff;
      }
    }

    i0 = (vr.y+vr.height)*gr.width;

    for(int top = i0, i=vr.y*gr.width ; i<top ; i+=gr.width)
    {
      int a,r = 0,g = 0,b = 0;

      a = Math.min(radius+1, vr.width);

      for(int j = i+vr.x, jstop = j+a ; j<jstop ; j++)
      {
        int[] h = hMemo[j-i];

        r += h[0];
        g += h[1];
        b += h[2];
      }

      // number of pixels inside the box
      a *= ws;
            
      for(int x=vr.x, xEnd=x+vr.width ; x<xEnd ; ++x)
      {
        int f = factor;

        if(a != maxA) f = 0x1000000/a;

        // r*f is the average times 2^24, up to 0xff000000, so unsigned shifts are used; e.g. nine
        // pixels of red 100 give 900*1864135>>>8, red 99 after truncation.
        dest[x+i] = r*f>>>8 &0xff0000 | g*f>>>16 &0xff00
                    |b*f>>>24 &0xff;
        
        // Each branch that finds no column records it as a correction to a, so a changes by ws for
        // each column entering minus each column leaving; the row step below treats ws the same
        // way.
        if(x+1+radius < xEnd)
        {
          int[] h = hMemo[x + 1 + radius];
          
          r += h[0];
          g += h[1];
          b += h[2];          
        }
        else a -= ws;
        
        if(x-radius >= vr.x)
        {
          int[] h = hMemo[x - radius];
          
          r -= h[0];
          g -= h[1];
          b -= h[2];
        }
        else a += ws;

      }
      jend = (radius+1)*gr.width;

      if(i+jend < i0)
        for(int x=vr.x, xEnd = x+vr.width ; x<xEnd ; x++)
        {
          int p = source[x+i+jend]
            , h[] = hMemo[x];

          h[0] += p >> 0x10 & 0xff;
          h[1] += p >> 0x8 & 0xff;
          h[2] += p & 0xff;
        }
      else ws--;

      if(i >= vr.y*gr.width+radius*gr.width)
        for(int x=vr.x, xEnd = x+vr.width ; x<xEnd ; x++)
        {
          int p = source[x+i-radius*gr.width]
            , h[] = hMemo[x];

          h[0] -= p >> 0x10 & 0xff;
          h[1] -= p >> 0x8 & 0xff;
          h[2] -= p & 0xff;
        }
      else ws++;
    }
    apply(0);
  }
}
