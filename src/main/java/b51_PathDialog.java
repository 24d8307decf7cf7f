/*
 * Lets the user draw a path in a b51_PathDrawingArea inside a scroll pane, with x and y coordinate
 * labels, a Bezier/line mode checkbox, and Delete and Clear All buttons. The constructor builds
 * every widget once, and createGUI reuses the same panel: it sizes the drawing area's display
 * rectangle and takes a snapshot that cancelPressed restores. The drawing state lives in the
 * drawing area's rects and cPoints vectors, which are serialized after the superclass state
 * together with the checkbox state. Export goes entirely to the drawing area's writeData.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class b51_PathDialog extends PrimaryGUI implements ActionListener, Externalizable {
    static final long serialVersionUID = -2550074136761636761L;
	private b51_PathDrawingArea drawingArea;
	private JPanel buttonPanel;
	private JLabel xLabel;
	private JLabel yLabel;
	private JButton clearButton;
	private JButton deleteButton;
	private JCheckBox bezierCheck;
	/**
	 * Checkbox state recorded in createGUI, which cancelPressed puts back.
	 */
	private boolean savedBezier;
	private JScrollPane scrollPane;
	/**
	 * Created at field initialisation and reused for every opening, since destroyGUI does nothing.
	 */
	private JPanel mainPanel= new JPanel();

	//================================================================================
	//** Serialization methods
	//** Note: these read and write the state, and not all of the GUI object
	//================================================================================
	/** Writes all of the <b>saved states</b> to the output stream provided. */
	public void writeExternal(ObjectOutput out) throws IOException {
		ObjectOutputStream stream = (ObjectOutputStream)out;
		super.writeExternal(stream); //saves inherited state

		// Saves the live checkbox state, not savedBezier; the order of boolean, rects and
		// cPoints must match readExternal.
		stream.writeBoolean(bezierCheck.isSelected());
		stream.writeObject(drawingArea.rects);
		stream.writeObject(drawingArea.cPoints);
	}

	/** Reads in all of the <b>saved states</b> in from the input stream provided. */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		ObjectInputStream stream = (ObjectInputStream)in;
		super.readExternal(stream); //loads inherited state

		// Relies on the constructor having already created bezierCheck and drawingArea.
		bezierCheck.setSelected(stream.readBoolean());
		drawingArea.rects = (Vector)stream.readObject();
		drawingArea.cPoints = (Vector)stream.readObject();
		// Links this dialog's coordinate labels to the drawing area again after its state is
		// loaded.
		drawingArea.xLabel = xLabel;
		drawingArea.yLabel = yLabel;

		// Sets the mode explicitly, because setSelected on a checkbox fires no ActionEvent, so
		// actionPerformed would not do it.
		if(bezierCheck.isSelected()) drawingArea.setMode(b51_PathDrawingArea.BEZIER_MODE);
		else drawingArea.setMode(b51_PathDrawingArea.LINE_MODE);
	}

	//================================================================================
	//** GUI Management
	//================================================================================
    /** Creates the GUI for this dialog. */
	public JComponent createGUI() {
		// parent type 3: the drawing area takes the operator area's size
		if(getWobModel().getParent().getType() == 3) {
			Dimension d = getWobModel().getOperatorAreaModel().getOperatorArea().getSize();
			drawingArea.displayArea = new Rectangle(0,0,d.width,d.height);
		}
		else drawingArea.displayArea = new Rectangle(0,0,0,0);

		// Takes a snapshot of the mode and the drawing each time the GUI opens, so Cancel reverts
		// only the changes made in this session.
		savedBezier = bezierCheck.isSelected();
		drawingArea.saveLast();
		scrollPane.getViewport().setViewPosition(new Point(990,990));

		return mainPanel;
	}
	public void destroyGUI() {}

	/** Called when the Cancel button is clicked. It repopulates the drawing area
	 *  from the last saved states.
	 */
	public void cancelPressed() {
		// Restores the snapshot before the superclass handles the cancel.
		bezierCheck.setSelected(savedBezier);
		drawingArea.loadLast();
		super.cancelPressed();
	}

	//================================================================================
	//** ActionListener Methods
	//================================================================================
	public void actionPerformed(ActionEvent e) {
		// The checkbox and the clear button are matched by source; delete is matched by command,
		// which both the Delete button and the Delete key send.
		if (e.getSource() == bezierCheck) {
			if(bezierCheck.isSelected()) drawingArea.setMode(b51_PathDrawingArea.BEZIER_MODE);
			else drawingArea.setMode(b51_PathDrawingArea.LINE_MODE);
		}
		else if (e.getSource() == clearButton) {
			drawingArea.clearAll();
		}
		else if (e.getActionCommand().equals("delete")) {
			drawingArea.delete();
		}
	}

    //================================================================================
	//** Constructor and Layout
	//================================================================================
	/** Creates a new PathDialog. */
	public b51_PathDialog() {
        // WHEN_IN_FOCUSED_WINDOW makes the Delete key send the "delete" command whenever the
        // window has focus, even if the panel itself does not.
        mainPanel.registerKeyboardAction (this,
            "delete",
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

		xLabel = new JLabel("x: -");
		yLabel = new JLabel("y: -");
		// Widths are fixed at 50 and 100 and the height is kept from the label's own preferred
		// size, so FlowLayout gives the labels constant space whatever coordinates they show.
		Dimension d = xLabel.getPreferredSize();
		xLabel.setPreferredSize(new Dimension(50,d.height));
		yLabel.setPreferredSize(new Dimension(100,d.height));

		drawingArea = new b51_PathDrawingArea(xLabel,yLabel);
		scrollPane = new JScrollPane();
		mainPanel.setPreferredSize(new Dimension(450,450));
	    scrollPane.getViewport().add(drawingArea);
		buttonPanel = new JPanel();

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add("Center",scrollPane);
		mainPanel.add("South",buttonPanel);

		bezierCheck = new JCheckBox("Bezier mode");
		// Bezier mode is on by default until readExternal loads a saved state.
		bezierCheck.setSelected(true);
		bezierCheck.addActionListener(this);
		clearButton = new JButton("Clear All");
		clearButton.addActionListener(this);
		deleteButton = new JButton("Delete");
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(this);

		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(xLabel);
		buttonPanel.add(yLabel);
		buttonPanel.add(bezierCheck);
		buttonPanel.add(deleteButton);
		buttonPanel.add(clearButton);

	}

    //================================================================================
	//** Export Method
	//================================================================================
    /** Called by the export method of the superclass to write the data for this
	 *  object to the data output stream provided.
	 */
	public void writeData(DataOutputStream out){
		// The drawing area alone defines the exported data.
		drawingArea.writeData(out);
	}

}
