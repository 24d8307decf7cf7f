/*
 * Draws VRML shapes in software into an int RGB pixel array, with a parallel int depth buffer in
 * which larger values are nearer. setup binds the buffers and viewport for a frame, clears depth,
 * and derives the focal length, the view matrix (optionally turned for stereo), fog and the light
 * list. renderNode then draws one PointSet or IndexedFaceSet shape at a time from that state. For
 * face sets it transforms and lights vertices, culls back faces, clips with clipPolygon and fills
 * spans in fixed point, with texturing, environment mapping, fog, transparency and picking into
 * hitInfo and pickedNode. Face and vertex normals are computed once and cached back into the
 * shape's fields until dynamicNormals is set.
 */
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Engine of software rendering
 */
public class Render {

	/**
	 * Working areas for calculations and storage 
	 */
	/* Vertex coords: screen position, depth, normal and clip flags */
	private int[][] vertexData;
	/**
	 * Eye-space position per vertex index, filled together with vertexData. A vertexData row holds
	 * screen x and y in 1/64 pixel, the float bits of the projection factor, two normal components
	 * (or a lit color and highlight under per-vertex shading), and clip flags in entry 6.
	 */
	private float[][] vertexPositions;
	/* Polygon coords; two halves are used alternately while clipping */
	private int[][] polyData;
	/**
	 * Eye-space positions for the rows of polyData. Rows 0-19 and 20-39 are the two halves
	 * clipPolygon copies between, so each half has room for 20 vertices.
	 */
	private float[][] polyPositions;
	/* Light data */
	private int[][] lightData;
	/* Square root and reciprocal tables */
	private static int[] sqrtTable, recipTable;
	/* Lit color and flags per face */
	private int[] faceFlags;
	/* Flags of vertices already transformed */
	private boolean[] transformed;
	/* Environment map */
	private int[] envMap;
	/* Buffers for color, z-buffer and textures */
	private int[] pixels;
	/**
	 * buildEnvMap replaces this with the second entry of its argument; entry 0 is the image read
	 * for environment mapping.
	 */
	private int[][] textures = new int[1][];
	/**
	 * Holds one more row than the pixel buffer, and setup copies that spare row over every pixel
	 * row to reset depth. A larger value means nearer; a value of 1 marks a pixel covered only by
	 * transparent surfaces.
	 */
	protected int[] zBuffer;
	private int width;
	/* Capacities of working areas */
	private int vertexCapacity = 0;
	private int faceCapacity = 0;
	/* Fog data */
	private int fogDistance, fogColor;

	private boolean enabled;
	private int[] shortCoords;
	/**
	 * Negative sine of half the field of view. A face normal whose view z lies between this value
	 * and its negation cannot be classified as front or back by z alone.
	 */
	private float backfaceCut;
	private int[] scratch = new int[3];

	/**
	 * setup appends this to the light list when the flag in field 2 of the scene's field-2 node is
	 * true; renderNode makes a light named "__HL" shine along (0,0,-1).
	 */
	protected BaseNode headLight;

	/**
	 * Matrices to use
	 */
	protected float[] matrix;
	/**
	 * Copy of the composite matrix with each of its first three columns scaled to unit length, so
	 * transformed normals keep their length; shortCoords holds the same entries times 0x7fff.
	 */
	protected float[] screenMatrix;

	/**
	 * Lights in the scene
	 */
	protected BaseNode[] lights;

	/* Position, normal and texture coordinates of picked point */
	protected float[] hitInfo = new float[8];

	/* View matrix; same as for Navigation */
	protected float[] viewMatrix;
	/**
	 * Static scratch matrix, so every instance of the class shares it.
	 */
	protected static float[] tempMatrix = new float[3 * 4];

	/* Screen position to pick */
	protected int pickX;
	/**
	 * Screen pixel whose nearest covering surface is reported through pickedNode and hitInfo while
	 * faces are drawn.
	 */
	protected int pickY;

	/**
	 * Number of used entries in lights and lightData. Entry 0 is reserved for material and loop
	 * data, so real lights start at 1.
	 */
	protected int lightCount;
	/**
	 * Distance in pixels from the eye to the image plane; a point at eye depth z gets the
	 * projection factor -focalLength / z.
	 */
	protected float focalLength;

	protected Vector vectorCache;
	protected VRMLScene scene;
	protected Rectangle viewport;

	/**
	 * 0 gives the plain view. Modes 1 and 2 turn the view about the y axis, and modes 3 and 4
	 * about the x axis, by plus and minus a small stereo angle.
	 */
	protected int renderMode = 0;

	/**
	 * Largest depth factor found at the pick pixel this frame. setup resets it to 0, so only a
	 * nearer hit replaces the stored one.
	 */
	private float pickDepth;
	/**
	 * When true, renderNode rebuilds the cached normals of every face set it draws.
	 */
	public boolean dynamicNormals;
	/**
	 * Bit 0 switches on perspective-correct texturing; the value shifted right by one selects the
	 * shading mode in renderNode.
	 */
	protected int renderMethod = 5;
	public BaseNode pickedNode;
	/**
	 * Eye-space distances beyond which vertices get clip flags and faces are clipped.
	 */
	public float nearPlane = 0.05F;
	public float farPlane = 100000.0F;
	/**
	 * Used when a shape's own crease angle is 0; a value of 0 here keeps flat face normals.
	 */
	public float creaseAngle = 0.0F;

	/**
	 * Constructor
	 */
	protected Render() {
		// Preparation of tables and buffers for render
		if (sqrtTable == null) {
			// The tables are static and filled only by the first instance; entry 0 of each stays
			// 0.
			sqrtTable = new int[0x4001];
			recipTable = new int[0x4001];
			for (int i = 1; i < 0x4001; i++) {
				// Square root in 14-bit fixed point: entry i is 0x4000 * sqrt(i / 0x4000). For
				// example, i = 0x1000 (0.25) gives 0x2000 (0.5).
				sqrtTable[i] = (int) (0x4000 * Math.sqrt(i / (double) 0x4000));
				// Integer quotient 0xffff / i; for example, 0x100 gives 0xff.
				recipTable[i] = 0xffff / i;
			}
		}

		// Allocate memory for some data
		matrix = new float[3 * 4];
		screenMatrix = new float[3 * 4];
		shortCoords = new int[3 * 4];
		// Room for 20 lights, counting slot 0, which lightData uses for material data.
		lights = new BaseNode[20];
		lightData = new int[20][10];
		// 40 rows, forming two halves of 20 vertices each for clipping.
		polyData = new int[40][10];
		polyPositions = new float[40][6];
		vectorCache = new Vector();

		// Allocate memory for initial size of working areas
		faceFlags = new int[faceCapacity = 1000];
	}

	/**
	 * Setup for given rendering
	 * @param scene scene to use
	 * @param vp viewport to use
	 * @param p buffer to store color
	 * @param w width of buffer
	 */
	public void setup(VRMLScene scene, Rectangle vp, int[] p, int w) {

		// Data structures and buffers to use
		this.pixels = p;
		this.viewport = vp;
		this.width = w;
		this.scene = scene;

		// Fill z-buffer with initial values
		if (zBuffer == null || zBuffer.length != pixels.length + w)
			zBuffer = new int[pixels.length + w];
		// Number of pixel rows. Each row is overwritten from the spare row at index pixels.length,
		// which therefore must hold the cleared depth value.
		int h = pixels.length / w;
		for (int i = 0; i < h; i++)
			System.arraycopy(zBuffer, pixels.length, zBuffer, i * w, w);

		this.scene.update((float[]) null);

		vectorCache.removeAllElements();

		// Picking keeps the nearest hit over all nodes drawn after this setup.
		pickDepth = 0;

		// Calculate focal length to get hor, angle from viewport
		double fov = scene.fields[3].getNode().fields[1].getFloat();
		// Uses the larger viewport side, so fov spans that side. For example, a 400 x 300 viewport
		// with fov pi/2 gives 0.5 * 400 / tan(pi/4) = 200.
		focalLength = (float) (0.5 * Math.max(viewport.width, viewport.height) / Math.tan(fov / 2));
		// With fov pi/2 this is about -0.707.
		backfaceCut = -(float) Math.sin(fov / 2);

		// View matrix
		viewMatrix = scene.fields[3].getNode().globalMatrix;

		// Small angle whose tangent is 0.4 pixel over the focal length, used by stereo modes 1 to
		// 4.
		float stereoAngle = (float) Math.atan(0.4 / focalLength);
		BaseNode.setIdentity(tempMatrix);
		// Each stereo mode builds a rotation about the origin and combines it with the view
		// matrix; mode 0 leaves the view untouched.
		if (renderMode == 1) {
			BaseNode.axisAngleMatrix(tempMatrix, 0, 0, 0, 0, 1, 0, stereoAngle);
			BaseNode.premultiplyMatrix(tempMatrix, viewMatrix);

		} else if (renderMode == 2) {
			BaseNode.axisAngleMatrix(tempMatrix, 0, 0, 0, 0, 1, 0, -stereoAngle);
			BaseNode.premultiplyMatrix(tempMatrix, viewMatrix);

		} else if (renderMode == 3) {
			BaseNode.axisAngleMatrix(tempMatrix, 0, 0, 0, 1, 0, 0, stereoAngle);
			BaseNode.premultiplyMatrix(tempMatrix, viewMatrix);

		} else if (renderMode == 4) {
			BaseNode.axisAngleMatrix(tempMatrix, 0, 0, 0, 1, 0, 0, -stereoAngle);
			BaseNode.premultiplyMatrix(tempMatrix, viewMatrix);
		}

		// Light array must be built from lights in VRML scene
		lightCount = 1;
		if (scene.fields[2].getNode().fields[2].getBoolean())
			lights[lightCount++] = headLight;

		// Far clipping distance
		float farPlane1 = scene.fields[2].getNode().fields[5].getFloat();
		// A zero or negative far value from the scene leaves the current farPlane in place.
		if (farPlane1 > 0)
			farPlane = farPlane1;

		// Fog parameters
		VRMLField[] f = scene.fields[1].getNode().fields;
		fogColor = f[0].getInt();
		// A visibility range of 0 turns fog off. Otherwise the value is focalLength * 255 / range,
		// so dividing it by a pixel's factor focalLength / d gives 255 * d / range, which reaches
		// 255 at the range.
		this.fogDistance = (f[2].getFloat() == 0) ? Integer.MAX_VALUE : (int) (focalLength * 255 / f[2].getFloat());

		pickedNode = null;
		
		// Collect information about lights in the scene
		collectLights(scene);
	}

