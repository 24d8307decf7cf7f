/*
 * Parses VRML text into trees of BaseNode copies made from prototypes. The constructor first reads
 * a bundled prototype file, in which each field is given as a packed code, a name and a default
 * value. It keeps one prototype per type name and then links default child nodes into some of
 * their fields. loadScene and loadNodes tokenize a file, and parseNode copies the matching
 * prototype for each node and fills it through parseBody and parseValue. DEF names go into a
 * static table that USE reads, and while loadScene runs, ROUTE statements go into the scene's
 * route table through the static routes field. loadImage starts a thread per image whose run()
 * grabs the pixels into a shared array.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class VRMLParser implements Runnable {
	public URL url;

	/**
	 * Prototype nodes keyed by type name, filled only by the constructor and copied for every
	 * parsed node.
	 */
	private Hashtable nodes = new Hashtable();

	/**
	 * Scratch storage for the numeric components parseValue reads; it is doubled whenever a
	 * bracketed list fills it.
	 */
	private int floatBufferSize = 30000;

	private float floatBuffer[] = new float[floatBufferSize];

	/**
	 * True only while the constructor reads the prototype file, so that parseNode builds
	 * prototypes from their encoded field list instead of copying existing ones.
	 */
	private boolean loadingPrototypes = false;

	/**
	 * Static, so DEF names stay visible to USE across parser instances and later files; a repeated
	 * DEF name replaces the earlier node.
	 */
	private static Hashtable defNodes = new Hashtable();

	/**
	 * Maps a normalized source event to a Vector of normalized target events; it is non-null only
	 * during loadScene, and at other times ROUTE statements are read and dropped.
	 */
	private static Hashtable routes;

	/**
	 * Both are keyed by the image URL string; run() finds its PixelGrabber in grabbers by its own
	 * thread name.
	 */
	private Hashtable grabbers, imageData;

	/**
	 * Its class is used to look up image resources; if it is null, that lookup throws and
	 * loadImage takes the network path.
	 */
	public static Applet applet;

	/**
	 * Runs on the thread that loadImage names after the image URL. Once grabPixels succeeds, it
	 * flips the status slot of the shared result from -3 to 3, so every holder of that array can
	 * see that the pixels are ready.
	 */
	public void run() {
		String imgURL = Thread.currentThread().getName();
		PixelGrabber pg = (PixelGrabber) grabbers.get(imgURL);
		boolean grabbed = false;
		try {
			grabbed = pg.grabPixels();
		}
		catch (Exception e) {
		}
		if (grabbed)
			((int[][][]) imageData.get(imgURL))[0][0][2] = 3;
	}

	public VRMLParser(URL url) {
		this.url = url;
		int token;
		VRMLStreamTokenizer tokenizer;

		loadingPrototypes = true;

		try {
			tokenizer = openStream("o3di.txt");
			// Every token here starts a prototype, unlike loadNodes, which only starts nodes on
			// words.
			while ((token = tokenizer.nextToken()) != VRMLStreamTokenizer.EOF) {
				BaseNode n = parseNode(tokenizer);
				// Keyed by type, so a later prototype of the same type replaces an earlier one.
				nodes.put(n.type, n);
			}
			tokenizer.close();
		}
		catch (IOException e) {
			System.out.print("Error reading file: o3di");
		}

		loadingPrototypes = false;

		// The indices are positions in the prototype file's field order; these statements make the
		// fields of the listed prototypes hold the prototype instances of their child types as
		// defaults.
		VRMLField fields[] = ((BaseNode) nodes.get("Appearance")).fields;
		fields[1].setValue(nodes.get("PixelTexture"));
		fields[2].setValue(nodes.get("TextureTransform"));
		fields = ((BaseNode) nodes.get("ElevationGrid")).fields;
		fields[0].setValue(nodes.get("Color"));
		fields[1].setValue(nodes.get("Normal"));
		fields[2].setValue(nodes.get("TextureCoordinate"));
		fields = ((BaseNode) nodes.get("IndexedFaceSet")).fields;
		fields[0].setValue(nodes.get("Color"));
		fields[1].setValue(nodes.get("Coordinate"));
		fields[5].setValue(nodes.get("Normal"));
		fields[6].setValue(nodes.get("TextureCoordinate"));
		fields = ((BaseNode) nodes.get("IndexedLineSet")).fields;
		fields[0].setValue(nodes.get("Color"));
		fields[1].setValue(nodes.get("Coordinate"));
		fields = ((BaseNode) nodes.get("PointSet")).fields;
		fields[0].setValue(nodes.get("Color"));
		fields[1].setValue(nodes.get("Coordinate"));
		fields = ((BaseNode) nodes.get("Shape")).fields;
		fields[0].setValue(nodes.get("Appearance"));
		fields[1].setValue(nodes.get("IndexedFaceSet"));
		fields = ((BaseNode) nodes.get("Scene")).fields;
		fields[0].setValue(nodes.get("Background"));
		fields[1].setValue(nodes.get("Fog"));
		fields[2].setValue(nodes.get("NavigationInfo"));
		fields[3].setValue(nodes.get("Viewpoint"));

		// The prototype objects themselves are renamed; VRMLScene.resolveSceneNodes replaces a
		// scene field only while its node's name starts with "__", so the first matching node in
		// the scene wins.
		fields[0].getNode().name = "__";
		fields[1].getNode().name = "__";
		fields[2].getNode().name = "__";
		fields[3].getNode().name = "__";

		// These are created only after prototype parsing; during it, loadImage is called only with
		// null, which returns before using them.
		grabbers = new Hashtable();
		imageData = new Hashtable();

	} // constructor

	// scene parsing
	public VRMLScene loadScene(String file) {
		// Scene must come from createNode so that it is a VRMLScene carrying its own route table.
		VRMLScene scene = (VRMLScene) createNode("", "Scene");
		routes = scene.routes;
		scene.addChildren(loadNodes(file));
		scene.resolveSceneNodes(scene);
		// Cleared so that later loads outside a scene discard their ROUTE statements instead of
		// adding them to this scene.
		routes = null;
		return scene;
	}

	/**
	 * Top-level tokens other than words are skipped, and null results (unknown types, NULL, USE of
	 * an unknown name) are dropped. Returns null on a read error and an empty array for a file
	 * without nodes.
	 */
	public BaseNode[] loadNodes(String file) {
		Vector nodeVec = new Vector();
		VRMLStreamTokenizer tokenizer;
		int token;

		try {
			tokenizer = openStream(file);

			while ((token = tokenizer.nextToken()) != VRMLStreamTokenizer.EOF) {
				if (token == VRMLStreamTokenizer.WORD) {
					BaseNode node = parseNode(tokenizer);
					if (node != null)
						nodeVec.addElement(node);
				}
			}
			tokenizer.close();
		}
		catch (IOException e) {
			System.out.println("Error reading file: " + file);
			return null;
		}

		BaseNode nodes[] = new BaseNode[nodeVec.size()];
		nodeVec.copyInto(nodes);
		return nodes;
	}

	public BaseNode createNode(String defName, String type) {
		if (type.equals("Scene"))
			return new VRMLScene(defName, (BaseNode) nodes.get(type));
		else
			return new BaseNode(defName, (BaseNode) nodes.get(type));
	}

	private VRMLStreamTokenizer openStream(String file) throws IOException {
		// try a bundled resource first, then a location relative to the base
		// URL, then the name as an absolute URL
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(file);
			// A missing resource is forced into the catch so that the URL forms are tried.
			if (is == null)
				throw new Exception();
		}
		catch (Exception e) {
			try {
				is = new URL(url, file).openConnection().getInputStream();
			}
			catch (IOException ex) {
				is = new URL(file).openConnection().getInputStream();
			}
		}
		
		VRMLStreamTokenizer tokenizer;
		// The compression is chosen by a case-insensitive file suffix, so "world.WRZ" is read
		// through GZIPInputStream and "world.wrl" through a plain buffered stream.
		String s = file.toString().toLowerCase();

		if (s.endsWith(".wrz") || s.endsWith(".gz") || s.endsWith(".wrz.gif")
				|| s.endsWith(".gz.gif")) {
			tokenizer = new VRMLStreamTokenizer(new GZIPInputStream(is, 16384));
		}
		else {
			tokenizer = new VRMLStreamTokenizer(new BufferedInputStream(is,
					16384));
		}

		return tokenizer;
	}

	/**
	 * Expects the tokenizer to be on the node's first word. It handles USE, NULL and DEF, and then
	 * either builds a prototype or copies the matching one and parses its body.
	 */
	private BaseNode parseNode(VRMLStreamTokenizer tokenizer) {
		// skip any ROUTE statements in front of the node
		while (parseRoute(tokenizer)) {
			// After each consumed ROUTE the next token is read, so a ROUTE at the end of the file
			// yields null.
			if (tokenizer.nextToken() == VRMLStreamTokenizer.EOF)
				return null;
		}

		String s = tokenizer.tokenText;

		if (s.equals("USE")) {
			tokenizer.nextToken();
			// Returns the DEF'd node itself, so the node is shared, and null for an unknown name.
			return (BaseNode) defNodes.get(tokenizer.tokenText);
		}

		if (s.equalsIgnoreCase("NULL"))
			return null;

		String name = "";

		if (s.equals("DEF")) {
			tokenizer.nextToken();
			name = tokenizer.tokenText;
			tokenizer.nextToken();
			s = tokenizer.tokenText;
		}

		if (loadingPrototypes)
			return parseNodeFields(s, tokenizer);

		BaseNode n = (BaseNode) nodes.get(s);

		// An unknown type yields null.
		if (n == null)
			return null;

		n = new BaseNode(name, n);

		// Registered before the body is parsed, so nodes nested inside it can already USE this
		// name.
		if (!name.equals(""))
			defNodes.put(n.name, n);

		parseBody(n, tokenizer);

		if (s.equals("ImageTexture")) {
			// The string in field 3 is loaded as an image, and the shared pixel array is stored in
			// field 0.
			n.fields[0].setValue(loadImage(n.fields[3].getString()));
		}
		return n;
	}

	/**
	 * When the current token is ROUTE, consumes "ROUTE source TO target" and leaves the tokenizer
	 * on the target word.
	 */
	private boolean parseRoute(VRMLStreamTokenizer tokenizer) {
		if (tokenizer.tokenText.equals("ROUTE")) {
			tokenizer.nextToken();
			String str1 = normalizeEventName(tokenizer.tokenText);
			tokenizer.nextToken(); // TO
			tokenizer.nextToken();
			String str2 = normalizeEventName(tokenizer.tokenText);
			// outside loadScene there is no scene to take the route
			if (routes == null)
				return true;
			Vector vec = (Vector) routes.get(str1);
			if (vec == null) {
				vec = new Vector();
				routes.put(str1, vec);
			}
			vec.addElement(str2);
			return true;
		}
		return false;
	}

	/**
	 * Maps both event name spellings onto one form. For example, "T.set_translation" and
	 * "T.translation_changed" both become "T.translation", and "V.set_bind" becomes "V.bind" and
	 * then "V.bound", the same as "V.isBound".
	 */
	private static final String normalizeEventName(String str) {
		int i = str.indexOf(".set_");
		if (i >= 0)
			str = str.substring(0, i + 1) + str.substring(i + 5);

		i = str.indexOf("_changed");
		if (i >= 0)
			str = str.substring(0, i);

		i = str.indexOf(".is");
		if (i >= 0)
			str = str.substring(0, i + 1)
					+ str.substring(i + 3, i + 4).toLowerCase()
					+ str.substring(i + 4);

		i = str.indexOf(".bind");
		if (i >= 0)
			str = str.substring(0, i + 1) + "bound";
		return str;
	}

	/**
	 * Result layout: [0][0] holds {width, height, status}, [1][0] holds the pixels and [2][0]
	 * stays empty. A null URL gives zero size, and a failure gives an all-zero array that is not
	 * cached, so the next call tries again.
	 */
	public int[][][] loadImage(String url) {
		int result[][][] = new int[3][1][0];
		result[0][0] = new int[3];

		if (url == null)
			return result;

		// each image is loaded only once, later requests reuse its data
		if (grabbers.get(url) == null)
		{
			Image image = null;
			try {
				try {
					// a local resource, read its bytes with a DataInputStream
					DataInputStream dis = new DataInputStream(applet.getClass()
							.getResourceAsStream(url));

					// The whole resource is read into memory, and createImage decodes it from
					// those bytes.
					byte[] bytes = dis.readAllBytes();
					dis.close();
					image = Toolkit.getDefaultToolkit().createImage(bytes);
				}
				catch (Exception ex3) {
					// it is from a network location
					URL imgurl = new URL(this.url, url);
					try {
						// Opening and closing the relative URL only tests whether it is reachable;
						// if it is not, the string is treated as an absolute URL.
						imgurl.openConnection().getInputStream().close();
					}
					catch (IOException ex) {
						imgurl = new URL(url);
					}
					image = Toolkit.getDefaultToolkit().getImage(imgurl);
				}
			}
			catch (Exception e) {
				System.out.println("Image Error: " + url);
				return new int[3][1][3];
			}

			// wait until width and height of the image are known, then
			// create the pixel data array
			while (true) {
				// These return -1 until the asynchronous load knows the size, hence the polling
				// loop, which blocks the caller.
				int width = image.getWidth(null);
				int height = image.getHeight(null);

				if ((width == -1) | (height == -1)) {
					// an image that failed to load never gets a size
					if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null)
							& (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
						System.out.println("Image Error: " + url);
						return new int[3][1][3];
					}
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
					}
					continue;
				}

				// all good, create our arrays
				int pixels[] = new int[width * height];

				result[0][0][0] = width;
				result[0][0][1] = height;
				// The status is -3 while pixels are being grabbed; run() sets it to 3 when they
				// are done.
				result[0][0][2] = -3;
				result[1][0] = pixels;

				// With offset 0 and scan width equal to the width, the grabber writes straight
				// into pixels, which is result[1][0].
				PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0,
						width, height, pixels, 0, width);

				// save the image for future use
				grabbers.put(url, pixelGrabber);
				imageData.put(url, result);

				// the mask information is ignored, the image is assumed fully
				// opaque; start the pixelgrabbing thread
				Thread pixelGrabberThread = new Thread(this, url);

				pixelGrabberThread.start();
				return result;
			} // while loop, until w and h in place
		}
		return (int[][][]) imageData.get(url);
	}

	/**
	 * Reads a prototype: a field count, then per field a packed number, its name and, for
	 * non-event fields, a default value.
	 */
	private BaseNode parseNodeFields(String type, VRMLStreamTokenizer tokenizer) {
		tokenizer.nextToken();
		int fieldCount = tokenizer.parseInt();
		BaseNode n = new BaseNode();
		n.type = type;

		n.fields = new VRMLField[fieldCount];

		for (int j = 0; j < fieldCount; j++) {
			VRMLField f = n.fields[j] = new VRMLField();

			tokenizer.nextToken();

			// One number packs both codes. For example, 47 gives access 47 % 4 = 3 and type 47 / 4
			// = 11, a multi-valued type 1 once parseValue subtracts 10.
			f.accessType = tokenizer.parseInt() % 4;
			f.fieldType = tokenizer.parseInt() / 4;

			tokenizer.nextToken(); // name

			f.name = tokenizer.tokenText;

			// Events get an empty value of their type's shape instead of a parsed default; types 3
			// and above 10 get none.
			if (f.accessType == 1 || f.accessType == 2) // eventIn or eventOut
			{
				switch (f.fieldType) {
				case 0:
					f.setValue(new boolean[1]);
					break;
				case 1:
					f.setValue(new String[1]);
					break;
				case 2:
					f.setValue(new int[1]);
					break;
				case 3:
					break; // array of nodes
				case 4:
					f.setValue(loadImage(null));
					break;
				case 5:
					f.setValue(new float[] { 0, 0, 1, 0 });
					break;
				case 6:
					f.setValue(new int[1]);
					break;
				case 7:
					f.setValue(new float[1]);
					break;
				case 8:
					f.setValue(new double[1]);
					break;
				case 9:
					f.setValue(new int[2]);
					break;
				case 10:
					f.setValue(new float[3]);
					break;
				}
			}
			else {
				// A default that fails to parse is ignored, and the field keeps no value.
				try {
					f.setValue(parseValue(f.fieldType, tokenizer));
				}
				catch (Exception e) {
				}
			}
		}
		return n;
	}

	/**
	 * Reads field entries until the closing brace or EOF; the opening brace and other non-word
	 * tokens are skipped. Declared fields fill slots from 3 upward, one per declaration.
	 */
	private void parseBody(BaseNode node, VRMLStreamTokenizer tokenizer) {
		String name;
		int token, accessType = 0, fieldType, index = 3;

		while ((token = tokenizer.nextToken()) != VRMLStreamTokenizer.EOF) {
			// 125 is the character code of '}', which the tokenizer returns as its own token.
			if (token == 125) // right curly bracket }
				return;
			if (token == VRMLStreamTokenizer.WORD && !parseRoute(tokenizer)) {
				name = tokenizer.tokenText;
				int acc = index;
				accessType = 4;

				// a declaration starts with its access type, otherwise the
				// word names a field of the prototype
				if (name.equals("field"))
					accessType = 0;
				else if (name.equals("eventIn"))
					accessType = 1;
				else if (name.equals("eventOut"))
					accessType = 2;
				else if (name.equals("exposedField"))
					accessType = 3;

				if (accessType < 4) {
					tokenizer.nextToken();
					name = tokenizer.tokenText;
					// The type name gives the code, 10 for a leading 'M' plus a value chosen by
					// its ending. For example, "SFRotation" gives 5, "SFImage" gives 4 and
					// "MFString" gives 10 + 1 = 11.
					fieldType = name.charAt(0) == 'M' ? 10 : 0;

					// switch from last character of field type
					if (name.endsWith("l"))
						fieldType += 0;
					else if (name.endsWith("g"))
						fieldType += 1;
					else if (name.endsWith("2"))
						fieldType += 2;
					else if (name.endsWith("de"))
						fieldType += 3;
					else if (name.endsWith("ge"))
						fieldType += 4;
					else if (name.endsWith("n"))
						fieldType += 5;
					else if (name.endsWith("r"))
						fieldType += 6;
					else if (name.endsWith("t"))
						fieldType += 7;
					else if (name.endsWith("me"))
						fieldType += 8;
					else if (name.endsWith("2f"))
						fieldType += 9;
					else if (name.endsWith("3f"))
						fieldType += 10;

					tokenizer.nextToken();
					name = tokenizer.tokenText;
					index++;
				}
				else {
					// A word that is not a declaration must name a field of the prototype; the
					// field's type comes from the prototype.
					acc = node.indexOfField(name);
					fieldType = node.fields[acc].fieldType;
				}

				Object value = null;

				try {
					// Only field, exposedField and plain assignments (access 4) carry a value;
					// eventIn and eventOut declarations store null.
					if (accessType == 0 || accessType >= 3)
						value = parseValue(fieldType, tokenizer);
				}
				catch (Exception e) {
					System.out.println("Error reading Node: " + node.name
							+ " " + node.type + " " + name + "  ");
					e.printStackTrace();
				}

				// A declaration whose slot is past the end of the fields array is read and
				// discarded.
				if (acc < node.fields.length) {
					node.fields[acc].setValue(value);
				}
			}
		}
	}

	/**
	 * Reads one value, or a bracketed list of values, of the given type. The result is a
	 * boolean[1], String[], int[], BaseNode[], image array, packed colour ints, scaled vec2 ints,
	 * double[] or float[].
	 */
	private final Object parseValue(int fieldType,
			VRMLStreamTokenizer tokenizer) throws Exception {
		int token;

		// multi-valued field types are offset by 10
		if (fieldType > 10)
			fieldType -= 10;

		boolean bracketsFound = false;
		token = tokenizer.nextToken();

		if (token == '[') {
			bracketsFound = true;
			token = tokenizer.nextToken();
		}

		// An empty list gives an empty array of the type's shape, except strings, which get a
		// one-element array holding null.
		if (token == ']') {
			if (fieldType == 1)
				return new String[1];
			if (fieldType == 3)
				return new BaseNode[0];
			if (fieldType == 8)
				return new double[0];
			if (fieldType == 5 || fieldType == 7 || fieldType == 10)
				return new float[0];
			return new int[0];
		}

		if (token == VRMLStreamTokenizer.WORD
				&& tokenizer.tokenText.equalsIgnoreCase("NULL")) {
			return new BaseNode[1];
		}

		Vector strVector = new Vector();
		int idx = 0;

		// Each pass reads one element. Numeric types append their components to floatBuffer, and
		// the fall-through reads 4 floats for a rotation, 3 for a colour or vec3, 2 for a vec2 and
		// 1 for a float.
		while (true) {
			switch (fieldType) {
			case 0:
				boolean b[] = new boolean[1];
				b[0] = tokenizer.tokenText.equalsIgnoreCase("true");
				return b;
			case 1:
				strVector.addElement(tokenizer.tokenText);
				break;
			case 2:
				floatBuffer[idx++] = tokenizer.parseInt();
				break;
			case 3:
				strVector.addElement(parseNode(tokenizer));
				break;
			case 4:
				// An image is "width height components" followed by one int per pixel. With 2 or 4
				// components, the low byte is split off as alpha; for example, 0x7F40 gives alpha
				// 0x40 and value 0x7F. Missing pixels at EOF stay 0.
				int width = tokenizer.parseInt();
				tokenizer.nextToken();
				int height = tokenizer.parseInt();
				tokenizer.nextToken();
				int nc = tokenizer.parseInt();
				if (width < 0 || height < 0
						|| (long) width * height > Integer.MAX_VALUE)
					throw new Exception("Invalid PixelTexture size: " + width
							+ " x " + height);
				int result[][][] = new int[3][1][];
				int size[] = new int[] { width, height, nc };
				result[0][0] = size;
				result[1][0] = new int[width * height];

				if (nc == 2 || nc == 4) {
					result[2][0] = new int[width * height];
				}

				for (int i = 0; i < width * height; i++) {
					if (tokenizer.nextToken() == VRMLStreamTokenizer.EOF)
						break;
					int v = tokenizer.parseInt();
					if (nc == 2 || nc == 4) {
						result[2][0][i] = v & 0x000000FF;
						v = v >> 8;
					}
					result[1][0][i] = v;
				}
				return result;
			case 5:
				// four values, falls through to read the rest
				this.floatBuffer[idx++] = tokenizer.parseFloat();
				tokenizer.nextToken();

			case 6:
			case 10:
				this.floatBuffer[idx++] = tokenizer.parseFloat();
				tokenizer.nextToken();
			case 9:
				this.floatBuffer[idx++] = tokenizer.parseFloat();
				tokenizer.nextToken();
			case 7:
				this.floatBuffer[idx++] = tokenizer.parseFloat();
				break;
			case 8:
				this.floatBuffer[idx++] = tokenizer.parseFloat();
				break;
			}

			// Without brackets, exactly one element is read.
			if (!bracketsFound)
				break;

			token = tokenizer.nextToken();

			if (token == VRMLStreamTokenizer.EOF || token == ']')
				break;

			if (idx == floatBufferSize) {
				floatBufferSize *= 2;
				float newValue[] = new float[floatBufferSize];
				System.arraycopy(floatBuffer, 0, newValue, 0, idx);
				floatBuffer = newValue;
			}
		}

		switch (fieldType) {

		// return string array
		case 1:
			String str[] = new String[strVector.size()];
			strVector.copyInto(str);
			return str;

		// return node array
		case 3:
			BaseNode res[] = new BaseNode[strVector.size()];
			strVector.copyInto(res);
			return res;

		case 2:
			int mfi[] = new int[idx];
			for (int i = 0; i < idx; i++)
				mfi[i] = (int) floatBuffer[i];
			return mfi;

		case 6:
			// Packs each triple of 0..1 floats as 0xRRGGBB; for example, 1 0.5 0 gives 0xFF7F00 in
			// slot 0.
			int mfc[] = new int[idx / 3];
			for (int i = 0; i < idx;) {
				int red = (int) (255 * floatBuffer[i++]) << 16;
				int green = (int) (255 * floatBuffer[i++]) << 8;
				int blue = (int) (255 * floatBuffer[i++]);
				mfc[i / 3 - 1] = red | green | blue;
			}
			return mfc;

		case 9:
			int mfv2[] = new int[idx];
			for (int i = 0; i < idx; i++) {
				// Each component is scaled by 32767, so 0.5 becomes 16383.
				mfv2[i] = (int) (floatBuffer[i] * 32767);
			}
			return mfv2;
		case 8:
			double mfd[] = new double[idx];

			for (int i = 0; i < idx; i++)
				mfd[i] = floatBuffer[i];
			return mfd;

		}

		// return float array
		float tmp[] = new float[idx];
		System.arraycopy(floatBuffer, 0, tmp, 0, idx);
		return tmp;

	}
}
