/**
 * A named, type-tagged VRML field value.
 */
public class VRMLField implements Cloneable {
	/** The string name and constant type of this field. */
	public String name;
	/**
	 * The base type ((fieldType-1)%10)+1 decides which array kind value holds.
	 */
	public int fieldType;
	/**
	 * Only copied by the copy constructor here.
	 */
	public int accessType;
	/**
	 * Set by setValue (except when fieldType is 1) and by BaseNode.setField. Nothing here ever
	 * clears it.
	 */
	public boolean modified;
	/**
	 * The storage for this value.
	 * It is an array whose element type depends on the field type.
	 */
	private Object value;
	/**
	 * Assigned only by the copy constructor.
	 */
	public BaseNode owner;
	
	protected VRMLField(){ }
	
	/**
	 * Makes a deep clone of copyMe and attaches the clone to owner.
	 * Node values are copied node by node.
	 */
	public VRMLField(BaseNode owner, VRMLField copyMe){
		name = copyMe.name;
		fieldType = copyMe.fieldType;
		accessType = copyMe.accessType;
		this.owner = owner;
		// A null value stays null, whatever the type.
		if (copyMe.value == null) return;
		// base types: 0 boolean, 1 string, 2/6/9 int, 3 node, 4 int triples, 8 double, others float
		switch( ((copyMe.fieldType-1)%10)+1){
			case 0: value = ((boolean[])copyMe.value).clone(); break;
			case 1: value = ((String[])copyMe.value).clone(); break;
			case 2: value = ((int[])copyMe.value).clone(); break;
			case 3:
				BaseNode [] sourceNodes = (BaseNode[])copyMe.value;
				value = new BaseNode[sourceNodes.length];
				// create clone right here!
				for(int i=0; i<sourceNodes.length; i++){
					// Each non-null node is rebuilt by the BaseNode copy constructor, which copies
					// its own fields in turn, so the whole subtree is duplicated. Null entries
					// stay null.
					if( sourceNodes[i] != null ) ((BaseNode[])value)[i] = new BaseNode(sourceNodes[i].name, sourceNodes[i]);
				}
				break;
			case 4:
				int [][][] sourceImage = (int[][][])copyMe.value;
				value = new int[sourceImage.length][][];
				// every inner array is copied too; null entries stay null
				for(int i=0; i<sourceImage.length; i++){
					((int[][][])value)[i] = sourceImage[i].clone();
					for(int j=0; j<sourceImage[i].length; j++)
						if( sourceImage[i][j] != null ) ((int[][][])value)[i][j] = sourceImage[i][j].clone();
				}
				break;
			case 6: case 9: value = ((int[])copyMe.value).clone(); break;
			case 8:
				value = ((double[])copyMe.value).clone();
				break;
			// So here we're cloning float values
			default:
				// Reached for base types 5, 7, 10 and any other value, for example fieldType 15,
				// since (14%10)+1 = 5.
				value = ((float[])copyMe.value).clone();
				break;
		}
	}
	
	public Object getValue(){ return value; }
	/**
	 * Stores the caller's array reference itself, not a copy.
	 */
	public void setValue(Object value){ 
		// make strings and nodes into arrays, but leave arrays alone.
		if( value instanceof String ){
			// A lone String or BaseNode is wrapped in a length-1 array so that getString, getNode
			// and BaseNode's array casts work.
			this.value = new String[]{(String)value};
		}else if ( value instanceof BaseNode ){
			this.value = new BaseNode[]{(BaseNode)value};
		}else
			this.value =  value;
		// fields of type 1 are not marked as modified
		if( fieldType != 1 ){
			modified = true;
		}
	}
	
	/**
	 * Each setter wraps its value in a length-1 array and goes through setValue, so the field is
	 * marked modified.
	 */
	public void setBoolean(boolean value){ setValue(new boolean[]{value}); }
	public void setInt(int value){ setValue(new int[]{value}); }
	public void setFloat(float value){ setValue(new float[]{value}); }
	public void setDouble(double value){ setValue(new double[]{value}); }
	
	// function gets on fields of length 1
	public boolean getBoolean(){ return ((boolean[])value)[0]; }
	/**
	 * Each getter reads element 0. It throws ClassCastException if value holds a different array
	 * kind, ArrayIndexOutOfBoundsException on an empty array, and NullPointerException on null.
	 */
	public int getInt(){ return ((int[])value)[0]; }
	public float getFloat(){ return ((float[])value)[0]; }
	public double getDouble(){ return ((double[])value)[0]; }
	public String getString(){ return ((String[])value)[0]; }
	public BaseNode getNode(){ return ((BaseNode[])value)[0]; }
}