	/**
	 * Walks the node tree depth first from node and appends every switched-on PointLight found
	 * through node-array fields to lights; other light types are not collected here.
	 */
	private void collectLights(BaseNode node) {

		// Browse through the hierarchy, collecting lights
		if (node.type.equals("PointLight") && node.fields[4].getBoolean()) // must be turned on
			lights[lightCount++] = node;

		// Browse through the hierarchy
		for (int i = 0; i < node.fields.length; i++) {
			// Field type 13 holds an array of child nodes, and each child is searched recursively.
			if (node.fields[i].fieldType == 13) {
				BaseNode[] val = (BaseNode[]) node.fields[i].getValue();
				for (int j = 0; j < val.length; j++)
					collectLights(val[j]);
			}
		}
	}

	/**
	 * Build an environment map, forced by a BaseNode
	 */
	public void buildEnvMap(int[][][] global) {

		// global[0][0] holds the image width and height; a zero area returns before textures or
		// the map change.
		int envw = global[0][0][0];
		int envh = global[0][0][1];
		if (envw * envh == 0)
			return;

		textures = global[1];

		// Built only on the first call. Later calls keep the table computed from the first image's
		// width and height.
		if (envMap == null) {
			envMap = new int[(256 + 1) * (256 + 1)];
			for (int j = 0; j < 256; j++) {
				for (int i = 0; i < 256; i++) {

					// Position of point on unit sphere
					double x = 2 * (double) i / 256 - 1;
					double y = 2 * (double) j / 256 - 1;
					double z2 = 1 - x * x - y * y;
					double z;
					// Corners outside the unit disk get z = 0, which makes the reflected ray (0,
					// 0, 1) below.
					if (z2 < 0)
						z = 0;
					else
						z = Math.sqrt(z2);

					// Now reflect a ray in this position
					// to get the position where the ray hits environment map
					double rx = -2 * z * x, ry = -2 * z * y;
					// Reflects the direction (0, 0, 1) about the sphere normal (x, y, z): r =
					// (0,0,1) - 2 z n.
					double rz = -2 * z * z + 1;
					// Longitude of the reflected ray in [0, 1). atan2 / pi lies in [-1, 1], so 0.5
					// * (2 + that) lies in [0.5, 1.5] before % 1. For example, rx = 0, rz = 1
					// gives 0.5 * 2 % 1 = 0.
					double u = 0.5 * (2 + 1 / Math.PI * Math.atan2(rx, rz)) % 1;
					double v = (ry + 1) / 2;

					// v starts in [0, 1]; this step wraps 1 to 0, and the clamps below hold the
					// range.
					v = (v + 1) % 1;
					if (u < 0)
						u = 0;
					if (u > 1)
						u = 1;
					if (v < 0)
						v = 0;
					if (v > 1)
						v = 1;
					// Stores an index into the environment image array, which is row-major with
					// width envw, offset by 3 entries.
					envMap[i + (j << 8)] = 3 + (int) (u * (envw - 1)) + (int) (v * (envh - 1)) * envw;
				}
			}
		}
	}

	/**
	 * Test if the z-buffer holds a value at given position
	 */
	public boolean isMarked(int x, int y) {
		// The last row of zBuffer is the spare clearing row, hence the -1. Any nonzero entry
		// counts as marked, including the 1 written by transparent pixels.
		if (x < 0 || y < 0 || x >= width || y >= zBuffer.length / width - 1)
			return false;
		else
			return (zBuffer[x + width * y] != 0);
	}

