/*
 * Draws a VRML scene graph into an int pixel array once per call to renderFrame and handles user
 * interaction with it. Queued AWT events are first reduced to one current event. The scene is then
 * culled and drawn, either in one pass or in four passes that are accumulated and averaged. The
 * mouse either moves the bound viewpoint or drives anchors and touch sensors. Finally, every
 * modified or bound field is collected into pendingFields, forwarded along the scene's routes, and
 * reported to the observer as an "outEvents" vector.
 */
import java.awt.Event;
import java.awt.Rectangle;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

public class VRMLRender extends Render {
    /**
     * Null until the first frame. That frame reads the scene's URL string, or stores "" when there
     * is none, so the lookup runs only once.
     */
    private String worldUrl;

    /**
     * Node held by the current press. It is cleared on movement or release, and whenever
     * navigation starts.
     */
    private BaseNode activeNode;
    /**
     * Set by a press that starts navigation and cleared in the frame that processes the matching
     * mouse up.
     */
    private boolean navigating;
    /**
     * Button state taken from the last press or release that was processed. Drag and move frames
     * leave it unchanged.
     */
    private boolean mouseDown;

    /**
     * Target of each anti-aliasing pass. It is allocated with the length of the pixel array on the
     * first anti-aliased frame, and again when that length changes.
     */
    private int[] renderBuffer;
    /**
     * Per-pixel sum of the pass colours in the low 24 bits, plus a count of covering passes in
     * bits 31 to 28.
     */
    protected int[] accumBuffer;

    private float[] savedMatrix;
    private float[] workMatrix;

    /**
     * Copy of the previous frame's current event. It supplies the mouse deltas for navigation and
     * the movement test that updates sensors.
     */
    private Event previousEvent;
    /**
     * Seconds, set at the start of each frame. A time sensor reaching its stop time can clamp it
     * for the rest of the frame.
     */
    private double currentTime;
    /**
     * Always at least 1; navigation speed is divided by it.
     */
    private float scaleFactor;

    /**
     * Raw events waiting for the next renderFrame. shouldRedraw only inspects them; renderFrame
     * removes them.
     */
    private Vector eventQueue;
    /**
     * True while an anchor or touch sensor lies on the picked path. A press made in that state
     * does not start navigation.
     */
    private boolean anchorActive;
    private Observer observer;
    /**
     * Fields changed during this frame, each listed once. They are routed and then reported by
     * dispatchEvents, which empties the list.
     */
    private Vector pendingFields;
    /**
     * Starts true so that the first frame is drawn.
     */
    private boolean redrawNeeded = true;

    private VRMLParser parser;
    protected Event currentEvent;


    /**
     * The two placeholder events have id 0 and coordinates -1. This lets renderFrame read and
     * compare currentEvent and previousEvent before any real event arrives.
     */
    public VRMLRender(Observer observer, VRMLParser parser) {
        this.observer = observer;
        this.parser = parser;

        headLight = parser.createNode("__HL", "DirectionalLight");

        pendingFields = new Vector();
        savedMatrix = new float[12];
        workMatrix = new float[12];

        eventQueue = new Vector();
        previousEvent = new Event(null, 0, -1, -1, -1, -1, -1, null);
        currentEvent = new Event(null, 0, -1, -1, -1, -1, -1, null);
    }

    /**
     * Events are handled in arrival order by the next renderFrame.
     */
    public void addEvent(Event event) {
        eventQueue.addElement(event);
    }

    public boolean isAnchorActive() {
        return(anchorActive);
    }

    /**
     * Scans the queue without removing anything. A press, release or drag sets redrawNeeded, which
     * stays true until renderFrame recomputes it at the end of the frame.
     */
    public boolean shouldRedraw() {
        /*
         * Return true if a redraw is required. Sometimes a sensor can
         * alter the scene without any user input.
         */
        for(int i=0; i < eventQueue.size(); i++) {
            Event event = (Event)eventQueue.elementAt(i);
            if(event.id == Event.MOUSE_DOWN ||
                    event.id == Event.MOUSE_UP ||
                    event.id == Event.MOUSE_DRAG) {
                redrawNeeded = true;
            }
            else if(event.id >= 500 &&
                    event.id < 510) {
            }
        }
        return(redrawNeeded);
    }

