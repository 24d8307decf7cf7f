/*
 * Draws the text from input(1) in the font from input(3) into an offscreen image, wrapping at the width
 * of targetRect and keeping a box for each drawn character, then paints the black text pixels in the
 * colour from input(2). Events highlight one character or report its box, the text's extent or the
 * character count.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

public class bob98 extends bob { private String text;
  private Color color;
  private Font font;
  private int charCount, width, height;
  private Rectangle[] charRects;
  private int[] pixels;

  private void layoutText() {
    String str = ((bob12) input(1)).value;
    Font newFont = ((FontHolder) input(3)).font;
    // The layout is cached and is redone only when the text, the font or the size of targetRect changes.
    if (str.equals(text) && newFont.equals(font) &&
        targetRect.width == width && targetRect.height == height) return;
    text = str;
    font = newFont;
    width = targetRect.width;
    height = targetRect.height;
    if (pixels == null || pixels.length < width * height)
      pixels = new int[width * height];

    Image image = applet.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setFont(font);
    FontMetrics metrics = g.getFontMetrics(font);
    g.setColor(Color.black);

    char[] s = text.toCharArray();
    charRects = new Rectangle[s.length];

    int lineHeight = metrics.getHeight();
    // r is the first character not yet drawn and start is where overflow measuring begins; a space
    // or newline draws r through i.
    int start = 0, r = 0, i = 0, y = 0, x = 0;
    charCount = 0;
    while (i < s.length) {
      char ch = s[i];
      boolean doLine = (ch == ' ' || ch == '\n');
      if (!doLine &&
          metrics.charsWidth(s, start, i + 1 - start) > targetRect.width) {
        x = 0;
        // If a word already sits on this line, move down and rescan from r; a single word wider
        // than the line is cut one character before the overflow instead.
        if (r != start) {
          // wrap the pending word onto the next line
          y += lineHeight;
          i = r;
          start = r;
          continue;}
        if (i > start) i -= 1;
        doLine = true;}
      if (doLine || (i == s.length - 1)) {
        // The newline is not drawn and gets no box, so for "ab\ncd" charRects holds a, b, c, d at
        // 0 to 3.
        if (ch == '\n') i -= 1;
        g.drawChars(s, r, i - r + 1, x, y + metrics.getAscent());
        for (int k = r; k <= i; k += 1) {
          int last = metrics.charWidth(s[k]);
          charRects[charCount] = new Rectangle(x, y, last, lineHeight);
          charCount += 1;
          x += last;}
        if (ch == '\n') {
          i += 1;
          start = 1 + i;
          x = 0;
          y += lineHeight;}
        r = i + 1;}
      i += 1;}

    try {
      PixelGrabber p = new PixelGrabber(image, 0, 0, width, height,
                                        pixels, 0, width);
      p.grabPixels();}
    catch (Exception ex) {}}

  public void draw() {
    layoutText();
    highlightChar(-1);}

  private void highlightChar(int i) {
    int fg = ((bob14) input(2)).color;
    int[] dst = targetPixels();
    Rectangle rect = viewRect;
    // Index -1 repaints the whole of viewRect; otherwise only that character's box, moved into targetRect and
    // clipped to viewRect.
    if (i >= 0) {
      rect = new Rectangle(charRects[i]);
      rect.translate(targetRect.x, targetRect.y);
      rect = rect.intersection(viewRect);}
    // offset walks the layout pixels with row width targetRect.width while dst is indexed by imageRect.width;
    // both advance across each clipped row.
    int offset = rect.x - targetRect.x + (rect.y - targetRect.y) * targetRect.width;
    int spacing = targetRect.width - rect.width;
    for (int yfinal = rect.y + rect.height, y = rect.y; y < yfinal; y += 1) {
      int xstart = y * imageRect.width;
      int xfinal = rect.x + rect.width + xstart;
      for (int x = xstart + rect.x; x < xfinal; x += 1) {
        if (pixels[offset] == 0xFF000000) dst[x] = fg;
        offset += 1;}
      offset += spacing;}
    apply(0);}

  public void handleEvent(Event ev) {
    super.handleEvent(ev);
    layoutText();
    if (ev.id != 31001 && ev.id != 6 && ev.id != 7) {
      if (ev.id == 5) {
        double xf = 0, yf = 0;
        // Reports the furthest right and bottom edges over all boxes, or 0, 0 for empty text.
        for (int i = 0; i < charCount; i += 1) {
          Rectangle r = charRects[i];
          xf = Math.max(r.x + r.width, xf);
          yf = Math.max(r.y + r.height, yf);}
        emit(new bob13(xf, yf), 1);}
      else if (ev.id == 8) {
        emit(new bob10(charCount), 4);}}
    else {
      // events that address a single character by its 1-based index
      int i = (int) ((bob10) ev.arg).value - 1;
      if (i < 0 || i >= charCount) return;
      if (ev.id == 31001) {
        _f = false;
        highlightChar(i);
        _f = true;}
      else if (ev.id == 6) {
        emit(new bob13(charRects[i].x + targetRect.x,
                                    charRects[i].y + targetRect.y), 2);}
      else {
        emit(new bob13(charRects[i].width, charRects[i].height), 3);}}}

  public bob98() {}}