	/**
	 * Render one node
	 */
	public void renderNode(BaseNode n2) {

		// Any exception while drawing ends only this node; the handler at the end prints the
		// node's name and the stack trace, and pixels already written stay.
		try {
			/* -------------------------------------------------------------------
			 * SETUP FOR RENDERING
			 * ------------------------------------------------------------------- */

			int[] pix = pixels;
			int[] zbuf = zBuffer;

			// Half the viewport plus one pixel. focalx8 and focaly8 become the slopes of the side
			// clip planes in clipPolygon, which leaves a one-pixel margin around the viewport.
			int z0 = viewport.width / 2 + 1;
			int z1 = viewport.height / 2 + 1;
			float focalx8 = focalLength / z0;
			float focaly8 = focalLength / z1;

			// Shading mode: 0 none, 1 per face, 2 per vertex, 3 per pixel
			int shading = renderMethod >> 1;
			// Holds the last color returned by computeLighting. With the default renderMethod of 5,
			// shading is 2 (per-vertex shading) and perspective below is 1; a renderMethod of 7 gives
			// per-pixel shading.
			int faceColor = 0;
			int ambientLight = 0;
			// Perspective correct texturing
			int perspective = (renderMethod & 1) > 0 ? 1 : 0;

			float[] m = matrix;

			// Make composite of view matrix and global one
			System.arraycopy(viewMatrix, 0, m, 0, 12);
			// As used below, rows 0, 1 and 2 of m give the eye x, y and z of a local point, with
			// the translation in entries 3, 7 and 11.
			BaseNode.multiplyMatrix(m, n2.globalMatrix);


			/* -------------------------------------------------------------------
			 * CHOICE APPEARANCE OF SHAPE
			 * ------------------------------------------------------------------- */

			// Material attributes
			int ambientFactor, emissiveColor, shininess, specularColor, transparent;
			int materialColor;
			boolean transfMap;

			// Data from nodes
			VRMLField[] fields;
			BaseNode node;

			// Appearance
			node = n2.fields[0].getNode();

			// Texture used for environment mapping
			int[] env1 = textures[0];

			// Set-up material
			if (node.fields[0].getNode() != null) {
				// Values are scaled to integer ranges: field 0 to 0-255, shininess to 0-128, and
				// transparency inverted so that 255 means opaque. For example, transparency 0.25
				// gives (int) 191.25 = 191.
				fields = node.fields[0].getNode().fields;

				/* Parse each property */
				ambientFactor = (int) (255 * fields[0].getFloat());
				materialColor = fields[1].getInt();
				emissiveColor = fields[2].getInt();
				shininess = (int) (128 * fields[3].getFloat());
				specularColor = fields[4].getInt();
				transparent = (int) (255 - 255 * fields[5].getFloat());
				// Environment mapping needs both the material flag and an image installed by
				// buildEnvMap.
				transfMap = env1 != null && fields[6].getBoolean();

			} else {
				// Without a material the shape is drawn in white, and shading 0 skips all lighting.
				specularColor = 0;
				shininess = 0;
				emissiveColor = 0;
				ambientFactor = 0;
				materialColor = 0xffffff;
				transparent = 255;
				transfMap = false;
				shading = 0;
			}

			// Texture
			fields = node.fields[1].getNode().fields;

			// Texture data: local[0][0] holds width, height and depth, local[1][0] the color
			// texels and local[2][0] the alpha texels. Empty texel arrays count as absent.
			int[][][] local = (int[][][]) fields[0].getValue();

			int[] byteColors = local[1][0], byteTransparents = local[2][0];
			if (byteColors != null && byteColors.length == 0)
				byteColors = null;
			if (byteTransparents != null && byteTransparents.length == 0)
				byteTransparents = null;
			int textureWidth = local[0][0][0], textureHeight = local[0][0][1],
					textureDepth = local[0][0][2];

			// textureSize is 0 when neither texel array is present, which switches off every
			// texture step below.
			boolean texture1 = (byteColors != null || byteTransparents != null);
			int textureSize = (texture1) ? textureWidth * textureHeight : 0;

			// Per-axis flags that choose between wrapping (true) and clamping texel coordinates.
			boolean tilingS = fields[1].getBoolean();
			boolean tilingT = fields[2].getBoolean();

			// Specular exponent level and threshold of highlights
			int level = 7 - (int) (Math.log(shininess) / Math.log(2));
			// level is 7 minus floor(log2(shininess)). q is the smallest highlight term, in 0x4000
			// units, that stays above 0.01 once raised to the power 2^(7 - level). For example,
			// material shininess 0.2 gives 25 and level 3, and 0x8000 * 0.01^(1/16) >> 1 is about
			// 12286 (0.75), since 0.75^16 is about 0.01.
			int q = (int) (0x8000 * Math.pow(0.01, 1 / Math.pow(2, 7 - level))) >> 1;

			/* -------------------------------------------------------------------
			 * EXTRACT OBJECTS OF SHAPE
			 * ------------------------------------------------------------------- */

			node = n2.fields[1].getNode();
			fields = node.fields;

			// Color and coordinate arrays from fields 0 and 1 of the geometry node; coordinates
			// are x, y, z triples.
			int[] rgba = (int[]) fields[0].getNode().fields[0].getValue();
			float[] coords = (float[]) fields[1].getNode().fields[0].getValue();

			if (node.type.equals("PointSet")) {
				for (int i = 0; i < coords.length; i += 3) {

					// Transform
					float xc = coords[i + 0] * m[0] + coords[i + 1] * m[1]
							+ coords[i + 2] * m[2] + m[3];
					// zc, the eye depth, is negative in front of the eye.
					float yc = coords[i + 0] * m[4] + coords[i + 1] * m[5]
							+ coords[i + 2] * m[6] + m[7];
					float zc = coords[i + 0] * m[8] + coords[i + 1] * m[9]
							+ coords[i + 2] * m[10] + m[11];

					// Project
					float factor = -focalLength / zc;
					// Perspective divide centered in the viewport; screen y grows downward, hence
					// the negated row term.
					int xi = (int) (xc * factor) + viewport.x
							+ (viewport.width >> 1);
					int yi = -(int) (yc * factor) + viewport.y
							+ (viewport.height >> 1);
					// Depth as -z in 16.16 fixed point, so nearer points get larger values.
					int zi = -(int) (0x10000 * zc);

					// Test inside and Z (and store new Z if OK)
					if (xi >= 0 && xi < viewport.width && yi >= 0 && yi < viewport.height) {

						// When the color array reaches this coordinate's offset, the color
						// combines channel bits from three consecutive entries there; otherwise
						// the emissive color is used.
						int r, g, b, diff = 0;
						if (i < rgba.length) {
							r = (rgba[i + 0] & 0xff0000);
							g = (rgba[i + 1] & 0x00ff00);
							b = rgba[i + 2] >> 8;
							diff = r | g | b;
						} else {
							diff = emissiveColor;
						}

						// Only a nearer point replaces the pixel and its depth.
						if (zi > zbuf[xi + yi * width]) {
							pix[xi + yi * width] = diff;
							zbuf[xi + yi * width] = zi;
						}
					}
				}

			} else if (node.type.equals("IndexedFaceSet")) {

				// Field positions used below: 2 color indices, 3 colors per corner, 4 coordinate
				// indices, 7 orientation flag, 12 culling flag, 13 the indices used to look up
				// texture coordinates.
				int[] idxColor = (int[]) fields[2].getValue();
				boolean colorPerVertex = fields[3].getBoolean();
				int[] idxPoint = (int[]) fields[4].getValue();
				boolean ccw = fields[7].getBoolean();
				boolean backfaceCulled = fields[12].getBoolean();
				int[] idxTexCoord = (int[]) fields[13].getValue();
				int i, j;

				// If indices not set, use vertex indices
				if (idxColor.length == 0 && colorPerVertex)
					idxColor = idxPoint;
				// Empty index lists fall back to the coordinate indices; for colors this happens
				// only when colors are given per corner.
				if (idxTexCoord.length == 0)
					idxTexCoord = idxPoint;

				// Nothing to do on empty object
				if (coords.length == 0 || idxPoint.length == 0)
					return;

				// If normal vector of face not exists, we must calculate it
				// and store in cache 
				boolean normalPerVertex = fields[11].getBoolean();
				// Caches kept in the node: field 14 holds unit face normals, 15 the normals in use
				// as 16.16 integers, 10 per-corner indices into them, and 11 whether smoothed
				// normals are in use.
				float[] normalFlat = (float[]) fields[14].getValue();
				int[] normals = (int[]) fields[15].getValue();
				// Rebuilt when no integer normals are cached yet or when dynamicNormals is set; otherwise
				// the cached arrays are used as they are.
				if (normals.length == 0 || dynamicNormals) {
					normalFlat = computeNormals(coords, idxPoint, ccw, normalFlat);
					fields[14].setValue(normalFlat);

					// If we must calculate normal in every vertex, do now
					float[] normalReal = (float[]) fields[5].getNode().fields[0].getValue();
					if (normalPerVertex) {
						if (normalReal.length == 0 || dynamicNormals) {

							// Crease angle 0 means default crease angle
							float creaseAngle = fields[9].getFloat();
							if (creaseAngle == 0)
								creaseAngle = this.creaseAngle;
							if (creaseAngle > 0) {

								// Vertex normals again
								Object[] normals2 = smoothNormals(coords.length / 3, idxPoint, normalFlat, creaseAngle);
								// Stores the per-corner normal indices; normalReal receives the
								// smoothed unit vertex normals.
								fields[10].setValue(normals2[0]);
								normalReal = (float[]) normals2[1];
								normalPerVertex = true;
							} else {
								normalReal = normalFlat;
								normalPerVertex = false;
							}
							// Saved to field 11, which decides the branch that later rebuilds
							// take.
							fields[11].setBoolean(normalPerVertex);
						}
					} else if (normalReal.length == 0 || dynamicNormals) {
						normalReal = normalFlat;
					}

					// Build integer normals
					if (normals.length < normalReal.length)
						normals = new int[normalReal.length];
					// Scales unit normals to 16.16 integers; for example, 0.5 becomes 0x8000.
					for (i = 0; i < normalReal.length; i++) {
						normals[i] = (int) (0x10000 * normalReal[i]);
					}

					// Store normals in cache
					fields[15].setValue(normals);
				}

				// Some correction if no crease angle set
				if (!normalPerVertex && shading > 1)
					shading = 1;

				// Now allocate working areas, if necessary
				if (normals.length / 3 > vertexCapacity || coords.length / 3 > vertexCapacity) {

					// Sized for the larger of the vertex count and the normal count; the old
					// arrays are replaced, not copied.
					vertexCapacity = Math.max(coords.length / 3, normals.length / 3);
					vertexData = new int[vertexCapacity][6 + 1];
					vertexPositions = new float[vertexCapacity][3];
					// Double length. The upper half is never set, so copying it over the lower
					// half below clears the transformed flags for each new shape.
					transformed = new boolean[vertexCapacity * 2];
				}
				System.arraycopy(transformed, vertexCapacity, transformed, 0, vertexCapacity);

				// Per-corner normal indices from smoothing; when these are empty under smooth
				// shading, the coordinate indices are used.
				int[] indexNormal = (int[]) fields[10].getValue();
				if (indexNormal.length == 0 && normalPerVertex)
					indexNormal = idxPoint;

				int[] texCoord = (int[]) fields[6].getNode().fields[0].getValue();

				// Build the transform matrix for normals
				float al = 1 / length(m[0], m[1 << 2], m[2 << 2]);
				// al, be and ga are the inverse lengths of the first three columns of m.
				// Multiplying by them removes the shape's scale so transformed normals stay unit
				// length; for example, a uniform scale of 2 gives 0.5 for each.
				float be = 1 / length(m[1], m[1 + (1 << 2)], m[1 + (2 << 2)]);
				float ga = 1 / length(m[2], m[2 + (1 << 2)], m[2 + (2 << 2)]);
				// The loop index visits 0, 4 and 8, the start of each row, skipping the
				// translation entries 3, 7 and 11.
				for (i = 0; i < 12; i += 2) {
					screenMatrix[i] = m[i] * al;
					shortCoords[i] = (int) (screenMatrix[i++] * 0x7fff);
					screenMatrix[i] = m[i] * be;
					shortCoords[i] = (int) (screenMatrix[i++] * 0x7fff);
					screenMatrix[i] = m[i] * ga;
					shortCoords[i] = (int) (screenMatrix[i] * 0x7fff);
				}

				// Perform the lighting
				boolean white = textureSize == 0 && rgba.length == 0;
				// white means no texture and no colors, so the material color is folded into each
				// light's color and into the ambient sum here rather than per pixel. Each light
				// fills lightData[i] with its direction in 0x4000 units, a diffuse color, a
				// highlight color and a half-vector scale.
				for (i = 1; i < lightCount; i++) {
					int[] lightParms = lightData[i];
					VRMLField[] f = lights[i].fields;
					boolean nonDirectional = lights[i].type.equals("PointLight");
					// Brings the light's world placement into view space. For a PointLight, field
					// 2 is its location, so adding the light's translation and subtracting the
					// shape's gives the vector from the shape origin to the light.
					System.arraycopy(lights[i].globalMatrix, 0, tempMatrix, 0, 12);

					// Pre-multiply by view matrix to transfer world -> screen
					BaseNode.premultiplyMatrix(viewMatrix, tempMatrix);

					// Get direction vector
					float directionX, directionY, directionZ;
					float[] vector = (float[]) f[2].getValue();
					directionX = vector[0] * tempMatrix[0] + vector[1] * tempMatrix[1] + vector[2] * tempMatrix[2]
							+ (nonDirectional ? tempMatrix[3] - m[3] : 0);
					directionY = vector[0] * tempMatrix[4] + vector[1] * tempMatrix[5] + vector[2] * tempMatrix[6]
							+ (nonDirectional ? tempMatrix[7] - m[7] : 0);
					directionZ = vector[0] * tempMatrix[8] + vector[1] * tempMatrix[9] + vector[2] * tempMatrix[10]
							+ (nonDirectional ? tempMatrix[11] - m[11] : 0);

					// If point light then test influence
					float distance = length(directionX, directionY, directionZ);
					int intens = 256;
					if (nonDirectional) {
						// Skips a PointLight that is farther from the shape origin than its radius
						// field, scaled by the largest inverse column length of the light's
						// matrix.
						if (distance > f[5].getFloat() * Math.max(1 / length(tempMatrix[0], tempMatrix[1 << 2], tempMatrix[2 << 2]),
								Math.max(1 / length(tempMatrix[1], tempMatrix[1 + (1 << 2)], tempMatrix[1 + (2 << 2)]),
								1 / length(tempMatrix[2], tempMatrix[2 + (1 << 2)], tempMatrix[2 + (2 << 2)]))))
							continue;

						// Attenuation
						float[] attenuation = (float[]) f[6].getValue();
						// Intensity is 256 divided by the attenuation polynomial and never exceeds
						// 256. For example, attenuation (0, 0.5, 0) at distance 4 gives 256 / 2 =
						// 128.
						intens = (int) (256 / Math.max(1.0f, attenuation[0] + distance * (attenuation[1] + distance * attenuation[2])));

						// In case of point light, direction vector calculated as (0,0,0) to vertex
						directionX = -directionX;
						// Flips the vector so it points from the light toward the shape, like a
						// directional light's direction.
						directionY = -directionY;
						directionZ = -directionZ;
					}

					// Normalize direction vector
					float l = (distance == 0 ? 0 : 1 / distance);
					// A zero distance leaves the direction all zero.
					directionX *= l;
					directionY *= l;
					directionZ *= l;

					// The head light always shines straight along the view axis.
					if (lights[i].name.equals("__HL")) {
						directionX = directionY = 0.0f;
						directionZ = -1.0f;
					}

					// Compose the light parameters for lighting loop
					int intensity = (int) (intens * f[3].getFloat());
					// Ambient share scaled by material field 0 (0-255); it is shifted down by 8
					// when added to ambientLight.
					int ambientIntensity = ambientFactor * (int) (intens * f[0].getFloat());
					int color = f[1].getInt();

					// Unit direction in 0x4000 fixed point.
					lightParms[0] = (int) (directionX * 0x4000);
					lightParms[1] = (int) (directionY * 0x4000);
					lightParms[2] = (int) (directionZ * 0x4000);
					ambientLight = addColor(ambientLight, scaleColor(color, ambientIntensity >> 8));
					int lightColor = scaleColor(color, intensity);
					// Diffuse color; when white, the material color is applied here once.
					lightParms[3] = (white ? multiplyColor(lightColor, materialColor) : lightColor);
					// Highlight color: the light color times the specular color.
					lightParms[4] = multiplyColor(lightColor, specularColor);
					// Scale 0x4000 / |L - (0,0,1)|, which turns N·((0,0,1) - L) into N·H for the
					// normalized half vector H in computeLighting. For example, L = (0,0,-1) gives
					// 0x4000 / 2 = 8192.
					lightParms[5] = (int) (16384.0 / length(directionX, directionY, directionZ - 1));
				}

				if (white)
					ambientLight = multiplyColor(ambientLight, materialColor);

				// The first light holds colors and additional data for the lighting loop
				int[] l0 = lightData[0];
				// Slot 0 layout read by computeLighting: 0 the material's emissive color, 1 the
				// summed ambient light, 2 the material color, 3 and 4 the normal x and y, 5 the
				// specular level, 6 the highlight threshold, 7 the light count.
				l0[0] = emissiveColor;
				l0[1] = ambientLight;
				l0[2] = materialColor;
				l0[5] = level;
				l0[6] = q;
				l0[7] = lightCount;
				// With no lights, shading is skipped and the plain color is drawn.
				if (lightCount == 1)
					shading = 0;

				/* -------------------------------------------------------------------
				 * MAIN PART - EXTRACT FACES AND DRAW THEM
				 * ------------------------------------------------------------------- */

				int counter = 0;
				// Counts faces. Each face must end with a negative index, including the last one;
				// otherwise the scan reads past the array and the exception handler ends the node.
				for (j = 0; j < idxPoint.length; j++) {
					do {
						j++;
					} while (idxPoint[j] >= 0);
					counter++;
				}
				// faceFlags grows to hold one entry per face.
				if (counter > faceCapacity) {
					faceCapacity = counter;
					faceFlags = new int[counter];
				}

				/* -------------------------- Polygon preparation --------------------------- */

				counter = 0;
				for (j = 0; j < idxPoint.length; j++) {
					// A zero entry means the face is not drawn; it stays zero for faces that are
					// culled or have fewer than 3 indices.
					faceFlags[counter] = 0;
					int first = j;
					do {
						j++;
					} while (idxPoint[j] >= 0);
					if (j - first >= 3) {
						// counter advances for every face, including skipped ones, so 3 * counter
						// indexes the matching face normal from computeNormals.
						int co = 3 * counter;

						// Back face culling by z component of transformed face normal
						float nz = normalFlat[co] * screenMatrix[8] + normalFlat[co + 1] * screenMatrix[9]
								+ normalFlat[co + 2] * screenMatrix[10];
						// Culling rejects a face early when its view-space normal z is below
						// backfaceCut. For example, with fov pi/2, nz = -0.8 is rejected, nz = 0.8
						// is front facing, and nz = 0 is decided by the eye-vector test below.
						if (!backfaceCulled || !(nz < backfaceCut)) {

							boolean frontFace = (nz > -backfaceCut);
							float nx = 0, ny = 0;
							int nxi = 0, nyi = 0;
							// Flat screen normal components are needed for per-face shading, when
							// no vertex normals exist, and for the eye-vector test of an uncertain
							// face.
							if (shading == 1 || normals.length == 0 || indexNormal.length == 0 || !frontFace) {
								nx = normalFlat[co] * screenMatrix[0] + normalFlat[co + 1] * screenMatrix[1]
										+ normalFlat[co + 2] * screenMatrix[2];
								ny = normalFlat[co] * screenMatrix[4] + normalFlat[co + 1] * screenMatrix[5]
										+ normalFlat[co + 2] * screenMatrix[6];
								nxi = (int) (nx * 0x8000);
								nyi = (int) (ny * 0x8000);
							}

							// Decide orientation using the first vertex of the face
							if (!frontFace) {
								// An uncertain face is front facing when its normal's dot product
								// with its first vertex's eye position is not positive. The vertex
								// is transformed here without setting its flag, so the loop below
								// still fills its data.
								int v = idxPoint[first];
								float[] pos = vertexPositions[v];
								if (!transformed[v]) {
									int c = 3 * v;
									pos[0] = coords[c + 0] * m[0] + coords[c + 1] * m[1] + coords[c + 2] * m[2] + m[3];
									pos[1] = coords[c + 0] * m[4] + coords[c + 1] * m[5] + coords[c + 2] * m[6] + m[7];
									pos[2] = coords[c + 0] * m[8] + coords[c + 1] * m[9] + coords[c + 2] * m[10] + m[11];
								}
								frontFace = (nx * pos[0] + ny * pos[1] + nz * pos[2] <= 0);
							}

							if (!backfaceCulled || frontFace) {

								// Invert normal of back faces
								if (!frontFace) {
									// Back faces are lit from the side that faces the eye by
									// flipping the normal.
									nxi = -nxi;
									nyi = -nyi;
								}

								/* -------------------------- Vertex preparation --------------------------- */

								int clip = 0;
								int code = 0;
								// Each vertex is transformed, projected and flagged once per
								// shape; shared vertices reuse the cached row.
								for (int k = first; k < j; k++) {
									int v = idxPoint[k];
									if (!transformed[v]) {
										int[] data = vertexData[v];
										float[] pos = vertexPositions[v];
										int c = 3 * v;
										pos[0] = coords[c + 0] * m[0] + coords[c + 1] * m[1] + coords[c + 2] * m[2] + m[3];
										pos[1] = coords[c + 0] * m[4] + coords[c + 1] * m[5] + coords[c + 2] * m[6] + m[7];
										pos[2] = coords[c + 0] * m[8] + coords[c + 1] * m[9] + coords[c + 2] * m[10] + m[11];

										// Project
										float factor = -focalLength / pos[2];
										// The factor -focalLength / z is positive in front of the
										// eye, so its float bits order like integers: larger bits
										// mean a nearer vertex.
										data[2] = Float.floatToIntBits(factor);
										factor *= 64;
										// Screen position in 1/64 pixel, centered, less half a
										// pixel. For example, focal 200 and point (1, 0, -2) in a
										// 400-wide viewport give factor 100, then 100 * 64 + 12800
										// - 32 = 19168, which is pixel 299.5.
										data[0] = (int) (pos[0] * factor) + (viewport.width << 5) - 32;
										data[1] = -(int) (pos[1] * factor) + (viewport.height << 5) - 32;

										// Transformed normal of vertex
										if (normals.length != 0 && indexNormal.length != 0) {
											// Rotates the vertex normal into view space: 16.16
											// components times 0x7fff-scaled matrix entries,
											// shifted down by 16, give x and y with 1.0 near
											// 0x8000.
											int ni = indexNormal[k] * 3;
											data[3] = normals[ni] * shortCoords[0] + normals[ni + 1] * shortCoords[1]
													+ normals[ni + 2] * shortCoords[2] >> 16;
											data[4] = normals[ni] * shortCoords[4] + normals[ni + 1] * shortCoords[5]
													+ normals[ni + 2] * shortCoords[6] >> 16;
											if (!frontFace) {
												data[3] = -data[3];
												data[4] = -data[4];
											}
										} else {
											// Without vertex normals, the face's flat normal is
											// used.
											data[3] = nxi;
											data[4] = nyi;
										}

										// Per-vertex lighting
										if (shading == 2) {
											// Per-vertex shading sets the threshold to
											// Integer.MAX_VALUE so computeLighting skips
											// highlights. Afterwards data[3] holds the lit color
											// and data[4] the highlight sum, which is then 0.
											l0[3] = data[3];
											l0[4] = data[4];
											l0[6] = Integer.MAX_VALUE;
											faceColor = computeLighting(lightData, true);
											data[3] = faceColor;
											data[4] = l0[4];
										}

										// Calculate flags for clipping
										int flg = 0;
										// Outcode bits: 0x20 left of, 0x10 right of, 0x08 above
										// and 0x40 below the viewport; 0x02 nearer than nearPlane
										// and 0x01 beyond farPlane.
										if (data[0] < 0)
											flg |= 0x20;
										if (data[0] >= viewport.width << 6)
											flg |= 0x10;
										if (data[1] < 0)
											flg |= 0x08;
										if (data[1] >= viewport.height << 6)
											flg |= 0x40;
										if (-pos[2] < nearPlane)
											flg |= 0x02;
										if (-pos[2] > farPlane)
											flg |= 0x01;
										data[6] = flg;

										// Remember as transformed
										transformed[v] = true;
									}
									// clip ends nonzero when any vertex of the face has a flag
									// set, and that sends the face through clipPolygon.
									if (clip == 0)
										clip = vertexData[v][6];
									code &= vertexData[v][6];
								}

								if (code == 0) {

									// Lighting per face
									if (shading == 1) {
										// Per-face shading from the flat normal, without
										// highlights.
										l0[3] = nxi;
										l0[4] = nyi;
										l0[6] = Integer.MAX_VALUE;
										faceColor = computeLighting(lightData, true);
									}

									// Set flags etc.
									faceFlags[counter] = faceColor
											| ((clip == 0) ? 0 : 0x80000000)
											| (frontFace ? 0x40000000 : 0) | 0x20000000;
								}
							}
						}
					}
					counter++;
				}

				/* -------------------------------------------------------------------
				 * CONVERT VERTEX TO POLYGONS, PERFORM CLIPPING AND DRAW
				 * ------------------------------------------------------------------- */

				counter = 0;
				// Second pass. Faces are read in the same order as before, so counter again
				// matches faceFlags.
				for (j = 0; j < idxPoint.length; j++) {
					int first = j;
					do {
						j++;
					} while (idxPoint[j] >= 0);
					// faceFlags layout: the low 24 bits hold the face color, 0x80000000 means the
					// face needs clipping, and 0x40000000 means front facing. 0x20000000 only
					// marks the face as drawn, so a black face is not mistaken for a skipped one.
					int flags = faceFlags[counter];
					if (flags != 0) {
						int faceLight = flags & 0xffffff;
						int zb = 0;
						boolean clipped = (flags & 0x80000000) != 0;
						int cntr = 0;
						for (int k = first; k < j; k++, cntr++) {
							int v = idxPoint[k];
							// Faces to clip are copied into the upper half (rows 20 on), which
							// clipPolygon reads; other faces go into the lower half, which the
							// span filler reads.
							int[] dst = polyData[cntr + (clipped ? 20 : 0)];
							float[] p = polyPositions[cntr + (clipped ? 20 : 0)];
							int[] src = vertexData[v];
							float[] pos = vertexPositions[v];
							p[0] = pos[0];
							p[1] = pos[1];
							p[2] = pos[2];
							dst[0] = src[0];
							dst[1] = src[1];
							dst[2] = src[2];
							// zb keeps the largest depth bits, which belong to the nearest vertex.
							if (dst[2] > zb)
								zb = dst[2];
							dst[3] = src[3];
							dst[4] = src[4];

							// Texture coordinates per vertex
							if (texCoord.length != 0) {
								// Texture coordinates are pairs looked up through idxTexCoord, in
								// units where 0x8000 spans the whole image, as the texel lookup
								// shows.
								int tc = idxTexCoord[k] << 1;
								dst[5] = texCoord[tc++];
								dst[6] = texCoord[tc];
							}

							// Color per vertex
							if (shading == 2 || rgba.length != 0) {
								// Color source: the lit vertex color under per-vertex shading;
								// otherwise the color array, indexed by face when there are no
								// color indices, by corner when colorPerVertex is set, and by face
								// through the index list in the remaining case.
								int col = (shading == 2) ? src[3]
										: rgba[(idxColor.length == 0) ? counter : ((colorPerVertex) ? idxColor[k] : idxColor[counter])];
								// Spreads the channels to 8.8 fixed point so they can be
								// interpolated with fractions.
								dst[7] = (col & 0xff0000) >> 8;
								dst[8] = col & 0x00ff00;
								dst[9] = (col & 0x0000ff) << 8;
							}
						}

						// Exponent of largest depth, used to bring depth in a common range
						int mask = zb & 0x7f800000;
						// mask holds the exponent of the nearest depth, and all depths of this
						// face are rescaled below to integers that share that exponent.
						int poly = j - first;
						// Clipping may add or remove vertices, and it leaves the result in rows 0
						// onward.
						if (clipped) {
							poly = clipPolygon(focalLength, viewport.width,
									viewport.height, nearPlane, farPlane,
									focalx8, focaly8, polyPositions,
									polyData, poly);
						}
						// A face left with fewer than 3 vertices after clipping draws nothing.
						if (poly >= 3) {

							// Calculate top, bottom, left and right of polygon, to trace the
							// polygon from up to down line by line
							int topy = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
							int boty, right = boty = -Integer.MAX_VALUE;
							// top and bottom become the row indices of the highest and lowest
							// vertices.
							int top = first, bottom = first;
							for (int vi = 0; vi < poly; vi++) {
								int[] data = polyData[vi];
								if (data[1] < topy) {
									topy = data[1];
									top = vi;
								}
								if (data[1] > boty) {
									boty = data[1];
									bottom = vi;
								}
								if (data[0] > right)
									right = data[0];
								if (data[0] < left)
									left = data[0];
								int vz = data[2];
								// Turns float bits into the mantissa with its hidden bit, shifted
								// right by the exponent gap to mask; a depth whose exponent is 2
								// below mask keeps a quarter of its mantissa. Only polyData is
								// changed, so vertexData keeps float bits for other faces.
								data[2] = (vz & 0x007fffff | 0x00800000) >> (mask - (vz & 0x7f800000) >> 23);
							}

							// Now, do the final rendering line-by-line
							if (boty > 0) {

								// Clamps the last scanline to the viewport and to the rows left in
								// the pixel buffer; topy is clamped so drawing starts no higher
								// than screen row 0.
								if (boty >> 6 >= viewport.height)
									boty = viewport.height << 6;
								if (boty >> 6 >= pix.length / width - viewport.y)
									boty = pix.length / width - viewport.y - 1 << 6;
								if (topy < -viewport.y << 6)
									topy = -viewport.y << 6;

								// Chooses the direction in which the right edge walks around the
								// vertex list: front faces follow the orientation flag and back
								// faces the opposite.
								boolean reverseOrder = (flags & 0x40000000) != 0 ? ccw : !ccw;

								int rightIndex = top;
								int leftIndex = top;

								// Colors
								int rightDb = 0, rightDg = 0, rightDr = 0;
								int leftDb = 0, leftDg = 0, leftDr = 0;
								int rightB = 0, rightG = 0, rightR = 0;
								int leftB = 0, leftG = 0, leftR = 0;
								// Normals
								int rightDny = 0, rightDnx = 0, leftDny = 0, leftDnx = 0;
								int rightNy = 0, rightNx = 0, leftNy = 0, leftNx = 0;
								// Texture parameters
								int rightDw = 0, rightDt = 0, leftDw = 0, leftDt = 0;
								int rightW = 0, rightT = 0, leftW = 0, leftT = 0;
								// Position and depth
								int rightDx = 0, leftDx = 0, rightX = 0, leftX = 0;
								int rightDz = 0, leftDz = 0, rightZ = 0, leftZ = 0;

								int[] rightTo, rightFrom, leftTo, leftFrom;
								rightTo = rightFrom = leftTo = leftFrom = polyData[leftIndex];
								boolean rightPersp = false, leftPersp = false;

								// One iteration per scanline: y starts on the row containing topy
								// and advances 64 subpixels. Scanning stops once either edge would
								// have to step past the bottom vertex.
								scan: for (int y = topy >> 6 << 6; y <= boty; y += 64) {

									// Right edge
									if (y > rightTo[1]) {
										// Moves the right edge to the next vertex pair that spans
										// this scanline, then sets start values and per-scanline
										// increments.
										int previous;
										do {
											previous = rightIndex;
											if (previous == bottom)
												break scan;
											rightIndex += reverseOrder ? poly - 1 : 1;
											if (rightIndex >= poly)
												rightIndex -= poly;
										} while (polyData[rightIndex][1] <= y);
										rightFrom = polyData[previous];
										rightTo = polyData[rightIndex];
										int dy = rightTo[1] - rightFrom[1];
										// Edges shorter than one row are treated as one row tall,
										// which keeps the divisions bounded.
										if (dy < 64)
											dy = 64;
										int fromX = rightFrom[0];
										int dx = rightTo[0] - fromX;
										rightZ = rightFrom[2];
										int dz = rightTo[2] - rightZ;
										rightNx = rightFrom[3];
										rightNy = rightFrom[4];
										rightT = 0;
										if (textureSize != 0) {
											// Perspective is used only when the depth change along
											// the edge, in the face's mantissa units, is at least
											// 2^17 in size.
											rightPersp = perspective != 0 && dz >> 17 != 0 && dz >> 17 != -1;
											if (rightPersp) {
												rightT = 0;
												rightDt = rightTo[2] >> 4;
												// The perspective edge fraction is t / w, where t
												// grows with the end depth and w with the depth
												// change, so t / w = s * z1 / (z0 + s * (z1 - z0))
												// for screen fraction s. This holds because these
												// depth factors vary linearly on screen.
												rightW = (rightZ >> 9) * dy >> 1;
												rightDw = dz >> 4;
											} else {
												// Affine fraction: t reaches about Integer.MAX_VALUE
												// / 64 after dy / 64 rows, so t >> 10 runs from 0 to
												// 0x8000 along the edge. For example, dy = 640 gives
												// dt = 3355443, and t >> 10 is about 0x4000 after 5
												// rows.
												rightDt = Integer.MAX_VALUE / dy;
											}
										}
										// Slopes per scanline, with x in 1/4096 pixel. For
										// example, an edge moving 10 pixels right over 10 rows (dx
										// = dy = 640) gives 640 * 4096 / 640 = 4096, one pixel per
										// row.
										rightDx = (dx << 12) / dy;
										rightDz = (dz << 6) / dy;
										rightDnx = (rightTo[3] - rightNx << 6) / dy;
										rightDny = (rightTo[4] - rightNy << 6) / dy;
										if (shading == 2 || rgba.length != 0) {
											rightR = rightFrom[7];
											rightG = rightFrom[8];
											rightB = rightFrom[9];
											rightDr = (rightTo[7] - rightR << 6) / dy;
											rightDg = (rightTo[8] - rightG << 6) / dy;
											rightDb = (rightTo[9] - rightB << 6) / dy;
										}
										rightX = fromX << 6;
										if (dy > 64) {
											// Steps the start values from the vertex down to this
											// scanline, which lies sub subpixels below it.
											int sub = y - rightFrom[1];
											rightX += sub * rightDx >> 6;
											rightZ += sub * rightDz >> 6;
											// From two rows on, the texture terms step in whole
											// rows, since sub * dt could overflow when dt is near
											// Integer.MAX_VALUE / dy.
											if (sub < 128) {
												rightT += sub * rightDt >> 6;
												rightW += sub * rightDw >> 6;
											} else {
												rightT += (sub >> 6) * rightDt;
												rightW += (sub >> 6) * rightDw;
											}
											rightNx += sub * rightDnx >> 6;
											rightNy += sub * rightDny >> 6;
											if (shading == 2 || rgba.length != 0) {
												rightR += sub * rightDr >> 6;
												rightG += sub * rightDg >> 6;
												rightB += sub * rightDb >> 6;
											}
										}
									} else {
										// Same edge, next scanline: every value advances by its
										// increment.
										rightX += rightDx;
										rightT += rightDt;
										rightW += rightDw;
										rightZ += rightDz;
										rightNx += rightDnx;
										rightNy += rightDny;
										rightR += rightDr;
										rightG += rightDg;
										rightB += rightDb;
									}

									// Left edge
									if (y > leftTo[1]) {
										int previous;
										do {
											previous = leftIndex;
											if (previous == bottom)
												break scan;
											// The left edge walks the opposite way around the
											// polygon; otherwise it mirrors the right edge.
											leftIndex += reverseOrder ? 1 : poly - 1;
											if (leftIndex >= poly)
												leftIndex -= poly;
										} while (polyData[leftIndex][1] <= y);
										leftFrom = polyData[previous];
										leftTo = polyData[leftIndex];
										int dy = leftTo[1] - leftFrom[1];
										if (dy < 64)
											dy = 64;
										leftT = 0;
										int fromX = leftFrom[0];
										int dx = leftTo[0] - fromX;
										leftZ = leftFrom[2];
										int dz = leftTo[2] - leftZ;
										leftNx = leftFrom[3];
										leftNy = leftFrom[4];
										if (textureSize != 0) {
											leftPersp = perspective != 0 && dz >> 17 != 0 && dz >> 17 != -1;
											if (leftPersp) {
												leftT = 0;
												leftDt = leftTo[2] >> 4;
												leftW = (leftZ >> 9) * dy >> 1;
												leftDw = dz >> 4;
											} else {
												leftDt = Integer.MAX_VALUE / dy;
											}
										}
										leftDx = (dx << 12) / dy;
										leftDz = (dz << 6) / dy;
										leftDnx = (leftTo[3] - leftNx << 6) / dy;
										leftDny = (leftTo[4] - leftNy << 6) / dy;
										if (shading == 2 || rgba.length != 0) {
											leftR = leftFrom[7];
											leftG = leftFrom[8];
											leftB = leftFrom[9];
											leftDr = (leftTo[7] - leftR << 6) / dy;
											leftDg = (leftTo[8] - leftG << 6) / dy;
											leftDb = (leftTo[9] - leftB << 6) / dy;
										}
										leftX = fromX << 6;
										if (dy > 64) {
											int sub = y - leftFrom[1];
											leftX += sub * leftDx >> 6;
											leftZ += sub * leftDz >> 6;
											if (sub < 128) {
												leftT += sub * leftDt >> 6;
												leftW += sub * leftDw >> 6;
											} else {
												leftT += (sub >> 6) * leftDt;
												leftW += (sub >> 6) * leftDw;
											}
											leftNx += sub * leftDnx >> 6;
											leftNy += sub * leftDny >> 6;
											if (shading == 2 || rgba.length != 0) {
												leftR += sub * leftDr >> 6;
												leftG += sub * leftDg >> 6;
												leftB += sub * leftDb >> 6;
											}
										}
									} else {
										leftX += leftDx;
										leftT += leftDt;
										leftW += leftDw;
										leftZ += leftDz;
										leftR += leftDr;
										leftG += leftDg;
										leftB += leftDb;
										leftNx += leftDnx;
										leftNy += leftDny;
									}

									// Draw the span between the edges
									if (leftX < rightX) {
										// First pixel right of the left edge and last pixel at the
										// right edge, in viewport columns; a start left of screen
										// column 0 is moved to that column.
										int xStart = 1 + (leftX >> 12);
										int xEnd = rightX >> 12;
										if (leftX < -viewport.x << 12)
											xStart = -viewport.x;
										// Span width in 1/64 pixel, at least one pixel, used to
										// derive the per-pixel increments.
										int spanWidth = rightX - leftX >> 6;
										if (spanWidth < 64)
											spanWidth = 64;
										int z = leftZ;
										int dz = (rightZ - leftZ << 6) / spanWidth;
										int nx = leftNx;
										int ny = leftNy;
										int dnx = (rightNx - leftNx << 6) / spanWidth;
										int dny = (rightNy - leftNy << 6) / spanWidth;
										int db = 0;
										int dg = 0;
										int dr = 0;
										int b = 0;
										int g = 0;
										int r = 0;
										int rightV = 0;
										int rightU = 0;
										int leftV = 0;
										int leftU = 0;
										int dt = 0;
										int t = 0;
										// First the edge texture parameters, later denominator of perspective
										int w = leftT >> 10;
										int dw = rightT >> 10;
										boolean persp = perspective != 0;
										if (textureSize != 0) {
											// w and dw first become the left and right edge
											// fractions (0x8000 means the whole edge),
											// perspective-corrected where that edge used it, and
											// give the texture coordinates at the span ends.
											if (leftPersp && leftW >> 16 != 0)
												w = (leftT >> 1) / (leftW >> 16);
											if (rightPersp && rightW >> 16 != 0)
												dw = (rightT >> 1) / (rightW >> 16);
											if (w > 0x8000)
												w = 0x8000;
											if (dw > 0x8000)
												dw = 0x8000;
											leftU = leftFrom[5] + (w * (leftTo[5] - leftFrom[5]) >> 15);
											leftV = leftFrom[6] + (w * (leftTo[6] - leftFrom[6]) >> 15);
											rightU = rightFrom[5] + (dw * (rightTo[5] - rightFrom[5]) >> 15);
											rightV = rightFrom[6] + (dw * (rightTo[6] - rightFrom[6]) >> 15);
											// Across the span, the same t / w scheme is reused
											// when the depth change is large enough, now running
											// from the left end to the right end.
											persp &= rightZ - leftZ >> 17 != 0 && rightZ - leftZ >> 17 != -1;
											if (persp) {
												t = 0;
												dt = rightZ >> 4;
												w = (leftZ >> 9) * spanWidth >> 1;
												dw = rightZ - leftZ >> 4;
											} else {
												dt = Integer.MAX_VALUE / spanWidth;
											}
										}
										if (shading == 2 || rgba.length != 0) {
											r = leftR;
											g = leftG;
											b = leftB;
											dr = (rightR - r << 6) / spanWidth;
											dg = (rightG - g << 6) / spanWidth;
											db = (rightB - b << 6) / spanWidth;
										}
										if (spanWidth > 64) {
											// Steps the values from the left edge position to the
											// first drawn pixel; large steps move the texture
											// terms a pixel at a time to avoid overflow.
											int sub = (xStart << 6) - (leftX >> 6);
											z += sub * dz >> 6;
											nx += sub * dnx >> 6;
											ny += sub * dny >> 6;
											if (sub < 128) {
												t += sub * dt >> 6;
												w += sub * dw >> 6;
											} else {
												t += (sub >> 6) * dt;
												w += (sub >> 6) * dw;
											}
											if (shading == 2 || rgba.length != 0) {
												r += sub * dr >> 6;
												g += sub * dg >> 6;
												b += sub * db >> 6;
											}
										}

										// Clip to viewport
										if (xEnd >= viewport.width)
											xEnd = viewport.width - 1;
										// Converts to buffer columns and keeps the end inside the
										// buffer width.
										int screenStart = xStart + viewport.x;
										int screenEnd = xEnd + viewport.x;
										if (screenEnd >= width)
											screenEnd = width - 1;

										// Picking
										if ((y >> 6) + viewport.y == pickY && screenStart <= pickX && pickX <= screenEnd) {
											int pickDistance = pickX - screenStart;
											float depth = (float) ((z + dz * pickDistance) * Math.pow(2.0, (mask >> 23) - 127 - 23));
											if (depth > pickDepth) {
												pickDepth = depth;
												pickedNode = n2;
												// hitInfo 0-2 hold the eye-space position, the pick
												// offset from the viewport centre over the projection
												// factor depth, 3-5 the interpolated normal with z
												// rebuilt from unit length, and 6-7 texture
												// coordinates where 32767 means 1.
												hitInfo[0] = (pickX - viewport.x - viewport.width / 2) / depth;
												hitInfo[1] = -(pickY - viewport.y - viewport.height / 2) / depth;
												hitInfo[2] = -focalLength / depth;
												hitInfo[3] = (leftNx + pickDistance * dnx) / 32768.0F;
												hitInfo[4] = (leftNy + pickDistance * dny) / 32768.0F;
												hitInfo[5] = (float) Math.sqrt(1.0 - (hitInfo[3] * hitInfo[3] + hitInfo[4] * hitInfo[4]));
												// Fraction across the span in 16 bits, replaced by
												// the perspective quotient when that is active.
												int spanFraction = pickDistance << 16;
												if (screenEnd - screenStart != 0)
													spanFraction /= screenEnd - screenStart;
												if (textureSize != 0 && persp && w + pickDistance * dw >> 16 != 0)
													spanFraction = (t + pickDistance * dt) / (w + pickDistance * dw >> 16);
												int unmodedS = leftU + (spanFraction * (rightU - leftU) >> 16);
												int unmodedT = leftV + (spanFraction * (rightV - leftV) >> 16);
												hitInfo[6] = unmodedS / 32767.0F;
												hitInfo[7] = unmodedT / 32767.0F;
											}
										}

										int pixel = screenStart + ((y >> 6) + viewport.y) * width;
										int last = screenEnd + ((y >> 6) + viewport.y) * width;
										for (; pixel <= last; pixel++) {

											// Convert depth to comparable value
											int zi = z;
											// Shifts the mantissa left until its top bit reaches
											// bit 23, lowering the exponent once per shift, then
											// packs exponent and mantissa so values compare like
											// depths across faces. A zero depth stays 0 and never
											// beats an entry of 0 or more.
											int exp = mask;
											if (zi != 0) {
												while (zi >> 23 == 0) {
													zi <<= 1;
													exp -= 0x00800000;
												}
												zi = zi >> 1 | exp;
											}

											// Only nearer pixels are shaded.
											if (zi > zbuf[pixel]) {
												if (!white) {
													if (textureSize != 0) {
														// texx is the fraction across the span, with 0x8000
														// at the right end, and the v axis is flipped. For
														// example, u = 0x4000 with width 64 gives column 32.
														int texx = t >> 10;
														if (persp && w >> 16 != 0)
															texx = (t >> 1) / (w >> 16);
														if (texx > 0x8000)
															texx = 0x8000;
														int tv = (0x8000 - (leftV + (texx * (rightV - leftV) >> 15))) * textureHeight >> 15;
														int tu = (leftU + (texx * (rightU - leftU) >> 15)) * textureWidth >> 15;
														// Tiling wraps with a modulo corrected for negative
														// values, so -1 on a width of 64 becomes 63;
														// otherwise coordinates are clamped to the edge
														// texels.
														if (tilingS) {
															if (tu < 0 || tu >= textureWidth) {
																tu %= textureWidth;
																if (tu < 0)
																	tu += textureWidth;
															}
														} else if (tu < 0) {
															tu = 0;
														} else if (tu >= textureWidth) {
															tu = textureWidth - 1;
														}
														if (tilingT) {
															if (tv < 0 || tv >= textureHeight) {
																tv %= textureHeight;
																if (tv < 0)
																	tv += textureHeight;
															}
														} else if (tv < 0) {
															tv = 0;
														} else if (tv >= textureHeight) {
															tv = textureHeight - 1;
														}
														int row = tv * textureWidth;
														if (byteColors != null) {
															// Texel color and alpha replace the material values
															// for this pixel and stay in those locals for later
															// pixels.
															materialColor = byteColors[tu + row] & 0xffffff;
														}
														if (byteTransparents != null) {
															transparent = byteTransparents[tu + row] & 0xff;
														}
													} else if (rgba.length != 0) {
														// Without a texture, the interpolated 8.8 channel
														// values are packed back into a color.
														materialColor = r << 8 & 0xff0000 | g & 0xff00 | b >> 8 & 0xff;
													}
												}

												// Fully transparent pixels (0) are left untouched,
												// including their depth.
												if (transparent > 0) {
													int color = materialColor;
													if (lightCount > 0) {
														switch (shading) {
														case 1:
															// Per face: the stored face light, multiplied by the
															// pixel color unless white already folded that color
															// into the light.
															color = white ? faceLight : multiplyColor(faceLight, materialColor);
															break;
														case 2:
															// Per vertex: the interpolated lit color.
															color = r << 8 & 0xff0000 | g & 0xff00 | b >> 8 & 0xff;
															if (!white)
																color = multiplyColor(materialColor, color);
															break;
														case 3:
															// Per pixel: full lighting with the interpolated
															// normal, including highlights above the threshold
															// q.
															l0[2] = materialColor;
															l0[3] = nx;
															l0[4] = ny;
															color = computeLighting(lightData, white);
															break;
														default:
															break;
														}
													}
													if (transfMap) {
														// Maps the normal's x and y, about ±0x8000, onto a
														// 256 x 256 grid centered on (127, 127); a normal
														// facing the eye gives 127 + 127 * 256. Out-of-range
														// indices fall back to 0.
														int envIndex = (nx >> 8) + (ny >> 8 << 8) + 127 + 0x7f00;
														if (envIndex < 0 || envIndex >= 65536)
															envIndex = 0;
														// Blends the environment texel over the lit color,
														// with weight shininess out of 256.
														color = blendColor(shininess, env1[envMap[envIndex]], color);
													}
													if (fogDistance < Integer.MAX_VALUE) {
														// Rescales z to the projection factor focalLength /
														// d, so fogi = 255 * d / range. For example, range
														// 100 and d = 50 give about 127, a half blend toward
														// fogColor; beyond the range the pixel takes the fog
														// color alone.
														int fogi = (int) (fogDistance / (z * Math.pow(2.0, (mask >> 23) - 127 - 23)));
														if (fogi > 255)
															color = fogColor;
														else
															color = blendColor(fogi, fogColor, color);
													}
													// Opaque pixels store their depth. Translucent ones
													// store 1, which marks the pixel for isMarked while
													// letting later surfaces with positive depth still
													// pass the test, and they blend over the existing
													// color.
													if (transparent == 255) {
														zbuf[pixel] = zi;
													} else {
														zbuf[pixel] = 1;
														color = blendColor(transparent, color, pix[pixel]);
													}
													pix[pixel] = color;
												}
											}
											z += dz;
											nx += dnx;
											ny += dny;
											r += dr;
											g += dg;
											b += db;
											t += dt;
											w += dw;
										}
									}
								}
							}
						}
					}
					counter++;
				}
			}

		} catch (Exception e) {
			System.out.println(n2.name);
			e.printStackTrace();
		}
	}