    public void renderFrame(VRMLScene scene, int[] pixels, int stride,
                            Rectangle viewport, boolean antiAliased,
                            float scaleFactor) {

        // Values below 1 are raised to 1, so a factor of 0.5 behaves like 1.
        this.scaleFactor = scaleFactor < 1 ? 1 : scaleFactor;

        currentTime = System.currentTimeMillis() / 1000.0;
        // Drains the queue until the first press or release. That event becomes currentEvent and
        // later events stay queued, so a press and its release are handled on separate frames.
        // Other AWT mouse ids (500 to 509) only copy their position, id and modifiers into
        // currentEvent.
        while(!eventQueue.isEmpty()) {
            Event event = (Event)eventQueue.firstElement();
            if(event.id == Event.MOUSE_DOWN ||
                    event.id == Event.MOUSE_UP) {
                // only keep most recent mouse up / press
                currentEvent = event;
                eventQueue.removeElementAt(0);
                // The break skips the removal below, because this event has already been removed.
                break;
            }
            else if(event.id >= 500 &&
                    event.id < 510) {
                // keep the position of most recent move
                currentEvent.x = event.x;
                currentEvent.y = event.y;
                currentEvent.id = event.id;
                currentEvent.modifiers = event.modifiers;
            }
            eventQueue.removeElementAt(0);
        }

        if(currentEvent.id == Event.MOUSE_DOWN) {
            mouseDown = true;
        }
        if(currentEvent.id == Event.MOUSE_UP) {
            mouseDown = false;
        }
        // Passes this frame's pointer position to the inherited pick coordinates before any
        // drawing happens.
        this.pickX = currentEvent.x;
        this.pickY = currentEvent.y;

        // Runs once. The URL is taken from the fourth field of the node held in the scene's first
        // field (the background). The image the parser loads from it becomes the environment map.
        if(worldUrl == null) {
            // find the baseurl to load
            worldUrl = scene.fields[0].getNode().fields[3].getString();
            if(worldUrl != null) {
                // load the image as the environment map
                buildEnvMap(parser.loadImage(worldUrl));
            }
            else
                worldUrl = "";
        }

        // Opaque shapes are drawn during culling. Afterwards, the translucent shapes that culling
        // placed in vectorCache are drawn in list order.
        if(!antiAliased) {
            renderMode = 0;
            setup(scene, viewport, pixels, stride);
            cullNode(scene);
            for(int i=0; i< vectorCache.size(); i++) {
                renderNode((BaseNode)vectorCache.elementAt(i));
            }
        }
        else {
            // Both buffers are created lazily, with the same length as the pixel array.
            if(renderBuffer == null || renderBuffer.length != pixels.length) {
                // Create a render buffer that is the same size as
                // the pixel buffer.
                renderBuffer = new int[pixels.length];
                accumBuffer = new int[pixels.length];
            }
            // Clears the first scanline, then copies it over every row; row 0 copies onto itself.
            // With a stride of 640 and 307200 pixels, that is 480 copies.
            for(int j=0; j < stride; j++)
                accumBuffer[j] = 0;

            // copy first scanline into remaining ones
            for(int j=0; j < pixels.length / stride; j++) {
                System.arraycopy(accumBuffer, 0,
                        accumBuffer, j*stride, stride);
            }

            // Runs passes 1 to 4. Each pass starts from a fresh copy of the incoming pixels, so
            // one pass never draws over another.
            for(renderMode=1; renderMode < 5; renderMode++) {
                System.arraycopy(pixels, 0,
                        renderBuffer, 0, pixels.length);
                setup(scene, viewport, renderBuffer, stride);
                cullNode(scene);
                for(int i=0; i< vectorCache.size(); i++) {
                    renderNode((BaseNode)vectorCache.elementAt(i));
                }
                // accumulate the pass colour and count the pass in
                // bits 31 to 28
                for(int j=0; j < pixels.length; j++) {
                    // Pixels whose depth entry is zero are skipped. They keep a count of 0, match
                    // no case in the final switch, and are left unchanged in pixels.
                    if((zBuffer[j]) != 0) {
                        // The mask clears the low two bits of every channel, which keeps each
                        // channel sum a multiple of the pass count. A channel may carry into the
                        // next one, but dividing the whole word later undoes that exactly. The
                        // added 0x10000000 increments the pass counter.
                        accumBuffer[j] += (renderBuffer[j] & 0xfcfcfc)
                                | 0x10000000;
                    }
                }
                if(renderMode == 4) {
                    // final pass: average the accumulated colour by the
                    // count in bits 31 to 28
                    for(int j=0; j < pixels.length; j++) {
                        int color = accumBuffer[j];
                        // One covering pass is blended into pixels with weight 64, two with weight
                        // 128 and three with weight 192. Four covering passes replace the pixel
                        // with the average.
                        switch(color >>> 28) {
                            case 1:
                                pixels[j] = blendColor(64, color & 0xffffff, pixels[j]);
                                break;
                            case 2:
                                // Halves the word. Two passes with a blue value of 200 sum to 400,
                                // which becomes 200; the count bits drop out under the 24-bit
                                // mask.
                                color = (color >> 1) & 0xffffff;
                                pixels[j] = blendColor(128,
                                        (color | (color & 0xf0000000)) & 0xffffff, pixels[j]);
                                break;
                            case 3:
                                // Divides by three using a multiply by 85 followed by a shift of
                                // 8. Red and blue are handled together and green separately, so
                                // their products cannot overlap. For example, a blue sum of 360
                                // gives 360*85 = 30600, and 30600 >> 8 = 119.
                                color = (color & 0x3fc03fc) * 85 & 0xff00ff00 |
                                        (color & 0x3fc00) * 85 & 0xff0000;
                                pixels[j] = blendColor(192,
                                        ((color >>> 8) | (color & 0xf0000000)) & 0xffffff, pixels[j]);
                                break;
                            case 4:
                                // Divides by four. The largest red sum, 4*252, still sits below
                                // bit 26, so it never touches the count bits.
                                color = (color >> 2) & 0xffffff;
                                pixels[j] = (color | (color & 0xf0000000)) & 0xffffff;
                        }
                    }
                }
            }
        }

        // While navigating, picking and activation are cleared. The viewpoint follows the mouse
        // until the release frame.
        if(navigating) {
            pickedNode = null;
            activeNode = null;
            updateNavigation();
            if(currentEvent.id == Event.MOUSE_UP) {
                navigating = false;
            }
        }
        else if(currentEvent.id == Event.MOUSE_DOWN) {
            // Modifiers are compared exactly. CTRL alone, ALT alone, or both together start
            // navigation; any other combination goes on to picking.
            if(currentEvent.modifiers == Event.CTRL_MASK ||
                    currentEvent.modifiers == Event.ALT_MASK ||
                    currentEvent.modifiers == (Event.CTRL_MASK + Event.ALT_MASK)) {
                // a modifier key starts navigation
                navigating  = true;
                pickedNode = null;
                activeNode = null;
                updateSensors(scene);
            }
            else {
                // pickedNode is inherited state, read here as it stands after this frame's
                // drawing.
                if(pickedNode != null) {
                    activeNode = pickedNode;
                }
                if(activeNode != null) {
                    updateSensors(scene);
                }
                // don't navigate while an anchor or sensor is active
                if(!anchorActive) {
                    if(pickedNode != null) {
                        // a picked node only starts navigation when
                        // the width of its texture image is zero
                        BaseNode appNode = pickedNode.fields[0].getNode();
                        int textureWidth = ((int[][][])appNode.fields[1].getNode().
                                fields[0].getValue())[0][0][0];
                        if(textureWidth*textureWidth == 0)
                            navigating = true;
                    }
                    else
                        navigating = true;
                }
            }
        }
        else if(currentEvent.x != previousEvent.x ||
                currentEvent.y != previousEvent.y ||
                currentEvent.id == Event.MOUSE_UP) {
            if(activeNode != null && activeNode != pickedNode) {
                pickedNode = null;
            }
            activeNode = null;
            updateSensors(scene);
        }

        // Only navigation keeps redraws going on its own. dispatchEvents may set the flag again if
        // a route fires.
        if(navigating)
            redrawNeeded = true;
        else
            redrawNeeded = false;

        dispatchEvents();

        // Fields are copied rather than the reference, because later move events write into
        // whichever object currentEvent is.
        previousEvent.id = currentEvent.id;
        previousEvent.modifiers = currentEvent.modifiers;
        previousEvent.x = currentEvent.x;
        previousEvent.y = currentEvent.y;
    }

