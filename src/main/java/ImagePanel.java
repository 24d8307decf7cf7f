/*
 * A panel that shows an image file, optionally flipped, with transparent pixels shown in blue
 * in blue mask mode.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {
	private BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	private boolean blueMask, flipH, flipV;

	public ImagePanel() {
	}

	public ImagePanel(File f) {
		setImageFile(f);
	}

	public void setImageFile(File f) {
		try {
			BufferedImage b = ImageIO.read(f);
			image = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(b, 0, 0, null);
		} catch (Exception e) {
			System.out.println("Image " + f + ": " + e);
		}
		repaint();
	}

	public Image getImage() {
		return image;
	}

	public Dimension getImageDimension() {
		return new Dimension(image.getWidth(), image.getHeight());
	}

	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : getImageDimension();
	}

	public boolean containsTransparency() {
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) >>> 24) != 255) return true;
		return false;
	}

	public void setToBlueMask(boolean b) {
		blueMask = b;
	}

	public void flipH(boolean b) {
		flipH = b;
	}

	public void flipV(boolean b) {
		flipV = b;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = image.getWidth(), h = image.getHeight();
		if (blueMask) {
			g.setColor(java.awt.Color.blue);
			g.fillRect(0, 0, w, h);
		}
		g.drawImage(image, flipH ? w : 0, flipV ? h : 0, flipH ? 0 : w, flipV ? 0 : h, 0, 0, w, h, null);
	}
}