	/**
	 * Lights one normal from lightData: slot 0 gives the normal's x and y and the parameters, and
	 * slots 1 to count - 1 give the lights. Returns diffuse plus ambient plus highlight; it also
	 * writes the diffuse-plus-ambient part to l0[3] and the highlight sum to l0[4], overwriting
	 * the input normal.
	 */
	private final static int computeLighting(int[][] lightData, boolean white) {

		// The first light holds the normal, specular level, threshold and count of lights
		int[] l0 = lightData[0];
		int dx = l0[3], dy = l0[4], level = l0[5], threshold = l0[6], k = l0[7];
		// Squared length of the x and y components. Inputs where 1.0 is near 0x8000 give 0x4000
		// units, clamped to [0, 0x4000].
		int ff = dx * dx + dy * dy >>> 16;
		if (ff > 0x4000)
			ff = 0x4000;
		else if (ff < 0)
			ff = 0;
		// Rebuilds the normal's z as sqrt(1 - x^2 - y^2), doubled back to the 0x8000 scale; a
		// normal facing the eye, (0, 0), gives 0x8000.
		ff = sqrtTable[0x4000 - ff] << 1;
		int df4 = 0;
		int df2 = 0;

		// Visits the lights from the last one down to 1.
		while (--k > 0) {
			int[] light = lightData[k];
			// rf is -L·N in 0x8000 units; only positive values, from lights facing the surface,
			// contribute.
			int rf = -(light[0] * dx + light[1] * dy + light[2] * ff >> 14);
			if (rf > 0) {
				df2 = addColor(df2, scaleColor(light[3], rf >> 7));
				// Highlight term N·H in 0x4000 units: the light's half-vector scale times N·(V -
				// L), where ff, the normal's z, serves as N·V for V = (0, 0, 1).
				int ff2 = light[5] * (rf + ff) >> 15;
				if (ff2 > threshold) {

					// Raise highlight to the power given by the level
					switch (level) {
						// Cases fall through and square once per case from the level up to 6, in
						// 0x4000 units. Level 3 squares four times (power 16); level 7 or higher
						// squares none.
						case 0:
							ff2 = ff2 * ff2 >>> 14;
						case 1:
							ff2 = ff2 * ff2 >>> 14;
						case 2:
							ff2 = ff2 * ff2 >>> 14;
						case 3:
							ff2 = ff2 * ff2 >>> 14;
						case 4:
							ff2 = ff2 * ff2 >>> 14;
						case 5:
							ff2 = ff2 * ff2 >>> 14;
						case 6:
							ff2 = ff2 * ff2 >>> 14;
							break;
						default:
							break;
					}
					// Clamped below 1.0, then shifted to the 0-256 factor that scaleColor expects.
					if (ff2 > 0x3fff)
						ff2 = 0x3fff;
					df4 = addColor(df4, scaleColor(light[4], ff2 >> 6));
				}
			}
		}

		// Diffuse sum plus ambient light, tinted by the material color unless white already did
		// that, plus the material's emissive color.
		int rf = addColor(df2, l0[1]);
		if (!white)
			rf = multiplyColor(l0[2], rf);
		int result = addColor(rf, l0[0]);

		l0[3] = result;
		l0[4] = df4;
		return addColor(result, df4);
	}