    private void updateNavigation() {
        // alt is true only for ALT alone and ctrl only for CTRL alone. Holding both sets
        // neither, so the plain drag mode applies.
        boolean alt = currentEvent.modifiers == Event.ALT_MASK;
        boolean ctrl = currentEvent.modifiers == Event.CTRL_MASK;
        if(alt && ctrl) {
            alt = ctrl = false;
        }

        // Pixel movement since the previous frame. A frame without movement changes nothing.
        float dx = currentEvent.x - previousEvent.x ;
        float dy = currentEvent.y - previousEvent.y ;

        // Slots 2 and 3 hold the NavigationInfo and Viewpoint that bindNodes stores when they
        // become bound.
        BaseNode navInfo = scene.fields[2].getNode();
        BaseNode vp = scene.fields[3].getNode();

        if(dx != 0 || dy != 0) {
            // Movement per pixel. For example, a speed of 1 with a scale factor of 2 gives 0.5.
            float speed = navInfo.fields[3].getFloat()/scaleFactor;
            String type = navInfo.fields[4].getString();
            if(type.equals("EXAMINE")) {
                // The length of this vector is the orbit distance. The pivot is that distance
                // along the negative third column of the viewpoint matrix, measured from its
                // translation in elements 3, 7 and 11.
                float[] position = (float[])vp.fields[4].getValue();
                float orbitDistance = (float)Math.sqrt(position[0]*position[0] + position[1]*position[1] +
                        position[2]*position[2]);

                if(ctrl) {
                    vp.translate(0,0,-dy*speed);
                }
                else if(alt) {
                    vp.translate(dx*speed*0.2f,-dy*speed*0.2f,0);
                }
                else {
                    // r is the inverse drag length. The rotation axis (dy, dx, 0) is normalised by
                    // it, and the angle is 0.004 times the drag length. A drag of dx=3, dy=4 gives
                    // r=0.2, axis (0.8, 0.6, 0) and angle 0.02.
                    float r = (float)(1/Math.sqrt(dx*dx + dy*dy));
                    if(r != 0 && (dx != 0 || dy != 0)) {
                        vp.rotateAbout(vp.localMatrix[3] - orbitDistance*vp.localMatrix[2],
                                vp.localMatrix[7] - orbitDistance*vp.localMatrix[6],
                                vp.localMatrix[11] - orbitDistance*vp.localMatrix[10],
                                dy*r, dx*r, 0, (float)(0.004/r));
                    }
                }
            }
            else if(!type.equals("NONE")) {
                if(ctrl) {
                    float r = (float)(1/Math.sqrt(dx*dx + dy*dy));
                    if(r != 0 && (dx != 0 || dy != 0)) {
                        // Turns in place by 0.01 per pixel of drag, around the normalised drag
                        // axis.
                        vp.rotate(dy*r, dx*r, 0, (float)(0.01/r));
                    }
                }
                else if(alt) {
                    vp.translate(dx*speed*0.2f,-dy*speed*0.2f,0);
                }
                else {
                    // A plain drag turns about the y axis by dx and moves along z by dy.
                    vp.rotate(0, 1, 0, (float)(dx*speed*0.1));
                    vp.translate(0,0,-dy*speed);
                }
            }
        }
    }

