/*
 * Draws a string as wrapped lines into an operator view. drawText fetches the current string,
 * color and font from the dialogs of data wobs 1, 2 and 3. It reruns updateTextData when the
 * string, the font or the view size has changed, then draws each line. The two methods share the
 * layout state: chars, lineRanges, lineCount, lineHeight and ascent. paint only delegates to
 * drawText.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The implementation class for the Text Operator. Lays a string out into
 * lines and draws it.
 */

public class b98_GfxOperatorRect extends OperatorAreaModel {
	static final long serialVersionUID = 7144120310038018813L;

	public String string = "Example";

	/**
	 * The single-int Color constructor reads 255 as RGB, which is pure blue.
	 */
	public Color textColor = new Color(255);

	public boolean wrap = true;

	public Font font = new Font("Courier", Font.BOLD, 12);

	char[] chars;

	// pairs of (start, length) for each line
	int[] lineRanges;

	int lineCount;

	int lineHeight;

	int ascent;

	double scale;

	FontMetrics metrics;

	int textHeight;

	/**
	 * lastWidth and lastHeight cache the view size seen on the last draw, so a resize triggers a
	 * new layout.
	 */
	int lastWidth;

	int lastHeight;

	/**
	 * Called when window needs to update the display.
	 * 
	 * @param g
	 *            Graphics context to draw into.
	 * @param v
	 *            OperatorAreaView which is asking to be painted.
	 */
	public void paint(Graphics g, OperatorAreaView v) {

		drawText(g, v);
	}

	/**
	 * Resolve the new string into an array of lines.
	 */
	public void updateTextData(Graphics g, OperatorAreaView v) {
		int i;
		int last;
		metrics = g.getFontMetrics(font);
		chars = new char[string.length()];
		// Holds two ints per line, the start and the length, indexed as 2 * line and 2 * line + 1.
		lineRanges = new int[chars.length * 2 + 10];
		string.getChars(0, chars.length, chars, 0);
		lineHeight = metrics.getHeight();
		ascent = metrics.getAscent();
		last = 0;
		lineCount = 0;

		for (i = 0; i < chars.length; i++) {
			// Measures the characters from the start of the current line through i and flags a
			// wrap once they are wider than the view.
			boolean wordWrap = metrics.charsWidth(chars, last, i - last + 1) > v
					.getSize().width;

			if (wordWrap && wrap) {
				int j;
				// Scans back for a space; j = -2 ends the loop. For example, with last 0, a space
				// at 5 and an overflow at 8, i becomes 6, the line is chars 0 to 4 (length 5) and
				// the next line starts at 6.
				for (j = i; j > last; j--)
					if (chars[j] == ' ') {
						i = j + 1;
						j = -2;
					}

				lineRanges[lineCount * 2] = last;
				// Without a space the line keeps every character before the overflow.
				lineRanges[lineCount * 2 + 1] = j < 0 ? i - last - 1 : i - last;
				last = i;
				lineCount++;
			} else if (chars[i] == '\n' || i == chars.length - 1) {

				lineRanges[lineCount * 2] = last;
				// A newline ends its line without being drawn, while the final character of the
				// string is included in the last line.
				lineRanges[lineCount * 2 + 1] = chars[i] == '\n' ? i - last
						: i + 1 - last;
				last = i + 1;
				lineCount++;
			}
		}
		// A wrap on one of the last characters leaves them for a line of their own.
		if (last < chars.length) {
			lineRanges[lineCount * 2] = last;
			lineRanges[lineCount++ * 2 + 1] = chars.length - last;
		}

		textHeight = 0;
		for (i = 0; i < lineCount; i++)
			textHeight += lineHeight;
	}

	/**
	 * Draw text field.
	 * 
	 * @param g
	 *            Graphics context to draw into.
	 * @param v
	 *            OperatorAreaView which is asking to be painted.
	 */
	public void drawText(Graphics g, OperatorAreaView v) {
		int x;
		int y;
		int i;
		String s;
		Font f;
		// The casts require data wobs 1, 2 and 3 to hold a string dialog, a color dialog and a
		// font dialog, in that order.
		s = ((b12_StringDialog) getWobModel().getDataWob(1).getPrimaryGUI())
				.getString();
		textColor = ((b14_ColorDialog) getWobModel().getDataWob(2).getPrimaryGUI())
				.getColor();
		f = ((b17_FontDialog) getWobModel().getDataWob(3).getPrimaryGUI())
				.getFont();

		// The layout is recomputed only when the text or the font has changed, so unchanged frames
		// reuse lineRanges.
		if (!string.equals(s) || !font.equals(f)) {
			string = s;
			font = f;
			updateTextData(g, v);
		}

		if (lastWidth != v.getSize().width
				|| lastHeight != v.getSize().height) {
			lastWidth = v.getSize().width;
			lastHeight = v.getSize().height;
			updateTextData(g, v);
		}

		g.setColor(textColor);
		g.setFont(font);
		x = 0;
		// The first baseline sits at the ascent so the top line touches y = 0; each later line
		// moves down by lineHeight.
		y = ascent;
		for (i = 0; i < lineCount; i++) {
			g.drawChars(chars, lineRanges[2 * i], lineRanges[2 * i + 1], x, y);
			y += lineHeight;
		}
	}
}