	/**
	 * Saturating addition of colors
	 */
	private final static int addColor(int color1, int color2) {
		// Saturating per-channel add. The low bits of red and green are cleared so each channel's
		// carry lands in a free bit (8, 16 or 24), and each carry c becomes c - (c >> 8), a full
		// 0xff mask for the channel below it. For example, blue 0xc0 + 0x80 = 0x140 sets bit 8,
		// giving 0x100 - 1 = 0xff.
		final int n = (color1 & 0x00fefeff) + (color2 & 0x00fefeff);
		final int lc = n & 0x01010100;
		return lc - (lc >> 8) | n;
	}

	private final static int averageColor(int color1,
			int color2) {
		return (color1 + (color2 & 0x00fefeff)) >> 1;
	}

	/**
	 * Scale color by a factor 0-256
	 */
	private final static int scaleColor(int color, int t) {
		// Red and blue are scaled together in one multiply and green separately, with 256 meaning
		// unchanged; for example, 0x808080 with 128 gives 0x404040.
		return (((color & 0x00ff00ff) * t) >>> 8) & 0x00ff00ff
				| (((color & 0x0000ff00) * t) >>> 8) & 0x0000ff00;
	}

	/**
	 * Multiply two colors component by component
	 */
	private final static int multiplyColor(int color1,
			int color2) {
		// Each channel pair is multiplied and divided by 256; for example, 0xff times 0x80 gives
		// 0x7f.
		return ((color1 & 0x00ff0000) >> 16) * ((color2 & 0x00ff0000) >> 8)
				& 0x00ff0000
				| ((color1 & 0x0000ff00) * (color2 & 0x0000ff00)) >>> 16
				& 0x0000ff00 | (((color1 & 0x000000ff) * (color2 & 0x000000ff)) >> 8);
	}

