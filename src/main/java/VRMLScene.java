import java.util.Hashtable;

public class VRMLScene extends BaseNode {
  protected Hashtable routes = new Hashtable();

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

} // class