    /**
     * Recursive walk over "level" for LOD nodes and "children" for other nodes; nodes with neither
     * return false. It returns true for the picked node itself. A group passes true upward only
     * when a child path is true and no anchor or touch sensor at this level claimed it, so only
     * the nearest sensors above the picked geometry react.
     */
    private boolean updateSensors(BaseNode node) {
        // walk the scene graph and update the sensors above the picked node
        if(node.equals(pickedNode)) {
            // we only need to set the sensor if it was picked
            return true;
        }
        BaseNode[] children = null;

        if(node.type.equals("LOD")) {
            children = (BaseNode[])node.getField("level").getValue();
        }
        else
            children = node.getField("children") == null ? null :
                    (BaseNode[])node.getField("children").getValue();
        if(children != null) {
            boolean parentActive = false;
            boolean wasUpdated = false;

            for(int i=0; i < children.length; i++) {
                if(updateSensors(children[i])) {
                    parentActive = true;
                }
            }

            // An anchor on the active path raises its own field 6 and the render-wide flag, and
            // reports its description. On the press that takes hold of a node, it also asks the
            // observer to load its URL.
            if(node.type.equals("Anchor")) {
                if(parentActive) {
                    node.fields[6].setBoolean(parentActive);
                    wasUpdated = true;
                    anchorActive = true;
                    String desc = node.fields[1].getString();
                    if(desc != null) {
                        // string event to notify observer anchor active
                        Vector v = new Vector();
                        v.addElement("showStatus");
                        v.addElement(desc);
                        observer.update(null, v);
                    }
                    if(activeNode != null && mouseDown) {
                    	// doing anchor we need to issue an event
                        Vector v = new Vector();
                        v.addElement("loadURL");
                        v.addElement(node.fields[3].getString());
                        String[] parameters =
                        	(String[])node.fields[2].getValue();
                        String targetName = "_self";
                        // The first parameter starting with "target" supplies the frame name, and
                        // substring(7) drops its seven-character prefix: "target=_blank" gives
                        // "_blank". Without such a parameter, "_self" is used.
                        for(int i=0; i < parameters.length; i++) {
                            if(parameters[i] != null && parameters[i].startsWith("target")) {
                            	// found first target so use it
                                targetName = parameters[i].substring(7);
                                break;
                            }
                        }
                        v.addElement(targetName);
                        observer.update(null, v);
                    }
                }
                else if(node.fields[6].getBoolean()) {
                    // the anchor was active before
                    anchorActive = false;
                }
            }

            // The inherited hit data holds the point in slots 0 to 2, the normal in 3 to 5 and the
            // texture coordinates in 6 and 7. The coordinates are scaled to fixed point, so 0.5
            // becomes 16384.
            float[] point = new float[3];
            System.arraycopy(hitInfo, 0, point, 0, 3);
            float[] normal = new float[3];
            System.arraycopy(hitInfo, 3, normal, 0, 3);
            int[] texCoords = {(int)(32768*hitInfo[6]), (int)(32768*hitInfo[7])};
            // A sensor fires only when the pointer is over its subtree and the button is down.
            boolean active = parentActive && mouseDown;
            for(int i=0; i < children.length; i++) {
                if(children[i].type.equals("TouchSensor")) {
                    wasUpdated = true;
                    boolean enabled = children[i].fields[0].getBoolean();
                    boolean wasActive = children[i].fields[4].getBoolean();
                    boolean isOver = children[i].fields[5].getBoolean();
                    // Field 4 is raised on a press if the sensor is enabled. On release after
                    // being raised, it is lowered, and field 6 gets the current time if the
                    // pointer is still over the subtree.
                    if(active) {
                        if(!wasActive && enabled) {
                            children[i].fields[4].setBoolean(active);
                        }
                    }
                    else if(wasActive) {
                        if(parentActive) {
                            children[i].fields[6].setDouble(currentTime);
                        }
                        children[i].fields[4].setBoolean(active);
                    }

                    // While the pointer is over the subtree, an enabled sensor receives the hit
                    // normal, point and texture coordinates, and field 5 is raised. Leaving lowers
                    // field 5 only if it was set before.
                    if(parentActive) {
                        anchorActive = true;
                        if(enabled) {
                            children[i].fields[1].setValue(normal);
                            children[i].fields[2].setValue(point);
                            children[i].fields[3].setValue(texCoords);
                            children[i].fields[5].setBoolean(parentActive);
                        }
                    }
                    else if(isOver) {
                        anchorActive = false;
                        children[i].fields[5].setBoolean(parentActive);
                    }
                }
            }
            // A sensor or anchor at this level consumes the activation, so enclosing groups do not
            // fire as well.
            return parentActive && !wasUpdated;
        }
        return false;
    }