	/**
	 * Blend two colors
	 * 
	 * @param n weight of source color 0-255
	 * @param s source color
	 * @param d destination color
	 */
	protected final static int blendColor(int n, int s, int d) {
		// Computes d + n * (s - d) / 256 per channel, with red and blue in one lane and green in
		// another; n = 128, s = 0xffffff and d = 0 give 0x7f7f7f. Bits above the 24 color bits are
		// dropped.
		return (((n) * (((s) & 0xff00ff) - ((d) & 0xff00ff))) >>> 8) + d & 0xff00ff
				| (((n) * (((s) & 0x00ff00) - ((d) & 0x00ff00))) >>> 8) + d & 0x00ff00;
	}

	/**
	 * Clip a polygon against near, far and side planes
	 * @return number of vertices of clipped polygon
	 */
	private final static int clipPolygon(float focalLength, int wdt, int hgt, float nplane, 
			float fplane, float ll, float mm, float[][] positions, int[][] polydata, int total) {

		// Clips against six planes in turn, copying vertices between rows 0-19 and 20-39. The
		// input is in rows 20 onward; copyfrom and copylen bound the current source, and copyto
		// marks the next free row of the other half.
		int copyto = 0, copyfrom = 20, copylen = 20 + total;

		// Clip against each plane
		for (int g = 0; g < 6; g++) {

			// cV is a signed distance to plane g, positive inside: g 0 is the near plane, 1 the
			// far plane, and 2 to 5 the four side planes through the eye with slopes ll and mm. It
			// starts with the last vertex, which closes the loop.
			float k = 0;
			float[] src = positions[copylen - 1];
			switch (g) {
				case 0: k = -nplane; break;
				case 1: k = -fplane; break;
				case 2: k = src[0] * ll; break;
				case 3: k = -src[0] * ll; break;
				case 4: k = src[1] * mm; break;
				case 5: k = -src[1] * mm; break;
				default: break;
			}
			float cV = k - src[2];
			if (g == 1)
				cV = -cV;
			boolean cond0 = cV > 0;

			int comp = 0;
			int prev = copylen - 1;
			// comp counts a run of inside vertices still waiting to be copied. They are written
			// only when an edge crosses the plane, so a polygon wholly inside is never copied.
			for (int c = copyfrom; c < copylen; c++) {
				float c1 = cV;
				boolean c2 = cond0;
				float[] p0 = positions[prev];
				float[] pt = positions[c];
				switch (g) {
					case 0: cV = -nplane; break;
					case 1: cV = -fplane; break;
					case 2: cV = pt[0] * ll; break;
					case 3: cV = -pt[0] * ll; break;
					case 4: cV = pt[1] * mm; break;
					case 5: cV = -pt[1] * mm; break;
					default: break;
				}
				cV -= pt[2];
				if (g == 1)
					cV = -cV;
				cond0 = cV > 0;

				// Edges with both ends outside add nothing.
				if (c2 || cond0) {
					if (c2 && cond0)
						comp++;
					else {

						// Copy pending inside vertices
						if (comp > 0) {
							for (int i4 = c - comp; i4 < c; i4++) {
								System.arraycopy(polydata[i4], 0, polydata[copyto], 0, 10);
								float[] d = positions[copyto];
								float[] s = positions[i4];
								d[0] = s[0];
								d[1] = s[1];
								d[2] = s[2];
								++copyto;
							}
							comp = 0;
						}

						// Insert intersection of edge with plane
						double rel = c1 - cV;
						if (rel != 0)
							rel = c1 / rel;

						float[] dst = positions[copyto];
						for (int i4 = 0; i4 < 3; i4++) {
							dst[i4] = (float) (p0[i4] + rel * (pt[i4] - p0[i4]));
						}
						// The new vertex is projected as in renderNode, and its other attributes
						// are interpolated linearly with a 15-bit fraction.
						float iz = -focalLength / dst[2];
						polydata[copyto][2] = Float.floatToIntBits(iz);
						float iz2 = iz * 64;
						polydata[copyto][0] = (int) (dst[0] * iz2) + (wdt << 5) - 32;
						polydata[copyto][1] = -(int) (dst[1] * iz2) + (hgt << 5) - 32;

						// Interpolate remaining vertex data
						int frac = (int) (rel * 0x7fff);
						for (int i2 = 3; i2 < 10; i2++) {
							polydata[copyto][i2] = polydata[prev][i2] + (frac * (polydata[c][i2] - polydata[prev][i2]) >> 15);
						}
						++copyto;
						if (cond0)
							++comp;
					}
				}
				prev = c;
			}

			// Swap the halves if something was clipped
			if (comp < total) {
				// If any vertex was outside, the trailing inside run is flushed and the halves
				// swap roles; total then counts the output, and it is 0 when every vertex was
				// outside.
				if (comp > 0) {
					for (int c = copylen - comp; c < copylen; c++) {
						System.arraycopy(polydata[c], 0, polydata[copyto], 0, 10);
						float[] d = positions[copyto];
						float[] s = positions[c];
						d[0] = s[0];
						d[1] = s[1];
						d[2] = s[2];
						++copyto;
					}
				}
				copylen = copyto;
				copyto = copyfrom;
				copyfrom = (copyfrom == 0) ? 20 : 0;
				total = copylen - copyfrom;
			}

			// If no vertex available, nothing to draw
			if (total == 0)
				return 0;
		}

		// Copy vertexes to begin of array for result (if necessary)
		if (copylen > 20) {
			// renderNode reads the result from row 0, so output left in the upper half is moved
			// down.
			for (int i = 0; i < total; i++) {
				System.arraycopy(polydata[i + 20], 0, polydata[i], 0, 10);
				System.arraycopy(positions[i + 20], 0, positions[i], 0, 4);
			}
		}

		return total;
	}

