import java.util.Hashtable;

public class VRMLScene extends BaseNode {
  protected Hashtable routes = new Hashtable();

  // background, fog, navigation info and viewpoint put in the scene's first
  // four fields from outside the scene graph
  protected BaseNode boundNodes[];

  private static float identity[] = setIdentity(new float[12]);

  public VRMLScene(String name, BaseNode prototype) {
    super(name, prototype);
  } // ctor

  protected void resolveSceneNodes(BaseNode node) {
    if (node == null)
      return;
    VRMLField vrf = node.type.equals("LOD") ? node.getField("level") : node
        .getField("children");

    if (vrf != null) {
      BaseNode nodes[] = (BaseNode[]) vrf.getValue();
      for (int i = 0; i < nodes.length; i++)
        resolveSceneNodes(nodes[i]);
    }

    int index = -1;
    if (node.type.equals("Background"))
      index = 0;
    else if (node.type.equals("Fog"))
      index = 1;
    else if (node.type.equals("NavigationInfo"))
      index = 2;
    else if (node.type.equals("Viewpoint"))
      index = 3;

    // only the first node of each kind replaces the placeholder
    if (index >= 0 && fields[index].getNode().name.startsWith("__"))
      fields[index].setValue(node);

  } // resolveSceneNodes

  public void setBoundNodes(BaseNode nodes[]) {
    boundNodes = nodes;
  } // setBoundNodes

  // recomputes the global matrices of the scene graph below parent (null for
  // the root) and of the bound nodes, which have no parent in it
  public void update(float parent[]) {
    updateTransform(parent);
    if (boundNodes != null)
      for (int i = 0; i < boundNodes.length; i++)
        boundNodes[i].updateTransform(identity);
  } // update

} // class
