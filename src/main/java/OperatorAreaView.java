/*
 * The component an operator area paints into on the editor's screen. Dragging moves it, dragging
 * its lower right corner sizes it, and a double click opens the element's dialog.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

public class OperatorAreaView extends JComponent {
	OperatorAreaModel m;
	Point p;
	boolean size;

	public OperatorAreaView(OperatorAreaModel model) {
		m = model;
		setBounds(m.getOperatorArea());
		MouseInputAdapter a = new MouseInputAdapter() {
			public void mousePressed(MouseEvent e) {
				p = e.getPoint();
				size = p.x > getWidth() - 8 && p.y > getHeight() - 8;
				if (e.getClickCount() == 2) WF.edit(m.getWobModel());
			}

			public void mouseDragged(MouseEvent e) {
				Rectangle r = m.getOperatorArea();
				if (size)
					r = new Rectangle(r.x, r.y, Math.max(8, e.getX()), Math.max(8, e.getY()));
				else
					r = new Rectangle(r.x + e.getX() - p.x, r.y + e.getY() - p.y, r.width, r.height);
				m.setOperatorArea(r);
				setBounds(r);
			}
		};
		addMouseListener(a);
		addMouseMotionListener(a);
	}

	public void paintComponent(Graphics g) {
		if (!getBounds().equals(m.getOperatorArea())) setBounds(m.getOperatorArea());
		m.paint(g, this);
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.fillRect(getWidth() - 6, getHeight() - 6, 6, 6);
	}
}