    /**
     * Tests the node's bounding box for visibility by projecting each face and scanning its rows
     * against the viewport. A visible node then has its subtree traversed with its children's
     * lights pushed. Opaque shapes are drawn immediately and translucent shapes are deferred. Time
     * and visibility sensors are updated even when their node turns out to be invisible.
     */
    private void cullNode(BaseNode node) {
        BaseNode[] children = node.getField("children") == null ? null :
                (BaseNode[])node.getField("children").getValue();

        VRMLField bboxCenter = node.getField("bboxCenter");
        VRMLField bboxSize = node.getField("bboxSize");
        boolean visible = true;
        boolean sensor = false;
        if(node.type.equals("ProximitySensor"))
            sensor = true;

        if(node.type.equals("VisibilitySensor") || sensor) {
            bboxCenter = node.fields[0];
            bboxSize = node.fields[1];
            // Sensors use their own centre and size fields and start as invisible. A sensor whose
            // box has no volume therefore stays invisible, while an ordinary node with such a box
            // stays visible.
            visible = false;
        }

        if(bboxCenter != null && bboxSize != null) { // only search if we need to
            // Combines the view matrix with the node's global transform into the inherited matrix.
            System.arraycopy(viewMatrix, 0, matrix, 0, 12);
            BaseNode.multiplyMatrix(matrix, node.globalMatrix);

            float[] center = (float[])bboxCenter.getValue();
            float[] size = (float[])bboxSize.getValue();
            // Holds minimum and maximum pairs for x, y and z, in that order.
            float[] bounds= {center[0] - size[0]/2 , center[0] + size[0]/2,
                    center[1] - size[1]/2 , center[1] + size[1]/2,
                    center[2] - size[2]/2 , center[2] + size[2]/2};
            // Each corner number encodes x in bit 2, y in bit 1 and z in bit 0; corner 6 is (xmax,
            // ymax, zmin). Each group of four corners lists one face.
            int[] indices = {0,2,6,4, 5,7,3,1, 4,6,7,5, 1,3,2,0,
                    2,3,7,6, 1,0,4,5};

            if(size[0]*size[1]*size[2] > 0) { // don't cull if empty bbox
                visible = false;

                for(int j=0; j < 6; j++) {
                    int[] points = new int[8];
                    int bottom=1000000000, bottomIndex = 0, top = -1000000000;

                    int topIndex = 0;
                    for(int i=0; i < 4; i++) {
                        // transform and project a corner of the face
                        int point = indices[j*4+i];

                        float x=bounds[point >> 2];
                        float y=bounds[2 + ((point >> 1) & 1)];
                        float z=bounds[4 + (point  & 1)];
                        // Depth, scaled by 1024*1024 over the focal length. The screen position is
                        // -x/n + width/2 and y/n + height/2.
                        float n = (x*matrix[8] + y*matrix[9] +
                                z*matrix[10] + matrix[11]);
                        n = n * (1024*1024) / focalLength;
                        if(n == 0) // watch for division by zero
                            n = -0.01f;
                        points[i*2] = (int)(-(x*matrix[0] + y*matrix[1] +
                                z*matrix[2] + matrix[3])/n + viewport.width / 2);
                        points[i*2+1] = (int)((x*matrix[4] + y*matrix[5] +
                                z*matrix[6] + matrix[7])/n + viewport.height / 2);
                        if(points[i*2+1] < bottom) {
                            bottom = points[i*2+1];
                            bottomIndex = i;
                        }
                        if(points[i*2+1] > top) {
                            top = points[i*2+1];
                            topIndex = i;
                        }
                    }
                    // scan the projected face
                    if(bottom <= viewport.height) {
                        if(top >= viewport.height)
                            top = viewport.height-1;

                        // Edges are walked both ways from the lowest corner. The right side steps
                        // by +3 mod 4 (backwards) and the left side by +1, so from corner 0 they
                        // reach corners 3 and 1.
                        int rightIndex = bottomIndex,
                                leftIndex = bottomIndex;
                        float x1 = 0, xDelta1 = 0;
                        float x2 = 0, xDelta2 = 0;
                        spans:
                        for(int y=bottom; y < top; y++) {
                            // on the next span move the point on the right on
                            if(y == points[rightIndex*2+1]) {
                                int previousIndex;
                                do {
                                    previousIndex = rightIndex;
                                    if(previousIndex == topIndex)
                                        break spans;
                                    rightIndex = (rightIndex + 3) %4;
                                } while(points[rightIndex*2+1] == y ||
                                        points[rightIndex*2+1] <= 0);
                                x1 = points[previousIndex*2];
                                float delta = 1f/(points[rightIndex*2+1] -
                                        points[previousIndex*2+1]);
                                xDelta1 = (points[rightIndex*2] - x1)*delta;
                                if(points[previousIndex*2+1]<0) {
                                    x1 -= points[previousIndex*2+1] * delta *
                                            (points[rightIndex*2] - x1);
                                }
                            }
                            // on the next span move the point on the left on
                            if(y==points[leftIndex*2+1]) {
                                int previousIndex;
                                do {
                                    previousIndex = leftIndex;
                                    if(previousIndex == topIndex)
                                        break spans;
                                    leftIndex = (leftIndex + 1) %4;
                                } while(points[leftIndex*2+1] == y ||
                                        points[leftIndex*2+1] <= 0);
                                x2 = points[previousIndex*2];
                                float delta1 = 1f/(points[leftIndex*2+1] -
                                        points[previousIndex*2+1]);
                                xDelta2 = (points[leftIndex*2] - x2)*delta1;
                                if(points[previousIndex*2+1]<0) {
                                    x2 -= points[previousIndex*2+1] * delta1 *
                                            (points[leftIndex*2] - x2);
                                }
                            }
                            // clamp the span row to the top of the viewport
                            if(y < 0)
                                y = 0;
                            // the span overlaps the viewport, so the node is visible
                            if(x1 < viewport.width && x2 > 0) {
                                visible = true;
                                j = 6; // break out of outer loop;
                                break;
                            }
                            x1 += xDelta1;
                            x2 += xDelta2;
                        } // end y for loop
                    }
                } // end for each face
            }
        }

        // Ticks the time sensor with the internal name "_t" and no source field. This happens
        // before the visibility return.
        if(node.type.equals("TimeSensor")) {
            updateTimeSensor(node, "_t", null);
        }

        // Entering view while enabled raises field 5 and stamps field 3. Leaving view while raised
        // lowers field 5 and stamps field 4.
        if(node.type.equals("VisibilitySensor")) {
            boolean isActive = node.fields[5].getBoolean();
            if(visible) {
                if(!isActive) {
                    if(node.fields[2].getBoolean()) { // enabled
                        node.fields[5].setBoolean(true);
                        node.fields[3].setDouble(currentTime);
                    }
                }
            }
            else if(isActive) {
                node.fields[5].setBoolean(false);
                node.fields[4].setDouble(currentTime);
            }
        }

        // An invisible node skips its whole subtree, including the lights, shapes and sensors
        // below it.
        if(!visible)
            return;
        // Only the chosen child is traversed. An index outside the array, such as -1, draws
        // nothing.
        if(node.type.equals("Switch")) {
            BaseNode[] choices = (BaseNode[])node.fields[0].getValue();
            int choice = node.fields[1].getInt();
            if(choice >= 0 && choice < choices.length)
                cullNode(choices[choice]);
        }
        else if(node.type.equals("Inline")) {
            // children was read before addChildren ran, so the newly loaded nodes are reached from
            // the next frame on.
            if(0 == children.length) {
                // first time we are culled for Inline load it
                String url = node.fields[3].getString();
                node.addChildren(parser.loadNodes(url));
            }
        }
        else if(node.type.equals("LOD")) {
            System.arraycopy(viewMatrix, 0, matrix, 0, 12);
            BaseNode.multiplyMatrix(matrix, node.globalMatrix);

            BaseNode[] levels = (BaseNode[])node.fields[0].getValue();
            float[] center = (float[])node.fields[1].getValue();
            float[] ranges = (float[])node.fields[2].getValue();
            // matrix transform level center
            float x = center[0]*matrix[0] + center[1]*matrix[1] +
                    center[2]*matrix[2] + matrix[3];
            float y = center[0]*matrix[4] + center[1]*matrix[5] +
                    center[2]*matrix[6] + matrix[7];
            float z = center[0]*matrix[8] + center[1]*matrix[9] +
                    center[2]*matrix[10] + matrix[11];
            // Distance from the eye to the transformed LOD centre.
            float distance = (float)Math.sqrt(x*x + y*y + z*z);
            // choose a level from the level array and render it
            for(int i=0; i < ranges.length; i++) {
                if(distance < ranges[i]) {
                    renderNode(levels[i]);
                    break;
                }
                else if(i == ranges.length - 1) {
                    // pick last level
                    renderNode(levels[i+1]);
                }
            }
        }

        // Enabled lights among the children are pushed onto the inherited stack, which is capped
        // at 20. They light this subtree and are popped again at the end of the method.
        int lightsPushed = 0;
        if(children!=null) {
            for(int i=0; i<children.length; i++) {
                if((children[i].type.equals("DirectionalLight") ||
                        children[i].type.equals("PointLight")) &&
                        lightCount < 20) {
                    if(children[i].fields[4].getBoolean()) {//on
                        lights[lightCount++] = children[i];
                        lightsPushed++;
                    }
                }
            }

            for(int i=0; i<children.length; i++)
                cullNode(children[i]);
        }

        // The material is found through the shape's first field. A shape without a material is
        // drawn now. Transparency 0 means the shape is drawn now; a value between 0 and 1 defers
        // it; a value of 1 or more means it is not drawn at all.
        if(node.type.equals("Shape")) {
            BaseNode material = node.fields[0].getNode() == null ? null :
                node.fields[0].getNode().fields[0].getNode();
            if(material == null) {
                renderNode(node);
            }
            else {
                float trans = material.fields[5].getFloat();
                if(trans > 0) {
                    if(trans < 1)
                        vectorCache.addElement(node);
                }
                else { // draw the opaque triangles immediately
                    renderNode(node);
                }
            }
        }
        lightCount -= lightsPushed;
    }

