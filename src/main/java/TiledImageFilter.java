/*
 * Loads the image named by imageName into an ARGB pixel array and passes it to apply when drawn,
 * along with a separate alpha array when the image has one. readState sets the name and flags, and
 * prepare then runs loadPixels, which uses getImage and a PixelGrabber. draw does nothing until a
 * load has set width.
 */
import java.awt.Event;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public
class TiledImageFilter extends BaseWidget
{
    public String imageName;
	public boolean tile;
	private int [] pixels;
	private int [] alphas;
	private int width;
	private boolean alphaOnly;
	private boolean flipY;
	private boolean wrap = true;
	
	public TiledImageFilter ()
	{
		super ();
	}
	
	public void prepare ()
	{
		loadPixels ();
	}
	
	public Image getImage (String imageName)
	{
		Image image;

		// Prefer the bundled resource, fall back to the applet's code base
		try {
			// The buffer is sized from available(), so the whole resource must be readable at
			// once. Any exception here, including a missing resource, switches to loading from the
			// applet's code base.
			DataInputStream str = new DataInputStream (getClass ().getResourceAsStream (imageName));
			byte [] data = new byte [str.available ()];
			str.readFully (data);
			str.close ();
			image = Toolkit.getDefaultToolkit ().createImage (data);
		} catch (Exception e) {
			image = applet.getImage (applet.getCodeBase (), imageName);
		}

		// Waiting on the MediaTracker lets loadPixels read the real width and height before it
		// allocates arrays from them.
		MediaTracker tracker = new MediaTracker (applet);
		tracker.addImage (image, 0);
		try {
			tracker.waitForID (0);
		} catch (InterruptedException e) {
			e.printStackTrace ();
		}

		return image;
	}
	
	public void loadPixels ()
	{
		try {
			host.setBusy (true);
			Image image = getImage (imageName);
			width = image.getWidth (applet);
			int height = image.getHeight (applet);
			pixels = new int [width * height];
			PixelGrabber gr = new PixelGrabber (image, 0, 0, width, height, pixels, 0, width);
			gr.grabPixels ();

			// Alpha bytes are copied into alphas only when some pixel is not fully opaque, so an
			// opaque image leaves alphas as it was. In alphaOnly mode each pixel is instead
			// replaced by its own alpha value, 0 to 255.
			if (!alphaOnly) {
				boolean anyAlpha = false;
				for (int i = 0; i < pixels.length; i++)
					if (pixels [i] >>> 24 != 255) {
						anyAlpha = true;
						break;
					}
				if (anyAlpha) {
					alphas = new int [width * height];
					for (int i = 0; i < pixels.length; i++)
						alphas [i] = pixels [i] >>> 24;
				}
			} else
				for (int i = 0; i < pixels.length; i++)
					pixels [i] >>>= 24;
			host.setBusy (false);
		} catch (Exception e) {
			e.printStackTrace ();
			host.setBusy (false);
		}
	}

	public void draw ()
	{
		if (width == 0)
			return;
		Rectangle sourceRect;
		// With tile set, the source rectangle takes the target's size. Otherwise it is the image's
		// own size, with height = pixels.length / width; for example, 12000 pixels at width 120
		// gives 100 rows.
		if (tile)
			sourceRect = new Rectangle (0, 0, targetRect.width, targetRect.height);
		else
			sourceRect = new Rectangle (0, 0, width, pixels.length / width);

		apply (pixels, width, sourceRect, alphas, width, sourceRect, wrap);
	}

	public void handleEvent (Event e)
	{
		super.handleEvent (e);
		if (e.id == 1)
			angle = ((bob10) e.arg).value;
	}
	
	/**
	 * The stream must hold, in this order: name, tile, alphaOnly, flipY, wrap.
	 */
	public void readState (DataInputStream stream)
	{
		try {
			imageName = stream.readUTF ();
			tile = stream.readBoolean ();
			alphaOnly = stream.readBoolean ();
			flipY = stream.readBoolean ();
			wrap = stream.readBoolean ();
		} catch (IOException e) {
			throw new UncheckedIOException (e);
		}
	}
}
