/*
 * The area a graphic element covers on screen in the editor. Subclasses paint it into an
 * OperatorAreaView.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class OperatorAreaModel implements Externalizable {
	WobModel wm;
	private Rectangle area;

	public abstract void paint(Graphics g, OperatorAreaView v);

	public Rectangle getOperatorArea() {
		if (area == null) area = new Rectangle(new java.awt.Point(20, 20), getDefaultDimension());
		return area;
	}

	public void setOperatorArea(Rectangle r) {
		area = r;
	}

	public Dimension getDefaultDimension() {
		return new Dimension(100, 60);
	}

	public WobModel getWobModel() {
		return wm;
	}

	public void writeExternal(ObjectOutput o) throws IOException {
		o.writeObject(getOperatorArea());
	}

	public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
		area = (Rectangle) o.readObject();
	}
}
