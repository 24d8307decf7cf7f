/*
 * Colors a fractal height map through a palette blended from three colors, then rotates that
 * palette by a roughness percentage. prepare reads the colors from inputs 1 to 3, allocates
 * indexMap for the target, and fills it with generateHeightMap, which also sizes and builds both
 * palettes, so draw depends on prepare having run. Each draw rebuilds the palette when a color has
 * changed, rotates it when roughness has changed, and then looks up each view pixel's height in
 * it.
 */
import java.awt.Event;
import java.util.Random;

public
class PlasmaFilter extends BaseWidget
{
	private double roughness;
	private double lastRoughness = -10;
	private int lastColor0, lastColor1, lastColor2;
	private int [] colors = new int [3];
	private int paletteSize = 0;
	private int [] indexMap;
	private int [] palette;
	private int [] basePalette;

	private long seed = System.currentTimeMillis ();
	private Random random = new Random (seed);
	
	
	public void draw ()
	{
		colors [0] = ((bob14) input (1)).color;
		colors [1] = ((bob14) input (2)).color;
		colors [2] = ((bob14) input (3)).color;
		// Roughness below 0, or 100 and above, is treated as 0.
		roughness = Math.max (((bob10) input (4)).value, 0);
		if (roughness >= 100)
			roughness = 0;

		if (colors [0] != lastColor0 ||
			colors [1] != lastColor1 ||
			colors [2] != lastColor2) {
			buildPalette (colors);
			// A negative lastRoughness can never equal the clamped roughness, so the rotation
			// below reruns on the new palette.
			lastRoughness = -1.36531101e8;
			}

		lastColor0 = colors [0];
		lastColor1 = colors [1];
		lastColor2 = colors [2];

		// Rotate the base palette by the roughness percentage
		if (roughness != lastRoughness) {
			lastRoughness = roughness;
			// With 200 entries and a roughness of 25, index is 50: base entries 0 to 149 move to
			// 50 to 199, and entries 150 to 199 fill 0 to 49.
			int index = (int) (lastRoughness * paletteSize / 100);
			System.arraycopy (basePalette, 0, palette, index, paletteSize - index);
			System.arraycopy (basePalette, paletteSize - index, palette, 0, index);
		}

		int [] out = targetPixels ();

		int outp1 = (viewRect.y - targetRect.y) * targetRect.width;
		for (int y = viewRect.y; y < viewRect.y + viewRect.height; y++) {
			int outp = viewRect.x + y * imageRect.width;
			int outend = outp + viewRect.width;
			
			int inp = viewRect.x - targetRect.x;

			for (; outp < outend; outp++) {
				// indexMap rows are targetRect.width long and relative to the target's origin,
				// while out is addressed in imageRect coordinates.
				out [outp] = palette [indexMap [inp + outp1]];
				inp++;
			}
			outp1 += targetRect.width;
		}
		
		apply (0);
	}

	public void buildPalette (int [] colors)
	{
		// Blend each pair of neighbouring colors, red/blue and green handled separately
		int step = (paletteSize / 3) + 1;
		// Splits the palette into three bands of step entries each, where band c1 fades from
		// colors[c1] toward the next color as k falls from 255. With 240 entries, step is 81 and
		// entry 80 has k = 4, which is nearly the next color. The 0x00ff00ff mask lets red and
		// blue share one multiply.
		for (int i = 0; i < paletteSize; i++) {
			int c1 = i / step;
			int c2 = (c1 + 1) % 3;
			int k = 255 - ((i % step) * 255 / step);
			basePalette [i] =
				(((k * (colors [c1] & 0x00ff00ff) -
				k * (colors [c2] & 0x00ff00ff)) >>> 8) + 
				 colors [c2]) & 0x00ff00ff |
				(((k * (colors [c1] & 0x0000ff00) -
				k * (colors [c2] & 0x0000ff00)) >>> 8) +
				 colors [c2] & 0x0000ff00) & 0x0000ff00;
		}
	}
	

	public void generateHeightMap (int [] terrain,
								   double scale,
								   double turbulence,
								   boolean tileMode)
	{
		// Reseeding means that every call with the same size and arguments produces the same
		// terrain.
		random.setSeed (seed);

		int size;
		int power = 0;
		// size becomes the smallest power of two covering the larger target side, for example 512
		// for a 300 × 200 target.
		while ((size = 1 << power) < Math.max (targetRect.width, targetRect.height))
			power++;

		// Midpoint displacement on a power-of-two grid covering the target
		double randomFactor = scale * 128 / size;
		int [] [] heights = new int [size] [size];
		for (int shift = size; shift > 1; shift /= 2) {
			int offset = shift / 2;
			int limit = (int) (shift * randomFactor + turbulence + 1);
			for (int x = 0; x < size; x += shift)
				for (int y = 0; y < size; y += shift) {
					// Neighbour indices wrap through the power-of-two mask, so cells on the far
					// edge read their values from the grid's start.
					int x2 = (x + shift) & (size - 1);
					int y2 = (y + shift) & (size - 1);
					int x3 = x + offset;
					int y3 = y + offset;

					int a = heights [x] [y];
					int b = heights [x2] [y];
					int c = heights [x] [y2];
					int d = heights [x2] [y2];

					heights [x3] [y3] = ((a + b + c + d) / 4) + (random.nextInt () % limit) - (limit / 2);

					// Edge midpoints on the first row and column are set here; all others come
					// from a neighbouring cell's x2 or y2 writes.
					if (x == 0)
						heights [x3] [y] = ((a + b) / 2) + (random.nextInt () % limit) - (limit / 2);
					if (y == 0)
						heights [x] [y3] = ((a + c) / 2) + (random.nextInt () % limit) - (limit / 2);
					heights [x2] [y3] = ((b + d) / 2) + (random.nextInt () % limit) - (limit / 2);
					heights [x3] [y2] = ((c + d) / 2) + (random.nextInt () % limit) - (limit / 2);
				}	
		}

		int minValue = 100000;
		int maxValue = -100000;
		for (int x = 0; x < targetRect.width; x++)
			for (int y = 0; y < targetRect.height; y++) {
				if (heights [x] [y] < minValue)
					minValue = heights [x] [y];
				if (heights [x] [y] > maxValue)
					maxValue = heights [x] [y];
			}

		for (int x = 0; x < targetRect.width; x++)
			for (int y = 0; y < targetRect.height; y++) {
				terrain [x + y * targetRect.width] = heights [x] [y] - minValue;
			}

		// After the minimum is subtracted, heights span 0 to max - min, so a palette of this size
		// has one entry for each height.
		paletteSize = maxValue - minValue + 1;
		palette = new int [paletteSize];
		basePalette = new int [paletteSize];
		buildPalette (colors);
		lastRoughness = -10;
	}

	public void prepare ()
	{
		for (int i = 0; i < 3; i++)
			colors [i] = ((bob14) input (i + 1)).color;

		indexMap = new int [targetRect.width * targetRect.height];

		paletteSize = 1000;
		// The same seed gives the same map, so a rejected map needs the next seed.
		while (paletteSize > 255) {
			generateHeightMap (indexMap, 1, 0, false);
			if (paletteSize > 255)
				seed++;
		}
	}

	public void handleEvent (Event e)
	{
		super.handleEvent (e);
		if (e.id == 1006) {
			prepare ();
		}
	}
}
