/*
 * Lights the image with a round spot placed by input(3) and sized by input(2), bent by a depth map read
 * through pixels(1) and getImageRect(1). A size-by-size table gives the spot's intensity by distance from
 * its centre and is rebuilt only when the size changes. For each pixel, the depth gradient around
 * its matching depth sample plus its offset from the spot selects a table entry that scales the
 * source colour, where 256 leaves it unchanged.
 */
import java.awt.Rectangle;

public class bob120 extends bob
{
  private int size;
  private float halfSize;
  private int[] lookup;
  private boolean enabled = true;
  
  private final double offset = 0, gainLinear = 256, gainQuadratic = 256;
  
  private final void recalc()
  {
    double x, y, c;
    
    int ptr = 0;
    
    for(int j=0, jSize = size ; j<jSize ; j++)
    {
      y = j/halfSize - 1.0;
      
      y *= y;
    
      for(int i=0, iSize = size ; i<iSize ; i++)
      {
        x = i/halfSize - 1.0;
        
        c = 1 - Math.sqrt(y+x*x);        
        
        // With c = 1 - distance this is 256c+256c², so the centre gets 512 (double brightness), c
        // = 0.5 gets 192, and c at or below 0 gets 0.
        c = offset + c*(gainLinear + c*gainQuadratic);
        
        if(c < 0) c = 0;
        
        lookup[ptr++] = (int) c;
      }
    }
  }
  public void draw()
  {
    int instrength = (int) ((bob10) input(2)).value;
    
    int prevSize = size;
  
    size = instrength;
    
    if(size == 0) size = 1;
    
    if(prevSize != size)
    {
      halfSize = size/2;
      lookup = new int[size*size];
      recalc();
    }
    
    int[] depth = pixels(1);
    
    Rectangle dr = getImageRect(1);

    bob13 p = (bob13) input(3);

    int dx = (int)(p.x + halfSize), dy = (int)(p.y + halfSize), light, h, w, c, src[], dest[],
          r, g, b, sx;
    
    src = sourcePixels();
    dest = targetPixels();
    
    for(int y=viewRect.y, yEnd=viewRect.y + viewRect.height ; y<yEnd ; y++)
    {
      int x = viewRect.x, xEnd = viewRect.x + viewRect.width;
      int sp = x+y*imageRect.width;
      
      sx = (viewRect.x - targetRect.x) * (65536 * (dr.width-2) / targetRect.width) + 65536;
      int row = ((y-targetRect.y)*(dr.height-2)/targetRect.height + 1)*dr.width;

      for(; x<xEnd ; x++)
      {
        int target = (sx>>16) + row;

        h = (depth[target+dr.width] & 255)
          - (depth[target-dr.width] & 255) + dy-y;
          
        // Out-of-range offsets fall to row or column 0, where the distance is at least 1, so those
        // pixels get light 0.
        if(h >= size || h < 0) h = 0;
        else h *= size;
        
        w  = (depth[target+1] & 255)
           - (depth[target-1] & 255) + dx-x;

        if(w >= size || w < 0) w = 0;
        
        light = lookup[h+w];

        c = src[sp];
        
        r = (c>>16 &0xff)*light>>8;
        g = (c>>8 &0xff)*light>>8;
        b = (c &0xff)*light>>8;

        dest[sp++] = 
           (r > 255 ? 255:r) << 16
          | (g > 255 ? 255:g) << 8
          |  (b > 255 ? 255:b);
        
        sx += 65536 * (dr.width-2) / targetRect.width;
      }
    }
    apply(0);
  }
}
