/**
 * Fills viewRect with noise tinted by the colour input(1): a 5000-entry table of random grays from 128 to
 * 254, masked by that colour, is rebuilt only when the colour changes, and pixels copy consecutive
 * entries from randomly chosen runs of it.
 */
public class bob109 extends bob
{
  private int[] noiseTable;
  private int cachedColor;
  
  public bob109()
  {
    // 1<<24 matches no colour in 0..0xffffff, so the first draw builds the table.
    cachedColor = 1<<24;
    noiseTable = new int[0x1388];
  }
  public void draw()
  {
    int color = ((bob14) input(1)).color;
    
    if(cachedColor != color)
    {
      for(int i=0 ; i<noiseTable.length ; i++)
      {
        int v = (int) (Math.random()*0x7f) + 0x80;

        noiseTable[i] = (v << 16 | v << 8 | v) & color;
      }     
      cachedColor = color;
    }

    int[] target = targetPixels();
    
    int pos = 1, runEnd = 0;
    
    for(int i=viewRect.y, ye=viewRect.y+viewRect.height ; i<ye ; i++)
    {
      int h = viewRect.x+i*imageRect.width, hr = h+viewRect.width;
      
      for(; h<hr ; h++)
      {
        // continue with a new random run of the table once the current one is used up
        if(++pos > runEnd)
        {
          pos = (int) (Math.random()*noiseTable.length);
          
          runEnd = pos +
            (int) (Math.random()*(noiseTable.length-pos-1));
        }
        
        target[h] = noiseTable[pos];
      }
    }
    apply(0);
  }
}
