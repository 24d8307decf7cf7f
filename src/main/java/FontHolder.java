/*
 * Holds a Font built by readState from a name, a style and a size. Other widgets can copy it,
 * resize it, or read its size as a bob10.
 */
import java.awt.Event;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public
class FontHolder extends BaseWidget
{
	public Font font;

	public void handleEvent (Event e)
	{
		if (e.id == FONTHOLDER_SET) {
			font = ((FontHolder) e.arg).font;
		} else if (e.id == FONTHOLDER_GET) {
			// Emits itself on FONTHOLDER_SET so that a receiving FontHolder can copy its font.
			emit (this, FONTHOLDER_SET);
		} else if (e.id == FONTHOLDER_SIZE) {
			// Sizes below 1 are raised to 1, and the name and style are kept.
			int size = (int) ((bob10) e.arg).value;
			if (size < 1)
				size = 1;
			font = new Font (font.getName (), font.getStyle (), size);
		} else if (e.id == FONTHOLDER_GETSIZE) {
			emit (new bob10 (font.getSize ()), FONTHOLDER_SIZED);
		}
	}

	public void readState (DataInputStream stream)
	{
		try {
			font = new Font (stream.readUTF (), stream.readInt (), stream.readInt ());
		} catch (IOException e) {
			throw new UncheckedIOException (e);
		}
	}

	public static final int FONTHOLDER_GET = 2;
	public static final int FONTHOLDER_SET = 1;
	public static final int FONTHOLDER_SIZE = 3;
	public static final int FONTHOLDER_GETSIZE = 4;
	public static final int FONTHOLDER_SIZED = 2;

}