	/**
	 * Calculate normals for each face
	 */
	private final static float[] computeNormals(float[] coords,
			int[] pointIndexes, boolean ccw, float[] normalFlat) {

		// Count number of faces in this indexed face set
		int faces = 0;
		// Counts negative entries as face ends, plus one for a final face whose last index is
		// above 0.
		for (int i = 0; i < pointIndexes.length; i++)
			if (pointIndexes[i] < 0)
				faces++;
		if (pointIndexes[pointIndexes.length - 1] > 0)
			faces++;

		// The cached array is reused when it is large enough; otherwise a new one is made.
		if (normalFlat == null || normalFlat.length < 3 * faces)
			normalFlat = new float[3 * faces];

		int k = 0;
		for (int j0 = 0; j0 < pointIndexes.length; j0++) {
			int j1 = j0;
			// Uses the first three vertices of each face: the normal is (v2 - v0) x (v1 - v0),
			// negated when ccw is false. Faces with fewer than three indices leave their
			// slot as it is but still advance k.
			int co = 3 * pointIndexes[j0];
			int l0 = 3 * pointIndexes[j0 + 1];
			int l1 = 3 * pointIndexes[j0 + 2];
			for (; pointIndexes[j0] >= 0; j0++)
				;
			if (j0 - j1 >= 3) {
				float ax = coords[l1 + 0] - coords[co + 0], bx = coords[l0 + 0] - coords[co + 0];
				float ay = coords[l1 + 1] - coords[co + 1], by = coords[l0 + 1] - coords[co + 1];
				float az = coords[l1 + 2] - coords[co + 2], bz = coords[l0 + 2] - coords[co + 2];

				// Cross product of vectors A and B
				normalFlat[k + 0] = az * by - ay * bz;
				normalFlat[k + 1] = ax * bz - az * bx;
				normalFlat[k + 2] = ay * bx - ax * by;
				if (!ccw) {
					normalFlat[k + 0] = -normalFlat[k + 0];
					normalFlat[k + 1] = -normalFlat[k + 1];
					normalFlat[k + 2] = -normalFlat[k + 2];
				}
			}
			// One slot per face, in the same order that renderNode counts faces.
			k += 3;
		}

		// Return it normalized, can be used in calculations
		return normalize(normalFlat);
	}

