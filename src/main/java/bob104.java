/**
 * Turns each pixel inside viewRect gray, writing one weighted sum of its channels to all three.
 */
public class bob104 extends bob
{
  public void draw()
  {
    int[] source = sourcePixels(), dest = targetPixels();
    
    for(int y=viewRect.y, yEnd=y+viewRect.height ; y<yEnd ; y++)
    {
      int x = y*imageRect.width + viewRect.x, end = x+viewRect.width;
      
      for(; x<end ; x++)
      {
        int c =  source[x], r = (c & 0xff0000)>>16;
        
        // r/3 + 4g/9 + 2b/9 in 8.24 fixed point
        c = (((c & 0xff00)>>7)+(c & 0xff))*0x38e38e
          + r*0x555556;
              
        // For white the sum is exactly 255<<24, which overflows int, so only the unsigned shift
        // gets back 255.
        c>>>=24;

        dest[x] = (c << 16) | (c << 8) | c;
      }
    }
    apply(0);
  }
}