    /**
     * Walks every node reachable through node-valued fields and queues each modified field. A
     * modified "bound" field makes its node the scene's current background, fog, navigation info
     * or viewpoint, in slots 0 to 3.
     */
    private void bindNodes(BaseNode node) {
        // traverse and add bindable nodes that have been bound
        for(int i=0; i < node.fields.length; i++) {
            if(node.fields[i].modified) {
                if(node.fields[i].name.equals("bound")) {
                    if(node.type.equals("Background")) {
                        scene.fields[0].setValue(node);
                    }
                    else if(node.type.equals("Fog")) {
                        scene.fields[1].setValue(node);
                    }
                    else if(node.type.equals("NavigationInfo")) {
                        scene.fields[2].setValue(node);
                    }
                    else if(node.type.equals("Viewpoint")) {
                        // A newly bound viewpoint starts from a 3x4 identity matrix with zero
                        // translation.
                        node.localMatrix = new float[12];
                        node.localMatrix[0] = node.localMatrix[5] =
                                node.localMatrix[10] = 1;
                        scene.fields[3].setValue(node);
                    }
                }
                queueField(node.fields[i]);
            }
            // The type codes 3, 13, 23 and so on mark node-valued fields; for example, 13 gives
            // (12 % 10) + 1 = 3. Null entries are skipped.
            if(((node.fields[i].fieldType-1) % 10 + 1) == 3) { // node field
                BaseNode[] n = (BaseNode[])node.fields[i].getValue();
                for(int j=0; j < n.length; j++) {
                    if(n[j] != null)
                        bindNodes(n[j]);
                }
            }
        }
    }

