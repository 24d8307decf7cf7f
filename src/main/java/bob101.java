/**
 * Pixel hit detector. This extends the usual checking of bounding box
 * intersection to check the low byte of the pixel data in the first slot.
 */

public class bob101 extends bob {

	/**
	 * Tests whether a point hits a pixel of the first image whose low byte is
	 * set. Points outside that image count as hits.
	 * 
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @return boolean intersection status.
	 */

	public boolean inside(int x, int y) {
		// Scales view coordinates to image pixels; for example, a view 200 wide and an image 100
		// wide map x 150 to 75.
		x = x * getImageRect(0).width / targetRect.width;
		y = y * getImageRect(0).height / targetRect.height;
		// Points past the image's right or bottom edge count as hits.
		if (x >= getImageRect(0).width || y >= getImageRect(0).height)
			return true;
		// A hit needs the low 8 bits of the pixel to be nonzero.
		return (pixels(0)[x + y * getImageRect(0).width] & 0x000000ff) != 0;
	}
}
