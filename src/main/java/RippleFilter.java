/**
 * Distorts the source image with a per-pixel displacement held in xOffsets and yOffsets. The
 * tables are rebuilt in fixed-point arithmetic only when the target size or the strength from
 * input 1 changes. Each view pixel then copies the source pixel at its offset position, or writes
 * 0x00ffffff (alpha byte zero) when that position falls outside the image.
 */
public
class RippleFilter extends BaseWidget
{
	private int [] xOffsets;
	private int [] yOffsets;
	private int cachedWidth;
	private int cachedHeight;
	private double cachedStrength;

	public void draw ()
	{
		double strength = ((bob10) input (1)).value;

		if (targetRect.width * targetRect.height <= 0)
			return;

		// Rebuild the displacement tables when the size or the strength changed
		if (cachedWidth != targetRect.width ||
			cachedHeight != targetRect.height ||
			cachedStrength != strength)
		{
			cachedStrength = strength;
			int size = targetRect.width * targetRect.height;
			// The arrays are reallocated only when the new area is larger than the cached one, so
			// a smaller size reuses them.
			if (cachedWidth * cachedHeight < size) {
				xOffsets = new int [size];
				yOffsets = new int [size];
			}

			cachedWidth = targetRect.width;
			cachedHeight = targetRect.height;
			int halfWidth = cachedWidth / 2;
			int halfHeight = cachedHeight / 2;
			final int SCALE = (1 << 19);	
			// These scales normalise distance from the centre; for example, a width of 100 gives
			// halfWidth 50 and xScale = 524288 / 2500 = 209.
			int xScale = SCALE / (halfWidth * halfWidth);
			int yScale = SCALE / (halfHeight * halfHeight);
			int twoPiStrength = (int) (4095 + (strength < 0 ? -strength : strength) * 409.6);
			int strength2 = (twoPiStrength * twoPiStrength) >> 6;
			int strength3 = strength2 != 0 ? 4096 - ((4096 * 4096 * 64) / strength2) : 1;
			int acc = 1 << 18;
			int ds = (1 - cachedHeight) * yScale >> 1;
			int dds = yScale;
			int ds2 = xScale;
			// rowAcc grows by steps that themselves grow by a constant amount, which makes it a
			// quadratic in row and column with no per-pixel multiplication. Only pixels where
			// rowAcc stays below 1 << 18 receive offsets.
			for (int i = -halfHeight, p = 0; p < size; i++, p += targetRect.width) {
				int rowAcc = acc + (1 << 18);
				int dx = (1 - cachedWidth) * xScale >> 1;
				for (int j = 0; j < targetRect.width; j++) {
					int x = j - halfWidth;
					if (rowAcc < 1 << 18) {
						int scaledDeviation = -rowAcc * strength3 >> 20;
						int mm = ((scaledDeviation * ((scaledDeviation * (scaledDeviation - 2048) + (2048 << 12)) >> 10) + (64 << 18)) >> 14);
						int magnitude = ((mm * twoPiStrength) >> 12);
						if (strength > 0) {
							magnitude = magnitude != 0 ? 1024 * 1024 / magnitude : 10 * 1024 * 1024;
						}
						xOffsets [j + p] = x - ((x * magnitude) >> 10);
						// Row offsets are multiplied by imageRect.width in advance so they can be
						// subtracted directly from a row start index.
						yOffsets [j + p] = (i - ((i * magnitude) >> 10)) * imageRect.width;
					} else
						xOffsets [j + p] = yOffsets [j + p] = 0;
					rowAcc += dx;
					dx += ds2;
				}
				acc += ds;
				ds += dds;
			}
		}
		int [] out = targetPixels ();
		int [] in = sourcePixels ();
		int outp1 = (viewRect.y - targetRect.y) * targetRect.width;
		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++) {
			int outp1a = viewRect.x - targetRect.x;
			int outp2 = y * imageRect.width;
			for (int x = viewRect.x, xend = viewRect.x + viewRect.width; x < xend; x++) {
				int px = x - xOffsets [outp1a + outp1];
				int py = outp2 - yOffsets [outp1a + outp1];
				if (px >= 0 && px < imageRect.width && py >= 0 && py < in.length)
					out [x + outp2] = in [px + py];
				else
					out [x + outp2] = 0x00ffffff;
				outp1a++;
			}
			outp1 += targetRect.width;
		}
		
		apply (0);
	}
}
