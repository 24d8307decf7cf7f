/*
 * Box blur inside viewRect over a square of side 2*radius+1, with radius from input(1) capped at 4000.
 * hMemo holds per-column channel sums for the rows in a vertical window of ws rows; each output
 * row adds up these column sums across the box and slides sideways. Then the window slides down
 * one row. Near the edges the box is clipped and a tracks the pixels actually summed. handleEvent copies an
 * id-1 event's value into input(1).
 */
import java.awt.Event;

public class bob107 extends bob
{
  // per-column running sums of r, g and b
  int[][] hMemo;
  
  public void handleEvent(Event e)
  {
    super.handleEvent(e);
    
    if(e.id == 1) ((bob10) input(1)).value = ((bob10) e.arg).value;
  }
  public void init()
  {
    hMemo = new int[imageRect.width][3];
  }
  public void draw()
  {
    int radius = (int) Math.min(4000.0, ((bob10) input(1)).value);
    
    if(radius <= 0) return;
    
    int maxA = Math.min(targetRect.width*targetRect.height, (radius*2+1)*(radius*2+1));
    int factor = 0x1000000/maxA;

    int[] source = sourcePixels(), dest = targetPixels();

    int i0, jend, ws;
       
    // The first window holds the first row and up to radius rows below it.
    ws = Math.min(radius+1, viewRect.height);

    for(int x=viewRect.x, xEnd=x+viewRect.width ; x<xEnd ; x++)
    {
      int[] h = hMemo[x];
      
      h[2] = 0;
      h[1] = 0;
      h[0] = 0;
      
      for(int j=x+(viewRect.y+ws)*imageRect.width, js=x+viewRect.y*imageRect.width ;
              js<j ; js+= imageRect.width)
      {
        int c = source[js];
        
        h[0] += (c >> 16)&0xff;
        h[1] += (c >> 8)&0xff;
        h[2] += c&0xff;
      }
    }

    i0 = (viewRect.y+viewRect.height)*imageRect.width;

    for(int top = i0, i=viewRect.y*imageRect.width ; i<top ; i+=imageRect.width)
    {
      int a,r = 0,g = 0,b = 0;

      a = Math.min(radius+1, viewRect.width);

      for(int j = i+viewRect.x, jstop = j+a ; j<jstop ; j++)
      {
        int[] h = hMemo[j-i];

        r += h[0];
        g += h[1];
        b += h[2];
      }

      // number of pixels inside the box
      a *= ws;
            
      for(int x=viewRect.x, xEnd=x+viewRect.width ; x<xEnd ; ++x)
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
        
        if(x-radius >= viewRect.x)
        {
          int[] h = hMemo[x - radius];
          
          r -= h[0];
          g -= h[1];
          b -= h[2];
        }
        else a += ws;

      }
      jend = (radius+1)*imageRect.width;

      if(i+jend < i0)
        for(int x=viewRect.x, xEnd = x+viewRect.width ; x<xEnd ; x++)
        {
          int p = source[x+i+jend]
            , h[] = hMemo[x];

          h[0] += p >> 0x10 & 0xff;
          h[1] += p >> 0x8 & 0xff;
          h[2] += p & 0xff;
        }
      else ws--;

      if(i >= viewRect.y*imageRect.width+radius*imageRect.width)
        for(int x=viewRect.x, xEnd = x+viewRect.width ; x<xEnd ; x++)
        {
          int p = source[x+i-radius*imageRect.width]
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
