/**
 * Flips the red, green and blue bits of each pixel inside vr, keeping the source's top byte.
 */
public class bob108 extends bob
{
  public void ap()
  {
    int dest[] = targetPixels();
    int source[] = sourcePixels();

    for(int i=vr.y, yEnd = i+vr.height ; i<yEnd ; i++)
    {
      int j = vr.x+i*gr.width, jEnd = j+vr.width;
      
      while(j<jEnd) { dest[j] = source[j] ^ 0xffffff; j++; }
    }
    apply(0);
  }
}
