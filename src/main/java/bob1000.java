/*
 * Embeds a VRML scene in a bob. init builds the parser and renderer, loads the scene from url and
 * installs four fresh bound nodes filled with the settings read by readState. It then flattens the
 * scene's value fields into nodeFields, where position i pairs with event id i + 20 in both
 * directions. draw renders a frame according to antiAliasing and routes picks on a textured surface into
 * the bob1 whose frame buffer is that texture. handleEvent converts between field values and bob values. readState
 * must run before init for its settings to reach the renderer.
 */
import java.awt.Cursor;
import java.awt.Event;
import java.io.DataInputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * BoB VRML support. Supports interactive VRML scenes within the BoB world.
 * This is an interactive VRML viewer for BoB.
 */

public class bob1000 extends bob implements Observer {

	/**
	 * A flat list of value fields; index i is sent and received as event id i + 20, so its order
	 * fixes the event numbering.
	 */
	private Vector nodeFields;

	private VRMLParser parser;

	private VRMLRender renderer;

	private VRMLScene scene;

	private boolean dynamicNormals;

	private int renderMethod;

	private int antiAliasing;

	private float[] orientation = new float[4];

	private float[] position = new float[3];

	private boolean dragging;

	/**
	 * The cursor value at startup; draw restores it whenever a pick is not routed to an embedded bob.
	 */
	private int savedCursor;

	/**
	 * Time of the last frame drawn while moving, used to delay refinement in the adaptive draw
	 * mode.
	 */
	long lastClick;

	/**
	 * Filled by update and consumed and cleared when handleEvent handles id 18.
	 */
	Vector outEvents;

	/**
	 * Loads the scene and applies the stored settings to it.
	 * 
	 */

	public void init() {
		savedCursor = cursor;
		nodeFields = new Vector();
		textureRefs = new Vector();
		parser = new VRMLParser(applet.getCodeBase());
		VRMLParser.applet = applet;
		renderer = new VRMLRender(this, parser);
		renderer.nearPlane = frontClip;
		renderer.creaseAngle = creaseAngle;
		renderer.renderMethod = renderMethod;
		renderer.dynamicNormals = dynamicNormals;
		scene = parser.loadScene(url);

		// The first new node takes field 3 from the scene's existing first bound node before the
		// fresh nodes replace the old ones.
		BaseNode[] nodes = new BaseNode[4];
		nodes[0] = parser.createNode("Bound", "Background");
		nodes[1] = parser.createNode("Bound", "Fog");
		nodes[2] = parser.createNode("Bound", "NavigationInfo");
		nodes[3] = parser.createNode("Bound", "Viewpoint");
		nodes[0].fields[3].setValue(scene.fields[0].getNode().fields[3]
				.getValue());
		scene.fields[0].setValue(nodes[0]);
		scene.fields[1].setValue(nodes[1]);
		scene.fields[2].setValue(nodes[2]);
		scene.fields[3].setValue(nodes[3]);
		scene.setBoundNodes(nodes);

		VRMLField[] fields = scene.fields[1].getNode().fields;
		fields[0].setInt(fogColor);
		fields[2].setFloat(visibilityRange);

		fields = scene.fields[2].getNode().fields;
		fields[2].setBoolean(headlight);
		fields[3].setFloat(speed);
		fields[4].setValue(navigationType == 0 ? "FLY" : "EXAMINE");
		fields[5].setFloat(backClip);

		fields = this.scene.fields[3].getNode().fields;
		fields[1].setFloat(fieldOfView);
		// The color values are copied into the field's existing arrays rather than replacing them.
		for (int i = 0; i < 4; i++)
			((float[]) fields[3].getValue())[i] = orientation[i];
		for (int i = 0; i < 3; i++)
			((float[]) fields[4].getValue())[i] = position[i];

		// The traversal order set here decides which event id each field gets.
		collectFields(scene, nodeFields);

		schedule(0, 18);
	}

	// descends into node-list fields (type 3) and collects the value fields
	// (types up to 10)
	private void collectFields(BaseNode n, Vector nodeFields) {
		for (int i = 0; i < n.fields.length; i++)
			if ((n.fields[i].fieldType - 1) % 10 + 1 == 3) {
				BaseNode[] nodes = (BaseNode[]) n.fields[i].getValue();
				for (int j = 0; j < nodes.length; j++)
					if (nodes[j] != null)
						collectFields(nodes[j], nodeFields);
			} else if (n.fields[i].fieldType <= 10)
				nodeFields.addElement(n.fields[i]);
	}

