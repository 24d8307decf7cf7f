/**
 * Lights the image as a relief: each inner pixel inside viewRect is compared with a weighted mix of the
 * three neighbours lying toward a light direction from input(2). The difference, scaled by the
 * material colour input(4) and a strength from input(1), is added to the light colour input(3). The
 * direction's quadrant fixes the three neighbour offsets, and the angle inside that quadrant sets
 * their weights. Pixels on the outer rows and columns are filled with flat gray.
 */
public class bob106 extends bob
{
  public void draw()
  {
    int strength = Math.max(0, 5*(int)((bob10) input(1)).value);
    int direction = (int)((bob10) input(2)).value;
    double drad;

    // E.g. -90 becomes 270 and 450 becomes 90.
    direction = Math.floorMod(direction, 360);

    drad = Math.PI*(direction % 90)/180;

    // Light channels are held times 256 and material channels are pre-multiplied by strength/256,
    // so the shading below needs one final shift.
    int  light     = ((bob14) input(3)).color
       , material  = ((bob14) input(4)).color
       
       , lightR    = (light    >> 16 &0xff) <<  8
       , lightG    = (light    >>  8 &0xff) <<  8
       , lightB    = (light          &0xff) <<  8
       
       , materialR = (material >> 16 &0xff) * strength >>  8
       , materialG = (material >>  8 &0xff) * strength >>  8
       , materialB = (material       &0xff) * strength >>  8
       
       , rotq      = direction / 90, u, v, w, tmp; 

    int sinc[] = new int[3], neighbour[] = new int[3];
        
    // offsets of the three neighbours facing the light
    switch(rotq)
    {
      case 0:
        u = 1;
        v = 1 - imageRect.width;
        w = - imageRect.width;
      break;
      case 1:
        u = -imageRect.width;
        v = -1 - imageRect.width;
        w = -1;
      break;
      case 2:
        u = -1;
        v = -1 + imageRect.width;
        w = imageRect.width;
      break;
      case 3:
        u = imageRect.width;
        v = 1 + imageRect.width;
        w = 1;
      break;
      default:
        u = v = w = 0;
    }

    // The three 16.16 weights sum to about one: at 0 degrees all weight goes to u, at 45 they are
    // about 0.29, 0.41 and 0.29.
    sinc[0] = (int) (65536 * (1-Math.sin(drad)));
    sinc[1] = (int) (65536 * (Math.cos(drad) + Math.sin(drad)-1));
    sinc[2] = (int) (65536 * (1-Math.cos(drad)));    
    
    int j, r, g, b, tr, tg, tb, ix, jend;
    
    int[] target = targetPixels(), source = sourcePixels();
    
    for(int y=viewRect.y, yend = y+viewRect.height ; y<yend ; y++)
    {
      boolean border = y == viewRect.y || y == viewRect.y+viewRect.height-1;
      
      ix = j = viewRect.x+y*imageRect.width;
      
      jend = j+viewRect.width;
      
      while(j<jend)
      {
        // Skipping the first and last column and row keeps the offsets u, v and w inside the rows
        // and columns being processed.
        if(j != ix && j != jend-1 && !border)
        {
          tmp = source[j];

          r = tmp >> 16 & 0xff;
          g = tmp >>  8 & 0xff;
          b = tmp       & 0xff;

          tmp = source[j+u];

          neighbour[0] = (tmp >> 16 & 0xff)*sinc[0];
          neighbour[1] = (tmp >>  8 & 0xff)*sinc[0];
          neighbour[2] = (tmp       & 0xff)*sinc[0];

          tmp = source[j+v];

          neighbour[0] += (tmp >> 16 & 0xff)*sinc[1];
          neighbour[1] += (tmp >>  8 & 0xff)*sinc[1];
          neighbour[2] += (tmp       & 0xff)*sinc[1];

          tmp = source[j+w];

          neighbour[0] += (tmp>>16&0xff)*sinc[2];
          neighbour[1] += (tmp>>8 &0xff)*sinc[2];
          neighbour[2] += (tmp    &0xff)*sinc[2];
  
          neighbour[0] >>= 16;
          neighbour[1] >>= 16;
          neighbour[2] >>= 16;
      
          // The shift applies to the whole sum, giving light + (neighbour - pixel)*material/256;
          // e.g. light 100, material 49, neighbour 120, pixel 100 give (25600+980)>>8 = 103.
          tr = lightR + (neighbour[0]-r)*materialR >> 8;
          tg = lightG + (neighbour[1]-g)*materialG >> 8;
          tb = lightB + (neighbour[2]-b)*materialB >> 8;

          if(tr > 0xff) tr = 0xff;
          else if(tr < 0) tr = 0;

          if(tg > 0xff) tg = 0xff;
          else if(tg < 0) tg = 0;

          if(tb > 0xff) tb = 0xff;
          else if(tb < 0) tb = 0;

          target[j] = tr << 16 | tg << 8 | tb;
        }
        else target[j] = 0x646464;
        
        j++;
      }
    }
    apply(0);
  }
}
