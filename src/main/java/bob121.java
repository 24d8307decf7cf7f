/*
 * Draws the image from pixels(1), sized by getImageRect(1), wrapped round a cylinder. Each column inside
 * viewRect picks a texture column from the atan of its distance to the centre of targetRect over scale, and
 * steps down the texture by the cosine of that angle, so columns toward the sides are stretched.
 * The wrap scrolls by input(2)/5000 per draw unless a mouse drag moves it.
 */
import java.awt.Event;
import java.awt.Rectangle;

public class bob121 extends bob
{
  private boolean dragging = false;
  
  private double scale = 100, dragStart = 0, offset = 0;
  
  public void init()
  {
    scale = ((bob10) input(3)).value;
  }
  public void mouseEvent(Event e)
  {
    if(e.id == Event.MOUSE_DOWN)
    {
      if(viewRect.inside(e.x, e.y))
      {
        dragging = true;
        // E.g. scale 100, offset 0, pressing at x 50 and dragging to 80 sets offset to -0.3,
        // moving middle and the texture 30 pixels along with the pointer.
        dragStart = offset*scale + e.x;
      }
    }
    else if(e.id == Event.MOUSE_DRAG)
    {
      if(dragging) offset = (dragStart - e.x)/scale;
    }
    else if(e.id == Event.MOUSE_UP) dragging = false;
    
    super.mouseEvent(e);
  }
  public void draw()
  {
    scale = ((bob10) input(3)).value;
    
    int[] dest = targetPixels();
    int[] plane = pixels(1);

    Rectangle bumpres = getImageRect(1);

    double angle, d = 65536.0 * bumpres.height / targetRect.height;

    int xr, pos, ff, yr, downhill;
    
    double middle = (bumpres.width >> 1) + offset*scale;
    
    for(int x=viewRect.x, xEnd=x+viewRect.width; x<xEnd ; x++)
    {
      angle = Math.atan( (x-targetRect.x - (targetRect.width >> 1)) / scale);
      
      xr = (int)((angle*scale + middle)%bumpres.width);
      
      if(xr < 0) xr += bumpres.width;
      
      // vertical step through the texture in 16.16 fixed point
      downhill = (int)(Math.cos(angle)*d);
      
      yr = (bumpres.height >> 1 << 16)
         - (((targetRect.y - viewRect.y) + (targetRect.height >> 1)) * downhill);

      pos = x+viewRect.y*imageRect.width;
      ff = pos+viewRect.height*imageRect.width;
      
      while(pos < ff)
      {
        dest[pos] = plane[(yr >> 16) * bumpres.width + xr];

        pos += imageRect.width;
        yr += downhill;
      }
    }

    if(!dragging) offset += ((bob10) input(2)).value/5000;
    
    apply(0);
  }
}
