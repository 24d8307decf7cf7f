/*
 * Lets the user build a path of connected cubic Bézier segments, or straight lines, by clicking
 * and dragging, and writes it as integers. Main points live in rects as 5x5 squares in click
 * order. cPoints holds two control squares per segment, so n points need 2(n-1) controls and
 * segment i uses cPoints 2i and 2i+1. mousePressed adds and selects points, mouseDragged moves
 * squares in place, paint redraws from both vectors, and writeData emits coordinates relative to
 * the drawn origin at (1000, 1000).
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class b51_PathDrawingArea extends JComponent implements MouseMotionListener, MouseListener {
	static final long serialVersionUID = 6018148806305362303L;
	public Vector rects; // vector of main points.
	public Vector cPoints; // vector of spline curve control points.
	public Rectangle displayArea;
	public JLabel xLabel; // labels showing the cursor position relative to the origin
	public JLabel yLabel;
	private Rectangle selected = null; // selected point
	private Rectangle dragged = null; // dragged point
	/**
	 * prevControl and nextControl are the Rectangles stored in cPoints, not copies, so moving them
	 * edits the path directly.
	 */
	private Rectangle prevControl = null; // connector point between selected point and previous point.
	private Rectangle nextControl = null; // ditto between next point.
	public static int BEZIER_MODE = 0;
	public static int LINE_MODE = 1;
	public int mode = BEZIER_MODE;
	private Vector savedRects; // for save/loading alteration.
	private Vector savedCPoints;
	private int savedMode;

	public void delete() {
		if (selected == null) {
			JOptionPane.showMessageDialog(null, "No ControlPoint Selected", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Point k meets segment k-1 through cPoints 2k-1 and segment k through cPoints 2k. An end
		// point loses its one segment's two controls. An inner point loses the two controls beside
		// it, and its neighbours' outer controls join into one segment. Example with three points
		// and [c0,c1,c2,c3]: deleting index 1 removes position 1 twice, leaving [c0,c3].
		int index = rects.indexOf(selected);
		if (rects.size() > 1) {
			if (index == 0) {
				cPoints.remove(0);
				cPoints.remove(0);
			} else if (index == rects.size() - 1) {
				cPoints.remove(index * 2 - 2);
				cPoints.remove(index * 2 - 2);
			} else {
				cPoints.remove(index * 2 - 1);
				cPoints.remove(index * 2 - 1);
			}
		}
		rects.remove(index);
		selected = null;
		prevControl = null;
		nextControl = null;
		repaint();
	}

	public void saveLast() { // copies current state to savedstate vectors.
		// Each Rectangle is cloned because drags change stored Rectangles in place, which would
		// otherwise alter the snapshot.
		savedRects = new Vector();
		for (Enumeration e = rects.elements(); e.hasMoreElements();)
			savedRects.add(((Rectangle) e.nextElement()).clone());
		savedCPoints = new Vector();
		for (Enumeration e = cPoints.elements(); e.hasMoreElements();)
			savedCPoints.add(((Rectangle) e.nextElement()).clone());
		savedMode = mode;
	}

	public void loadLast() { // loads the saved state to be current.
		// The saved vectors themselves become current, so later edits also change the snapshot
		// until saveLast runs again. Nothing is repainted here.
		rects = savedRects;
		cPoints = savedCPoints;
		mode = savedMode;
		selected = null;
		dragged = null;
		prevControl = null;
		nextControl = null;
	}

	/**
	 * Approximates the curve's length by summing straight distances between 501 points sampled at
	 * t = i/500. The +2 offsets move each square's corner toward its middle, as in drawBezier.
	 */
	private double bezierLength(Rectangle p1, Rectangle cp1, Rectangle cp2, Rectangle p2) {
		double length = 0;
		double oldx = p1.x;
		double oldy = p1.y;
		for (int i = 0; i <= 500; i++) {
			double t = i / 500.0;
			double p1x = p1.x + 2;
			double cp1x = cp1.x + 2;
			double cp2x = cp2.x + 2;
			double p2x = p2.x + 2;
			double p1y = p1.y + 2;
			double cp1y = cp1.y + 2;
			double cp2y = cp2.y + 2;
			double p2y = p2.y + 2;
			double x = p1x * (1 - t) * (1 - t) * (1 - t) + 3 * cp1x * t * (1 - t) * (1 - t) + 3 * cp2x * t * t * (1 - t)
					+ p2x * t * t * t;
			double y = p1y * (1 - t) * (1 - t) * (1 - t) + 3 * cp1y * t * (1 - t) * (1 - t) + 3 * cp2y * t * t * (1 - t)
					+ p2y * t * t * t;
			double dx = x - oldx;
			double dy = y - oldy;
			length += Math.sqrt(dx * dx + dy * dy);
			oldx = x;
			oldy = y;
		}
		return length;
	}

	public void writeData(DataOutputStream out) { // coordinates are written relative to the origin at (1000, 1000)
		try {
			// Fewer than two points are written as one degenerate segment: count 1, then the same
			// point four times. An empty path writes (-1000, -1000) four times.
			if (rects.size() < 2) {
				out.writeInt(1);
				for (int i = 0; i < 4; i++) {
					Rectangle r = new Rectangle(0, 0);
					if (rects.size() == 1)
						r = (Rectangle) rects.elementAt(0);
					out.writeInt(r.x - 1000);
					out.writeInt(r.y - 1000);
				}
				return;
			}
			// Each segment writes its start and both controls, and the end point is added only
			// after the last segment, giving 1 + 6*num + 2 ints. Example: three points give num 2
			// and 15 ints.
			int num = (rects.size() - 1);
			out.writeInt(num);
			for (int i = 0; i < num; i++) {
				Rectangle r1 = (Rectangle) rects.elementAt(i);
				Rectangle r2 = (Rectangle) rects.elementAt(i + 1);
				// Using the end points as controls makes the cubic a straight line, so LINE_MODE
				// output keeps the same layout.
				Rectangle c1 = r1, c2 = r2; // in case we're in LINE_MODE
				if (mode == BEZIER_MODE) {
					c1 = (Rectangle) cPoints.elementAt(2 * i); // control point 1
					c2 = (Rectangle) cPoints.elementAt(2 * i + 1); // control point 2	
				}
				out.writeInt(r1.x - 1000);
				out.writeInt(r1.y - 1000);
				out.writeInt(c1.x - 1000);
				out.writeInt(c1.y - 1000);
				out.writeInt(c2.x - 1000);
				out.writeInt(c2.y - 1000);
				if (i == (num - 1)) { // if we're drawing the last line segment we need the final point position.
					out.writeInt(r2.x - 1000);
					out.writeInt(r2.y - 1000);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void clearAll() {
		rects.removeAllElements();
		cPoints.removeAllElements();
		selected = null;
		dragged = null;
		prevControl = null;
		nextControl = null;
		repaint();
	}

	public void setMode(int mode) {
		this.mode = mode;
		repaint();
	}

	public b51_PathDrawingArea(JLabel xLabel, JLabel yLabel) {
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		rects = new Vector();
		cPoints = new Vector();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	private void drawBezier(Graphics g, Rectangle p1, Rectangle cp1, Rectangle cp2, Rectangle p2) {
		g.setColor(Color.black);
		if (mode == LINE_MODE) {
			g.drawLine(p1.x + 2, p1.y + 2, p2.x + 2, p2.y + 2);
		} else {
			// The curve is drawn as a polyline through 21 samples at t = 0, 0.05, … 1 using the
			// cubic Bernstein form, with coordinates truncated to ints.
			int numDivs = 20;
			int x[] = new int[numDivs + 1];
			int y[] = new int[numDivs + 1];
			for (int i = 0; i <= numDivs; i++) {
				double t = i / (double) numDivs;
				double p1x = p1.x + 2;
				double cp1x = cp1.x + 2;
				double cp2x = cp2.x + 2;
				double p2x = p2.x + 2;
				double p1y = p1.y + 2;
				double cp1y = cp1.y + 2;
				double cp2y = cp2.y + 2;
				double p2y = p2.y + 2;
				x[i] = (int) (p1x * (1 - t) * (1 - t) * (1 - t) + 3 * cp1x * t * (1 - t) * (1 - t) + 3 * cp2x * t * t
						* (1 - t) + p2x * t * t * t);
				y[i] = (int) (p1y * (1 - t) * (1 - t) * (1 - t) + 3 * cp1y * t * (1 - t) * (1 - t) + 3 * cp2y * t * t
						* (1 - t) + p2y * t * t * t);
			}
			g.drawPolyline(x, y, numDivs + 1);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(2000, 2000);
	}

	/**
	 * Draws a grey backdrop, then a white displayArea with its corner at the origin. It then draws
	 * one curve per consecutive pair of points, the point squares with the selected one in blue,
	 * and, in BEZIER_MODE, red handles joined to the selected point.
	 */
	public synchronized void paint(Graphics g) {
		if (g != null && rects != null) {
			g.setColor(Color.gray);
			g.fillRect(0, 0, 3000, 3000); // clear area
			g.setColor(Color.white);
			if (displayArea != null)
				g.fillRect(1000, 1000, displayArea.width, displayArea.height); // clear area
			g.setColor(Color.black);
			g.drawLine(990, 1000, 1010, 1000); // draw origin
			g.drawLine(1000, 990, 1000, 1010);
			if (rects.size() >= 1) {
				int num = rects.size() - 1;
				for (int i = 0; i < num; i++) {
					Rectangle r1 = (Rectangle) rects.elementAt(i);
					Rectangle r2 = (Rectangle) rects.elementAt(i + 1);
					// Controls are read in every mode, so cPoints must hold 2(n-1) entries even in
					// LINE_MODE.
					Rectangle c1 = (Rectangle) cPoints.elementAt(i * 2); // control point 1
					Rectangle c2 = (Rectangle) cPoints.elementAt(i * 2 + 1); // control point 2
					drawBezier(g, r1, c1, c2, r2);
				}
				for (Enumeration e = rects.elements(); e.hasMoreElements();) {
					Rectangle r = (Rectangle) e.nextElement();
					if (selected != null && r == selected) {
						g.setColor(Color.blue);
					} else {
						g.setColor(Color.black);
					}
					g.drawRect(r.x, r.y, r.width, r.height);
				}

				if (mode == BEZIER_MODE) {
					if (prevControl != null) {
						g.setColor(Color.red);
						g.drawRect(prevControl.x, prevControl.y, prevControl.width, prevControl.height);
						g.drawLine(prevControl.x + prevControl.width / 2, prevControl.y + prevControl.height / 2, selected.x
								+ selected.width / 2, selected.y + selected.height / 2);
					}
					if (nextControl != null) {
						g.setColor(Color.red);
						g.drawRect(nextControl.x, nextControl.y, nextControl.width, nextControl.height);
						g.drawLine(nextControl.x + nextControl.width / 2, nextControl.y + nextControl.height / 2, selected.x
								+ selected.width / 2, selected.y + selected.height / 2);
					}
				}
			}
		}
		super.paint(g);
	}

	/**
	 * Decides the hand cursor by checking every control, including handles of unselected points
	 * that are not drawn.
	 */
	public boolean mouseOverPoint(Point p) {
		for (Enumeration e = rects.elements(); e.hasMoreElements();) {
			Rectangle r = (Rectangle) e.nextElement();
			if (r.contains(p))
				return true;
		}
		for (Enumeration e = cPoints.elements(); e.hasMoreElements();) {
			Rectangle r = (Rectangle) e.nextElement();
			if (r.contains(p))
				return true;
		}
		return false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		xLabel.setText("x: -");
		yLabel.setText("y: -");
	}

	public void mousePressed(MouseEvent e) {
		dragged = null;
		int index = 0;
		for (Enumeration i = rects.elements(); i.hasMoreElements();) {
			index++;
			Rectangle r = (Rectangle) i.nextElement();
			if (r.contains(e.getPoint())) {
				selected = r;
				dragged = r;
				break;
			}
		}
		if (dragged != null) {
			prevControl = null;
			nextControl = null;
			// index is 1-based here, so for the point at 0-based k, prev is 2k-1, which ends
			// segment k-1, and next is 2k, which starts segment k. The first point gets -1, which
			// is skipped, and the last gets next = 2(n-1), which is out of range.
			int prev = (index - 1) * 2 - 1;
			int next = prev + 1;
			if (prev >= 0)
				prevControl = (Rectangle) cPoints.elementAt(prev);
			if (next < cPoints.size())
				nextControl = (Rectangle) cPoints.elementAt(next);
		}
		// A press on a handle overrides the point hit. If no point was hit, these are still the
		// previous selection's handles.
		if (prevControl != null && prevControl.contains(e.getPoint()))
			dragged = prevControl;
		if (nextControl != null && nextControl.contains(e.getPoint()))
			dragged = nextControl;

		if (dragged == null) {
			// nothing hit: add a new point and place its control points 20 pixels along the connecting line
			Rectangle r = new Rectangle(e.getX(), e.getY(), 5, 5);
			rects.addElement(r);
			Rectangle previous = null;
			if (rects.size() > 1)
				previous = (Rectangle) rects.elementAt(rects.size() - 2);
			if (previous != null) {
				// Example: previous at (0,0) and new at (30,40) give dist 50 and unit (0.6, 0.8),
				// so cNext lands at (12,16) and cPrev at (18,24). A press on previous's own corner
				// would have hit previous, so dist is never zero.
				double dx = r.x - previous.x;
				double dy = r.y - previous.y;
				double dist = Math.sqrt(dx * dx + dy * dy);
				double ux = dx / dist;
				double uy = dy / dist;
				int nextx = (int) (20 * ux + previous.x);
				int nexty = (int) (20 * uy + previous.y);
				int prevx = (int) (-20 * ux + r.x);
				int prevy = (int) (-20 * uy + r.y);
				Rectangle cNext = new Rectangle(nextx, nexty, 5, 5);
				Rectangle cPrev = new Rectangle(prevx, prevy, 5, 5);
				// Adding cNext before cPrev keeps the even index near a segment's start and the
				// odd index near its end.
				cPoints.addElement(cNext);
				cPoints.addElement(cPrev);
			}
			// The repeated call now hits the new square, since no earlier square contained this
			// point, and selects it.
			mousePressed(e);
		}
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		// The labels show coordinates relative to the origin drawn at (1000, 1000).
		xLabel.setText("x: " + (e.getX() - 1000));
		yLabel.setText("y: " + (e.getY() - 1000));
		if (mouseOverPoint(e.getPoint()))
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		else
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseDragged(MouseEvent e) {
		xLabel.setText("x: " + (e.getX() - 1000));
		yLabel.setText("y: " + (e.getY() - 1000));
		if (dragged != null) {
			// Moving a main point carries its handles by the same offset so the nearby curve keeps
			// its shape. A handle moves alone. setLocation puts the square's top-left corner at
			// the cursor.
			if (dragged != prevControl && dragged != nextControl) {
				int oldx = dragged.x;
				int oldy = dragged.y;
				dragged.setLocation(e.getPoint());
				int newx = dragged.x;
				int newy = dragged.y;
				int dx = newx - oldx;
				int dy = newy - oldy;
				if (prevControl != null)
					prevControl.translate(dx, dy);
				if (nextControl != null)
					nextControl.translate(dx, dy);
			} else
				dragged.setLocation(e.getPoint());
			repaint();
		}
	}
}