    private void dispatchEvents() {
        // Binding runs first, so every field changed this frame is already queued before routing
        // begins.
        bindNodes(scene);

        // The size is read again on each iteration, so fields queued during routing cascade within
        // the same call. Because queueField ignores fields already listed, each field is routed at
        // most once and route cycles end.
        for(int i=0; i < pendingFields.size(); i++) { // dispatch loop;
            VRMLField field = (VRMLField)pendingFields.elementAt(i);
            BaseNode node = field.owner;
            // Fields of unnamed nodes are still reported to the observer but are not routed.
            if(node.name.length() != 0) {// must have name to get events
                if(node.type.endsWith("Interpolator") &&
                        field.name.equals("fraction"))
                    interpolateField(field);

                // Routes map "node.field" to a vector of "node.field" targets; a target such as
                // "T.fraction" is split at the dot.
                Vector v = (Vector)scene.routes.get(node.name + "." + field.name);
                if(v != null) {
                    redrawNeeded = true;
                    for(int k=0; k < v.size(); k++) {
                        String fieldName = (String)v.elementAt(k);
                        if(fieldName != null) {
                            StringTokenizer st = new StringTokenizer(
                                    fieldName, ".");
                            BaseNode toNode = scene.findNode(st.nextToken());
                            VRMLField toField = toNode.getField(st.nextToken());
                            if(toField != null) {
                                // set the value of the other field
                                if(!toNode.type.equals("Script")) {
                                    // Script fields are only queued
                                    if(toNode.type.equals("TimeSensor")) {
                                        updateTimeSensor(toNode, toField.name, field);
                                    }
                                    else {
                                        if(toField.name.equals("addChildren") ||
                                                toField.name.startsWith("removeChildren")) {
                                            // addChildren / removeChildren are not set here
                                        }
                                        else
                                            toField.setValue(field.getValue());
                                    }
                                }
                                // The target is queued in every case, so the observer sees it and
                                // its own routes fire later in this loop.
                                queueField(toField);
                            }
                        }
                    }
                }
            }
        }

        // The observer receives a copy that begins with "outEvents". Clearing the list afterwards
        // ensures each frame reports only its own changes.
        Vector v = (Vector)pendingFields.clone();
        v.insertElementAt("outEvents", 0);
        observer.update(null, v);
        pendingFields.removeAllElements();
    }

    private void queueField(VRMLField field) {
        // need to keep track of which exposed field were changed
        for(int i=0; i < pendingFields.size(); i++) {
            // Only a field that is newly added has its modified flag cleared.
            if(field.equals((VRMLField)pendingFields.elementAt(i)))
                return;
        }
        pendingFields.addElement(field);
        field.modified = false;
    }

    /**
     * Uses field 1 as the keys and field 2 as the key values, and writes field 3. Each key owns
     * v.length / keys.length components. For example, keys [0, 0.5, 1] with 3-component values and
     * a fraction of 0.75 give i=2 and delta=0.5, which is the midpoint of values 1 and 2.
     */
    private void interpolateField(VRMLField field) {
        BaseNode parent = field.owner;
        float fraction = field.getFloat();
        float[] keys = (float[])parent.fields[1].getValue();
        float[] v = (float[])parent.fields[2].getValue();

        int i=0;
        // Finds the first key greater than the fraction. A fraction equal to a key lands just past
        // it with delta 0, which returns that key's value exactly.
        while(fraction >= keys[i]) {
            i++;
            if(i == keys.length)
                break;
        }
        float[] output = new float[v.length / keys.length];
        // Fractions below the first key or at or beyond the last key hold the end values.
        if(i == 0) {
            System.arraycopy(v,0,output,0,output.length);
        }
        else if(i == keys.length) {
            System.arraycopy(v,(i-1)*output.length,
                    output,0,output.length);
        }
        else {
            float delta = (fraction - keys[i-1])/(keys[i] - keys[i-1]);
            if(parent.type.startsWith("Orientation")) {
                slerp(delta, i, v, output);
            }
            else {
                for(int j=0; j < output.length; j++)
                    output[j] = (1-delta)*v[output.length*(i-1)+j] +
                            delta*v[output.length*i+j];
            }
        }
        // Colours are stored in fixed point, so 1.0 becomes 32768.
        if(parent.type.startsWith("Color")) {
            int[] ivalue = new int[output.length];
            for(int c=0; c < output.length; c++)
                ivalue[c] = (int)(32768*output[c]);
            parent.fields[3].setValue(ivalue);
        }
        else
            parent.fields[3].setValue(output);
        queueField(parent.fields[3]);
    }

