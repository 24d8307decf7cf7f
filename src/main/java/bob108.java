/**
 * Flips the red, green and blue bits of each pixel inside viewRect, keeping the source's top byte.
 */
public class bob108 extends bob
{
  public void draw()
  {
    int dest[] = targetPixels();
    int source[] = sourcePixels();

    for(int i=viewRect.y, yEnd = i+viewRect.height ; i<yEnd ; i++)
    {
      int j = viewRect.x+i*imageRect.width, jEnd = j+viewRect.width;
      
      while(j<jEnd) { dest[j] = source[j] ^ 0xffffff; j++; }
    }
    apply(0);
  }
}
