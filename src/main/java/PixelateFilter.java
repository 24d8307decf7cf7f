/**
 * Replaces each factor × factor block of the view, aligned to the view's corner, with the block's
 * average color; factor comes from input 1 and is raised to 1 when not positive. Averages use a
 * fixed-point reciprocal: with factor 2, div2 = 16777215 / 4 = 4194303. A red sum of 800 times
 * that value leaves 199 in the top byte, which the unsigned shift moves into the red position. The
 * output alpha byte is zero.
 */
public
class PixelateFilter extends BaseWidget
{
	public void draw ()
	{
		int factor = (int) ((bob10) input (1)).value;
		if (factor <= 0)
			factor = 1;
		
		int fact2 = factor * factor;
		int divisor = (1 << 24) - 1;
		int div2 = divisor / fact2;
		
		int [] out = targetPixels ();
		int [] in = sourcePixels ();
		
		int outright = viewRect.x + viewRect.width;
		int outbot = (viewRect.y + viewRect.height) * imageRect.width;

		int step = factor * imageRect.width;

		// Average each factor x factor block into a single color
		for (int outp = viewRect.y * imageRect.width; outp < outbot; outp += step)
			for (int p = viewRect.x; p < outright; p += factor)
			{
				int r = 0, g = 0, b = 0, count = 0;
				int end = outp + step;

				for (int pp = outp; pp < end && pp < outbot; pp += imageRect.width)
					for (int i = p; i < p + factor && i < outright; i++)
					{
						r += (in [i + pp] & (255 << 16)) >> 16;
						g += (in [i + pp] & (255 << 8)) >> 8;
						b += in [i + pp] & 255;

						count++;
					}

				int newDivisor;
				// Blocks cut off by the edge of the view hold fewer pixels, so their reciprocal is
				// computed from the actual count.
				if (count != fact2)
					newDivisor = ((1 << 24) - 1) / count;
				else
					newDivisor = div2;

				int newColor =
					((newDivisor * r) & ~((1 << 24) - 1)) >>> 8 |
					((newDivisor * g) & ~((1 << 24) - 1)) >>> 16 |
 					(newDivisor * b) >>> 24;

				for (int pp = outp; pp < end && pp < outbot; pp += imageRect.width)
					for (int i = p; i < p + factor && i < outright; i++)
						out [i + pp] = newColor;
			}
					
		apply (0);
	}
}