    /**
     * Each axis-angle key becomes a four-component vector: the axis scaled by the sine of the
     * angle, plus the cosine of the angle. These are blended with weights sin((1-delta)θ)/sinθ and
     * sin(delta·θ)/sinθ. The angle comes back as acos of the fourth component, and the axis is
     * divided by the sine of that angle.
     */
    private void slerp(float delta, int i, float[] v, float[] output) {
        int v1 = (i-1)*4;
        double angle = Math.sin(v[v1+3]);
        double x1 = v[v1++]*angle;
        double y1 = v[v1++]*angle;
        double z1 = v[v1++]*angle;
        double w1 = Math.cos(v[v1++]);

        angle = Math.sin(v[v1+3]);
        double x2 = v[v1++]*angle;
        double y2 = v[v1++]*angle;
        double z2 = v[v1++]*angle;
        double w2 = Math.cos(v[v1]);

        // Clamped to [-1, 1] so that rounding cannot push acos outside its domain.
        double sa = Math.min(1,
                Math.max(-1, x1*x2 + y1*y2 + z1*z2 + w1*w2));
        double torad = Math.acos(sa);
        if(torad != 0 && torad != Math.PI) {
            // interpolate between the two rotations
            double sintorad = Math.sin(torad);
            double angle1 = Math.sin(torad*(1-delta))/sintorad;
            double angle2 = Math.sin(torad*delta)/sintorad;
            torad = Math.acos(Math.min(1, Math.max(-1, w1*angle1 + w2*angle2)));
            output[3] = (float)torad;
            torad = Math.sin(torad);
            if(torad != 0) {
                output[0] = (float)((x1*angle1 + x2*angle2)/torad);
                output[1] = (float)((y1*angle1 + y2*angle2)/torad);
                output[2] = (float)((z1*angle1 + z2*angle2)/torad);
            }
        }
        // When the two keys are equal or opposite, or the blended angle has zero sine, the earlier
        // key is copied unchanged.
        if(torad==0 || torad == Math.PI) {
            int v2 = (i-1)*4;
            output[0] = v[v2++];
            output[1] = v[v2++];
            output[2] = v[v2++];
            output[3] = v[v2];
        }
    }

    /**
     * Handles both routed inputs and the per-frame tick "_t". Field 7 marks the sensor as running,
     * 6 receives the fraction, 8 the time, 5 the cycle start and 9 the cycle count.
     */
    private void updateTimeSensor(BaseNode node, String name,
                                  VRMLField field) {
        double cycleInterval = node.fields[0].getDouble();
        boolean enable = node.fields[1].getBoolean();
        boolean loop = node.fields[2].getBoolean();
        double startTime = node.fields[3].getDouble();
        double stopTime = node.fields[4].getDouble();
        boolean active = node.fields[7].getBoolean();

        int i = node.indexOfField(name);
        // For example, a start of 10, a time of 17.5 and an interval of 5 give 1.5 cycles.
        double cycle = (currentTime - startTime)/cycleInterval;

        if(active) {
            // can't change cycle while timesensor is running
            if(name.equals("cycleInterval") || name.equals("startTime")) {
                return;
            }
            if(name.equals("stopTime")) {
                stopTime = field.getDouble();
                // A new stop time is accepted only if it is later than startTime. If it has
                // already passed, the name is switched to "_t", so this same call stops the
                // sensor.
                if(stopTime > startTime) {
                    node.fields[4].setValue(field.getValue());
                    // if active and stop is now earlier, then stop now
                    if(stopTime < currentTime) {
                        stopTime = currentTime;
                        name = "_t";
                    }
                }
            }
            if(name.equals("loop")) {
                node.fields[2].setValue(field .getValue());
                // Turning loop off while running sets the stop time to the end of the current
                // cycle: at 1.5 cycles from a start of 10 with interval 5, that is 10 + 2*5 = 20.
                if(!field.getBoolean()) { // set stop
                    node.fields[4].setDouble(startTime + Math.ceil(cycle)*cycleInterval);
                }
            }
        }
        else if(i >= 0 && i <= 4) { // not running, so set the field
            node.fields[i].setValue(field.getValue());
        }

        // enabled is written whether or not the sensor is running.
        if(name.equals("enabled")) {
            node.fields[i].setValue(field.getValue());
            if(!field.getBoolean() && active) {
                active = false;
                node.fields[7].setBoolean(false);
                queueField(node.fields[7]);
            }
        }
        if(name.equals("_t")) {
            int loopCount = node.fields[9].getInt();
            if(enable) {
                // A stop time at or before the start means the sensor runs indefinitely if it
                // loops, and otherwise runs exactly one cycle.
                if(stopTime <= startTime && loop)
                    stopTime = 1e99;
                else if(stopTime <= startTime)// single cycle
                    stopTime = startTime + cycleInterval;
                // The sensor starts when the current time lies in [start, stop).
                if(!active && currentTime >= startTime &&
                        currentTime < stopTime) {
                    node.fields[7].setBoolean(true);
                    queueField(node.fields[7]);
                    active = true;
                }
                float fraction = (float)(cycle - Math.floor(cycle));
                // An exact cycle boundary after the start reports 1 instead of 0; 2.0 cycles give
                // 1.
                if(fraction == 0 && currentTime > startTime)
                    fraction = 1;

                if(active) {
                    // currentTime is a member, so other sensors later in this frame see the
                    // clamped time as well.
                    if(currentTime >= stopTime) {
                        node.fields[7].setBoolean(false);
                        queueField(node.fields[7]);
                        // clamp the current time to the stop time
                        currentTime = stopTime;
                        fraction = 1;
                    }

                    node.fields[8].setDouble(currentTime);
                    queueField(node.fields[8]);
                    node.fields[6].setFloat(fraction);
                    queueField(node.fields[6]);
                    // Field 9 holds the number of cycles already reported, so field 5 is set to
                    // the start time of the current cycle once per cycle, the first one included.
                    // Field 9 then stores the whole number of cycles elapsed plus one.
                    if(loop && loopCount <= (int)cycle) {
                        node.fields[5].setDouble((int)cycle*cycleInterval + startTime);
                        queueField(node.fields[5]);
                    }
                    node.fields[9].setInt((int)cycle+1);// loopCount
                }
            }
        }
    }
}
