/*
 * Paints an operator area with the image held by the owning model's image dialog, either repeated
 * as tiles or stretched to fill the area. paint remembers the last source image it saw, so a
 * replaced image is picked up on the next repaint. The default dimension is the image's own pixel
 * size. Externalization adds nothing beyond the superclass state.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class b15_OperatorArea extends OperatorAreaModel implements Externalizable {
  static final long serialVersionUID = -1455071876770597711L;

  private Image tileImage, sourceImage;

  public Dimension getDefaultDimension() {
    Image im = ((b15_ImageDialog) getWobModel().getPrimaryGUI()).getImagePanel().getImage();
    return new Dimension(im.getWidth(WF.mainFrame), im.getHeight(WF.mainFrame));
  }

  public void paint(Graphics g, OperatorAreaView uc) {
    b15_ImageDialog imageDialog = (b15_ImageDialog) getWobModel().getPrimaryGUI();
    Image source = imageDialog.getImagePanel().getImage();
    int swidth = source.getWidth(WF.mainFrame), sheight = source.getHeight(WF.mainFrame);
    // This is an identity comparison: when the dialog's panel holds a different Image object than
    // at the last paint, both cached references switch to it.
    if (sourceImage != source) {
      sourceImage = source;
      this.tileImage = source;
    }
    if (imageDialog.isTile()) {
      Rectangle bound = getOperatorArea();
      // Tiles start at the origin and step by the image size. For example, a 40x30 image in a
      // 100x70 area is drawn at x 0, 40, 80 and y 0, 30, 60, and the last row and column are cut
      // off at the area edge.
      for (int y = 0; y < bound.height; y += tileImage.getHeight(null)) {
        for (int x = 0; x < bound.width; x += tileImage.getWidth(null)) {
          g.drawImage(tileImage, x, y, null);
        }
      }
    } else {
      // Without tiling, the single image is scaled to exactly the operator area's width and
      // height, so its aspect ratio is not kept.
      g.drawImage(tileImage, 0, 0, getOperatorArea().width, getOperatorArea().height, null);
    }
  }

  public void writeExternal(ObjectOutput o) throws IOException {
    try {
      ObjectOutputStream out = (ObjectOutputStream) o;
      super.writeExternal(o);
    } catch (Exception e) {
      System.out.println("BVis: " + e);
      throw e;
    }
  }

  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    try {
      ObjectInputStream in = (ObjectInputStream) o;
      super.readExternal(in);

    } catch (Exception e) {
      System.out.println("BVis: " + e);
      e.printStackTrace();
      throw e;
    }
  }
}