	/**
	 * Calculate vertex normals by adding normals of faces meeting at a vertex
	 * within the crease angle
	 * @return index of normal per vertex index and the normals
	 */
	private final static Object[] smoothNormals(int vertexCount, int[] indexB,
			float[] normalFlat, float creaseAngle) {

		// Faces and index positions using each vertex
		@SuppressWarnings("unchecked") Vector[] vectorA = new Vector[vertexCount], vectorQ = new Vector[vertexCount];
		// Maps every vertex to the faces that use it (vectorA) and to the index positions where it
		// appears (vectorQ), in matching order.
		int ptCount = 0;
		for (int j = 0; j < indexB.length; j++) {
			if (indexB[j] > -1) {
				if (vectorA[indexB[j]] == null)
					vectorA[indexB[j]] = new Vector();
				vectorA[indexB[j]].addElement(new Integer(ptCount));
				if (vectorQ[indexB[j]] == null)
					vectorQ[indexB[j]] = new Vector();
				vectorQ[indexB[j]].addElement(new Integer(j));
			}
			else
				++ptCount;
		}

		int count = 0;
		// At worst there is one normal per index position. ix gives each position its normal index
		// and holds -1 until assigned and at face separators.
		float[] p = new float[indexB.length * 3];
		int[] ix = new int[indexB.length];
		for (int i = 0; i < ix.length; i++)
			ix[i] = -1;

		// Build the normals and the index list for them
		int face = 0;
		// Each unassigned corner starts a group: its own face normal plus the normals of other
		// faces at the same vertex within creaseAngle. Their corners join the group unless already
		// assigned.
		for (int i = 0; i < indexB.length; i++) {
			if (indexB[i] == -1) {
				face++;
			} else if (ix[i] == -1) {
				Vector vi3 = vectorA[indexB[i]];
				if (vi3 != null) {
					float x = normalFlat[face * 3], y = normalFlat[face * 3 + 1], z = normalFlat[face * 3 + 2];
					ix[i] = count;
					float sx = x, sy = y, sz = z;
					for (int q3 = 0; q3 < vi3.size(); q3++) {
						int i3 = 3 * ((Integer) vi3.elementAt(q3)).intValue();
						if (i3 != face * 3) {

							// Angle between the faces
							double cos = (x * normalFlat[i3] + y * normalFlat[i3 + 1] + z * normalFlat[i3 + 2])
									/ Math.sqrt(x * x + y * y + z * z);
							double angle;
							// A cosine above 1, from rounding, gets the angle 0, as the faces
							// are parallel. Cube faces meet at pi/2, so a crease angle of 0.5
							// keeps them apart while coplanar faces merge.
							if (cos > 1)
								angle = 0;
							else
								angle = Math.acos(cos);
							if (angle < creaseAngle) {
								sx += normalFlat[i3];
								sy += normalFlat[i3 + 1];
								sz += normalFlat[i3 + 2];
								int ih = (Integer) vectorQ[indexB[i]].elementAt(q3);
								if (ix[ih] == -1)
									ix[ih] = count;
							}
						}
					}
					p[3 * count] = sx;
					p[3 * count + 1] = sy;
					p[3 * count + 2] = sz;
					count++;
				}
			}
		}

		// Compact the normals into another array
		float[] normalVert = new float[count * 3];
		System.arraycopy(p, 0, normalVert, 0, count * 3);

		// Returns the per-position indices and the unit vertex normals.
		return new Object[] { ix, normalize(normalVert) };
	}

	private final static float[] normalize(float[] n) {
		// Normalizes each triple in place; a zero-length triple stays zero. The array length must
		// be a multiple of 3.
		for (int i = 0; i < n.length;) {
			float l = length(n[i], n[i + 1], n[i + 2]);
			if (l != 0)
				l = 1 / l;
			n[i++] *= l;
			n[i++] *= l;
			n[i++] *= l;
		}
		return n;
	}

	private final static float length(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
