/**
 * Edge detection: each channel of a pixel inside viewRect becomes the sum of its absolute differences
 * from the pixel above and the pixel to the left, multiplied by a gain from input(1) clamped to
 * 0..100 and capped at the channel's maximum.
 */
public class bob105 extends bob
{
  public void draw()
  {
    int gain = Math.min(100, Math.max(0, (int) ((bob10) input(1)).value));

    int[] target = targetPixels(), source = sourcePixels();   
   
    for(int y=viewRect.y+viewRect.height-1 ; y>=viewRect.y ; y--)
    {
      int ym = y*imageRect.width, yr = viewRect.x+ym;
      
      for(int x=ym+(viewRect.width+viewRect.x-1) ;
              x>=yr ; x--)
      {
        int p = source[x];
        int k, n, m;
    
        // On the top row and the left column the pixel stands in for the missing neighbour, so
        // that difference is 0.
        int above = y == viewRect.y ? p : source[x - imageRect.width  ];
        int left = x == yr   ? p : source[x - 1         ];
        
        k = p & 0xff0000;
        
        m = Math.abs((above & 0xff0000) - k);
        n = Math.abs((left & 0xff0000) - k);
        
        // Channels stay in place without shifting down, so the cap is the channel mask; e.g. green
        // differences 3 and 4 with gain 10 give (0x300+0x400)*10 = 0x4600, green 70.
        k = (int) Math.min((long) (m + n) * gain, 0xff0000);
        
        int res = k;
 
        k = p & 0xff00;
        
        m = Math.abs((above & 0xff00) - k);
        n = Math.abs((left & 0xff00) - k);
        
        k = (m + n) * gain;
        
        if(k > 0xff00) k = 0xff00;
        
        res |= k;
 
        k = p & 0xff;
        
        m = Math.abs((above & 0xff) - k);
        n = Math.abs((left & 0xff) - k);
        
        k = (m + n) * gain;
        
        if(k > 0xff) k = 0xff;
        
        target[x] = res | k;
      }
    }
    apply(0);
  }
}
