/**
 * Scales each view pixel's red, green and blue by percentages from inputs 1 to 3, each multiplied
 * by 2.55 and clamped to 0 to 255. For example, red 200 at 50 percent (factor 127) becomes 99.
 * When all three factors are 255, the method returns before touching any pixels or calling apply.
 * The output alpha byte is zero.
 */
public
class ColorTintFilter extends BaseWidget
{
	public void draw ()
	{
		int r = (int) (((bob10) input (1)).value * 2.55);
		int g = (int) (((bob10) input (2)).value * 2.55);
		int b = (int) (((bob10) input (3)).value * 2.55);

		if (r == 255 && g == 255 && b == 255)
			return;

		if (r < 0) r = 0;
		if (g < 0) g = 0;
		if (b < 0) b = 0;
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;

		int[] out = targetPixels ();
		int [] in = sourcePixels ();

		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++) {
			int outp = viewRect.x + y * imageRect.width;
			int outend = outp + viewRect.width;

			for (; outp < outend; outp++)
				out [outp] = (
					r * (in [outp] & (255 << 16)) & ~((1 << 24) - 1) |
					g * (in [outp] & (255 << 8)) & (255 << 16) |
					b * (in [outp] & 255) & (255 << 8)
				) >>> 8;
		}

		apply (0);
	}
}