	/**
	 * Mouse movements for VRML.
	 * 
	 * @param e
	 *            Event describing a user action.
	 */

	public void mouseEvent(Event e) {
		boolean inside = targetRect.inside(e.x, e.y);

		// A press inside starts a drag, so the renderer keeps receiving events outside the area
		// until the button is released.
		if (inside && e.id == Event.MOUSE_DOWN)
			dragging = true;

		if (dragging || inside)
			renderer.addEvent(e);

		if (e.id == Event.MOUSE_UP)
			dragging = false;

		super.mouseEvent(e);
	}

	/**
	 * Render a frame of a VRML file.
	 * 
	 */
	public void draw() {
		// antiAliasing 0 always passes false and 1 always passes true; any other value chooses per
		// frame below.
		if (antiAliasing == 0)
			renderer.renderFrame(scene, targetPixels(), imageRect.width, targetRect,
					false, 10f);
		else if (antiAliasing == 1)
			renderer.renderFrame(scene, targetPixels(), imageRect.width, targetRect,
					true, 10f);
		else {
			// When the renderer needs no redraw and no drag is active, true is passed only once
			// more than 100 ms have passed since the last moving frame.
			if (!renderer.shouldRedraw() &&
					!drag)
				// we didn't move - refine only once 100 ms have passed since the last movement
				if (System.currentTimeMillis() - lastClick > 100)
					renderer.renderFrame(scene, targetPixels(), imageRect.width,
							targetRect, true, 10f);
				else
					renderer.renderFrame(scene, targetPixels(), imageRect.width,
							targetRect, false, 10f);
			else {
				renderer.renderFrame(scene, targetPixels(), imageRect.width, targetRect,
						false, 10f);
				// we are moving - work as fast as possible
				lastClick = System.currentTimeMillis();
			}
		}

		if (renderer.pickedNode != null) {
			boolean found = false;
			// The arrays are compared by identity: the picked texture must be the very frameBuffers array
			// stored in a bob1001's child 1 by handleEvent case 4.
			int[][][] img = (int[][][]) renderer.pickedNode.fields[0]
					.getNode().fields[1].getNode().fields[0].getValue();
			for (int i = 0; i < textureRefs.size(); i++) {
				bob1 bc = (bob1) ((bob1001) textureRefs
						.elementAt(i)).input(1);
				if (bc.frameBuffers.equals(img[1])) {
					found = true;
					// The hit coordinates scale to texture pixels with y flipped. For example,
					// 0.25 and 0.25 on a 200 by 100 texture give x = 50 and y = 75.
					int x = (int) (renderer.hitInfo[6] * img[0][0][0]);
					int y = (int) ((1 - renderer.hitInfo[7]) * img[0][0][1]);
					Event e = renderer.currentEvent;
					bc.dispatchMouse(new Event(null, 0, e.id, x, y,
							e.key, e.modifiers));
					// cursor takes that of the embedded child under the pointer, or falls back to
					// savedCursor when there is none.
					cursor = bc.underMouse == null ? savedCursor : bc.underMouse.cursor;
					break;
				}
			}
			if (!found)
				if (renderer.isAnchorActive())
					cursor = Cursor.HAND_CURSOR;
				else
					cursor = savedCursor;
		} else
			cursor = savedCursor;

		apply(-1);
	}

	public void update(Observable o, Object arg) {
		// Only vectors whose first element is "outEvents" are kept; the fields to report start at
		// index 1.
		if (((Vector) arg).firstElement().equals("outEvents"))
			outEvents = (Vector) arg;
	}

	/**
	 * Event handling override. Intercepts trigger and value events properly.
	 * 
	 * @param e
	 *            Java event object describing the event.
	 */

	public void handleEvent(Event e) {
		super.handleEvent(e);

		if (e.id == 19) {
			bob1 bc = (bob1) e.arg;
			// img[0][0] carries width and height, and img[1] shares the bob1 frame buffer without
			// copying it.
			int[][][] img = new int[3][1][3];
			img[0][0][0] = bc.imageRect.width;
			img[0][0][1] = bc.imageRect.height;
			img[1] = bc.frameBuffers;
			renderer.buildEnvMap(img);
		} else if (e.id == 18) {
			// we should process any out-events records
			if (outEvents != null)
				for (int j = 1; j < outEvents.size(); j++) {
					VRMLField ef = (VRMLField) outEvents.elementAt(j);
					Object arg = null;
					// Node-list fields and types above 10 are skipped; the matching field is then
					// searched for linearly in nodeFields.
					if (ef.fieldType > 10
							|| ef.fieldType == 3)
						continue;

					for (int i = 0; i < nodeFields.size(); i++)
						if (ef.equals(nodeFields.elementAt(i))) {
							switch (ef.fieldType) {
							case 0:
								arg = new bob11(ef.getBoolean());
								break;
							case 1:
								arg = new bob12(ef.getString());
								break;
							case 2:
								arg = new bob10(ef.getInt());
								break;
							case 7:
								arg = new bob10(ef.getFloat());
								break;
							case 8:
								arg = new bob10(ef.getDouble());
								break;
							case 10: {
								arg = new Vector3Value();
								for (int k = 0; k < 3; k++)
									((Vector3Value) arg).xyz[k] = ((float[]) ef
											.getValue())[k];
								break;
							}
							case 9: {
								int[] coord = (int[]) ef.getValue();
								// Stored ints are divided by 32767 to give doubles; 32767 gives
								// 1.0.
								arg = new bob13(coord[0] / 32767d,
										coord[1] / 32767d);
								break;
							}
							case 5: {
								arg = new Vector4Value();
								for (int k = 0; k < 4; k++)
									((Vector4Value) arg).xyza[k] = ((float[]) ef
											.getValue())[k];
								break;
							}
							case 6:
								arg = new bob14(ef.getInt());
								break;
							}
							// Only the first matching field is sent, on id i + 20.
							emit(arg, i + 20);
							break;
						}
				}
			outEvents = null;
		} else if (e.id >= 20 && e.id < 29000) {
			VRMLField f = (VRMLField) nodeFields.elementAt(e.id
					- 20);
			Object z = e.arg;
			switch (f.fieldType) {
			case 0:
				f.setBoolean(((bob11) z).value);
				break;
			case 6:
				f.setValue(((bob14) z).color);
				break;
			case 2:
				f.setInt((int) ((bob10) z).value);
				break;
			case 7:
				f.setFloat((float) ((bob10) z).value);
				break;
			case 8:
				f.setDouble(((bob10) z).value);
				break;
			case 9:
				// The inverse of the 32767 scaling, truncated; 0.5 becomes 16383.
				f.setValue(new int[] { (int) (32767 * ((bob13) z).x),
						(int) (32767 * ((bob13) z).y) });
				break;
			case 10:
				for (int i = 0; i < 3; i++)
					((float[]) f.getValue())[i] = (float) ((Vector3Value) z).xyz[i];
				break;
			case 5:
				for (int i = 0; i < 4; i++)
					((float[]) f.getValue())[i] = (float) ((Vector4Value) z).xyza[i];
				break;
			case 1:
				f.setValue(((bob12) z).value);
				break;
			case 4:
				// The reference is stored in textureRefs so draw can route picks to it. The
				// texture array shares the frame buffers of children 1 and 0 and adds a dimensions
				// entry of width, height and 4.
				bob1001 rf = (bob1001) z;
				textureRefs.addElement(rf);
				bob1 bc = (bob1) rf.input(1);
				int[][][] pixels = new int[3][1][];
				int[] dimensions = { bc.imageRect.width, bc.imageRect.height, 4 };
				pixels[0][0] = dimensions;

				pixels[1] = bc.frameBuffers;

				bc = (bob1) rf.input(0);

				pixels[2] = bc.frameBuffers;
				f.setValue(pixels);
				break;
			}
		}
	}

	/**
	 * Receives the references added by handleEvent case 4; draw searches it by texture identity.
	 */
	private Vector textureRefs;

	/**
	 * Read data written by a corresponding <i>writeExternal</i>.
	 * 
	 * @param in
	 *            Data stream to read from.
	 */

	public void readState(DataInputStream in) {
		try {
			// The read order defines the stream format; on an error, the fields that were not yet
			// read keep their defaults and a stack trace is printed.
			url = in.readUTF();
			fogColor = in.readInt();
			visibilityRange = in.readFloat();
			headlight = in.readBoolean();
			speed = in.readFloat();
			navigationType = in.readInt();
			frontClip = in.readFloat();
			backClip = in.readFloat();
			fieldOfView = in.readFloat();
			for (int i = 0; i < 4; i++)
				orientation[i] = in.readFloat();
			for (int i = 0; i < 3; i++)
				position[i] = in.readFloat();
			creaseAngle = in.readFloat();
			renderMethod = in.readInt();
			dynamicNormals = in.readBoolean();
			antiAliasing = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String url;

	private boolean headlight;

	private int navigationType;

	private int fogColor;

	private float speed;

	private float creaseAngle;

	private float visibilityRange;

	private float frontClip;

	private float backClip;

	private float fieldOfView;

}
