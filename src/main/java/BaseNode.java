/**
 * Holds a single VRML node.
 */
public class BaseNode {
	// some default fields all nodes share
	public String name;
	public String type;
	/**
	 * Both matrices are 3x4 row-major affine transforms: entries 0-2, 4-6 and 8-10 hold the 3x3
	 * part, and entries 3, 7 and 11 hold the translation. The fourth row is taken to be 0 0 0 1
	 * and is never stored.
	 */
	protected float[] localMatrix;
	protected float[] globalMatrix;
	/**
	 * Order matters: updateTransform reads the Transform and Viewpoint values by array position,
	 * not by name.
	 */
	protected VRMLField [] fields;
	
	//some reusable memory to avoid having to reallocate matrices for each transform
	private static float [] scratchMatrix = new float [12];
	/**
	 * Because scratchMatrix above is static, every node shares it in updateTransform, rotate and
	 * rotateAbout. rotationScratch is used only inside axisAngleMatrix, which locks on the class.
	 */
	private static float [] rotationScratch = new float [12];
	
	/**
	 * Leaves type, fields and both matrices null, so they must be set before getField, findNode or
	 * updateTransform run.
	 */
	protected BaseNode( ){ this.name = ""; }

    /** 
 	 * make a new node with a new name from the supplied node type
 	 * the new node is created by deep copying all the fields in copyMe and then re-naming it to name.
	 */
	public BaseNode( String name, BaseNode copyMe){
		this.name = name;
		this.type = copyMe.type;
		// Only name and type carry over directly. Both matrices start at identity rather than
		// taking copyMe's values.
		localMatrix = new float[12];
		globalMatrix = new float[12]; 
		setIdentity(localMatrix);
		setIdentity(globalMatrix);
		
		// deep copy the fields from copyMe to this node.
		fields = new VRMLField[copyMe.fields.length];
		// Each VRMLField copy rebuilds node-valued fields with this constructor again, so the
		// whole subtree under copyMe is duplicated, not shared.
		for(int i=0; i<fields.length; i++){
			fields[i] = new VRMLField(this, copyMe.fields[i]);
		}
	}
	
	/** Adds a set of children to this node. */
	public void addChildren(BaseNode [] newChildren){
		// Requires a "children" field holding a non-null array. The old entries keep their
		// positions and the new ones follow: 2 existing plus 3 new gives 5, with the new ones at
		// indices 2 to 4. setValue then marks the field modified.
		BaseNode [] oldNodes = (BaseNode[])getField("children").getValue();
		BaseNode [] newNodes = new BaseNode[oldNodes.length+newChildren.length];
		System.arraycopy(oldNodes, 0, newNodes, 0, oldNodes.length);
		System.arraycopy(newChildren, 0, newNodes, oldNodes.length, newChildren.length);
		getField("children").setValue(newNodes);
	}

	/** Finds the index of the named field. */
	protected int indexOfField(String field){
		// A linear scan where the first match wins. field must be non-null because equals is
		// called on it.
		for(int i=0; i<fields.length; i++){
			if( field.equals(fields[i].name) )
				return i;
		}
		return -1;
	}

	/** Finds the named field. */
	public VRMLField getField(String field){
		int index = indexOfField(field);
		return (index < 0)? null : fields[index];
	}
	
	/** sets a field into this node, replaces any existing field with the same name and marks it as modified. */
	public void setField(VRMLField newField){
		// The loop does not stop at the first match, so every field with that name is replaced. If
		// none matches, nothing is added and newField is not marked modified.
		for(int i=0; i<fields.length; i++){
			if( newField.name.equals(fields[i].name) ){
				fields[i] = newField;
				fields[i].modified = true;
			}
		}		
	}
	
	/**
	 * Returns the first node in the render tree which has the supplied name
	 * returns null if no node has the given name
	 */
	public BaseNode findNode(String name1){
		BaseNode returnNode = null;
		// A preorder depth-first search: this node first, then each node-valued field in field
		// order, finishing each child's subtree before the next child. The first match is
		// returned.
		if( name != null && name.equals(name1) ){
			return this;
		}
		// for each field which is a node, walk that tree.
		for(int i=0; i<fields.length; i++){
			// Types 1-10 map to themselves and higher types wrap in blocks of ten: 13 gives
			// (12%10)+1 = 3, as does 23. Type 0 gives 0, since -1 % 10 is -1 in Java.
			int fieldBaseType = ((fields[i]).fieldType-1)%10 + 1;
			// base type 3 holds nodes
			if(  fieldBaseType == 3 ){
				BaseNode [] allChildren = (BaseNode[])(fields[i].getValue());
				for(int j=0; j<allChildren.length; j++){
					if( allChildren[j] == null ) continue;
					returnNode = allChildren[j].findNode(name1);
					if( returnNode != null ){
						return returnNode; 
					}
				}
			}
		}
		// none of the children match.
		return null;
	}

	/**
	 * Computes this node's global matrix and passes it down to the children.
	 * A null parent means this is a root transform; the children then get the local matrix.
	 * @param parent is the parent's matrix, copied into the global matrix before this node's transform is applied
	 */
	protected synchronized void updateTransform(float[] parent){
		// start from the parent's matrix
		if( parent != null ){
			System.arraycopy(parent, 0, globalMatrix, 0, 12);
		}else{
			// With a null parent, globalMatrix starts from identity and the local-matrix step
			// below is skipped.
			setIdentity(globalMatrix);
		}
		// nodes with multiple transforms
		if( type.equals("Transform") ){
			// 0 translation
			// 2 rotation
			// 3 scale
			// 4 scaleOrientation
			// 5 center
			
			float [] center = (float[])fields[5].getValue();
			// Each step fills scratchMatrix and right-multiplies it onto globalMatrix, so a step
			// listed earlier acts on the geometry later.
			setIdentity(scratchMatrix);
			translateMatrix(center[0], center[1], center[2], scratchMatrix);
			multiplyMatrix(globalMatrix, scratchMatrix);
			
			float [] translate = (float[])fields[0].getValue();
			setIdentity(scratchMatrix);
			translateMatrix(translate[0], translate[1], translate[2], scratchMatrix);
			multiplyMatrix(globalMatrix, scratchMatrix);
			
			float [] rotation = (float[])fields[2].getValue();
			// A pivot of 0,0,0 gives a pure rotation. axisAngleMatrix writes every entry of
			// scratchMatrix, so no setIdentity is needed first.
			axisAngleMatrix(scratchMatrix, 0, 0, 0, rotation[0], rotation[1], rotation[2], rotation[3]);
			multiplyMatrix(globalMatrix, scratchMatrix);
			
			float [] scaleOrientation = (float[])fields[4].getValue();
			axisAngleMatrix(scratchMatrix, 0, 0, 0, scaleOrientation[0], scaleOrientation[1], scaleOrientation[2], scaleOrientation[3]);
			multiplyMatrix(globalMatrix, scratchMatrix);
			
			float [] scale = (float[])fields[3].getValue();
			
			// Multiplies the 3x3 entries of column 0 by scale[0], column 1 by scale[1] and column 2 by
			// scale[2], which right-multiplies the scale. The translation entries 3, 7 and 11 are left
			// unchanged.
			globalMatrix[0] *= scale[0];
			globalMatrix[4] *= scale[0];
			globalMatrix[8] *= scale[0];
			
			globalMatrix[1] *= scale[1];
			globalMatrix[5] *= scale[1];
			globalMatrix[9] *= scale[1];
			
			globalMatrix[2] *= scale[2];
			globalMatrix[6] *= scale[2];
			globalMatrix[10] *= scale[2];
			
			// Negating the angle gives the inverse of the same axis rotation.
			axisAngleMatrix(scratchMatrix, 0, 0, 0, scaleOrientation[0], scaleOrientation[1], scaleOrientation[2], -scaleOrientation[3]);
			multiplyMatrix(globalMatrix, scratchMatrix);
			
			setIdentity(scratchMatrix);
			translateMatrix(-center[0], -center[1], -center[2], scratchMatrix);
			multiplyMatrix(globalMatrix, scratchMatrix);
	
			
		}else if(type.equals("Viewpoint")){
			float [] position = (float [])(fields[4].getValue());
			float [] orientation = (float [])(fields[3].getValue());
			axisAngleMatrix(scratchMatrix, position[0], position[1], position[2], orientation[0], orientation[1], orientation[2], -orientation[3]);
			premultiplyMatrix(scratchMatrix, globalMatrix);
			premultiplyMatrix(localMatrix, globalMatrix);
			// Returning here skips the local-matrix multiply and the child loop below.
			return;
		}
		
		if( parent != null ){			
			// The Transform branch also ends here, so localMatrix is right-multiplied after the
			// Transform steps.
			multiplyMatrix(globalMatrix, localMatrix);
		}
		
		// LOD nodes keep their children in the "level" field instead.
		VRMLField kids1 = (type.equals("LOD"))? getField("level") : getField("children");
		if( kids1 != null ){
			BaseNode [] kids = (BaseNode[])(kids1.getValue());		
			for(int j=0; j<kids.length; j++){
				// A root's globalMatrix was not built from a parent, so its children receive
				// localMatrix instead. Each child copies the matrix it receives into its own
				// globalMatrix.
				kids[j].updateTransform((parent == null)? localMatrix : globalMatrix);
			}
		}
	}
	
	protected void translate(float x, float y, float z){
		// Adding to entries 3, 7 and 11 equals left-multiplying by a translation, so the offset
		// applies in parent space after the existing local transform.
		translateMatrix(x, y, z, localMatrix);
	}
	
	protected static final void translateMatrix(float x, float y, float z, float[] mat){
		mat[3] += x;  mat[7] += y; mat[11] += z;
	}
	
	protected static final float [] setIdentity(float [] mat){
		// The 3x4 identity has ones at entries 0, 5 and 10.
		mat[0]=1; mat[1]=0; mat[2]=0; mat[3]=0; mat[4]=0; mat[5]=1; mat[6]=0; mat[7]=0; mat[8]=0; mat[9]=0; mat[10]=1; mat[11]=0;
		return mat;
	}
	/** Matrix multiplication: computes A * B and stores the result in A. */
	protected static final void multiplyMatrix(float[] A, float[] B){
		// Each row of A is saved before it is overwritten, because its outputs need the old
		// values. Rows are independent, so the product can be done in place, but B must be a
		// different array from A. For example, A translating by (1,0,0) times B translating by
		// (0,2,0) gives A[3]=1 and A[7]=2.
		float a0, a1, a2, a4, a5, a6, a8, a9, a10;		
		a0=A[0]; a1=A[1]; a2=A[2];
		A[0] = a0*B[0]+a1*B[4]+a2*B[8];
		A[1] = a0*B[1]+a1*B[5]+a2*B[9];
		A[2] = a0*B[2]+a1*B[6]+a2*B[10];
		A[3] = a0*B[3]+a1*B[7]+a2*B[11]+A[3];
		
		a4=A[4]; a5=A[5]; a6=A[6];
		A[4] = a4*B[0]+a5*B[4]+a6*B[8];
		A[5] = a4*B[1]+a5*B[5]+a6*B[9];
		A[6] = a4*B[2]+a5*B[6]+a6*B[10];
		A[7] = a4*B[3]+a5*B[7]+a6*B[11]+A[7];
		
		a8=A[8]; a9=A[9]; a10=A[10];
		A[8] = a8*B[0]+a9*B[4]+a10*B[8];
		A[9] = a8*B[1]+a9*B[5]+a10*B[9];
		A[10] = a8*B[2]+a9*B[6]+a10*B[10];
		A[11] = a8*B[3]+a9*B[7]+a10*B[11]+A[11];
	}
	

	/**
	 * Computes A * B, but stores the result in B.
	 */
	protected static final void premultiplyMatrix(float[] A, float[] B){
		// Works column by column, saving each column of B before overwriting it, and A must be a
		// different array from B. The translation column adds A's own translation through B's
		// implied 0 0 0 1 row.
		float b0, b1, b2, b4, b5, b6, b8, b9, b10, b3, b7, b11;
		
		b0=B[0]; b4=B[4]; b8=B[8];
		B[0] = A[0]*b0+A[1]*b4+A[2]*b8;
		B[4] = A[4]*b0+A[5]*b4+A[6]*b8;
		B[8] = A[8]*b0+A[9]*b4+A[10]*b8;
			
		b1=B[1]; b5=B[5]; b9=B[9];
		B[1] = A[0]*b1+A[1]*b5+A[2]*b9;
		B[5] = A[4]*b1+A[5]*b5+A[6]*b9;
		B[9] = A[8]*b1+A[9]*b5+A[10]*b9;
		
		b2=B[2]; b6=B[6]; b10=B[10];
		B[2] = A[0]*b2+A[1]*b6+A[2]*b10;
		B[6] = A[4]*b2+A[5]*b6+A[6]*b10;
		B[10] = A[8]*b2+A[9]*b6+A[10]*b10;
		
		b3=B[3]; b7=B[7]; b11=B[11];
		B[3] = A[0]*b3+A[1]*b7+A[2]*b11+A[3];
		B[7] = A[4]*b3+A[5]*b7+A[6]*b11+A[7];
		B[11] = A[8]*b3+A[9]*b7+A[10]*b11+A[11];
		return;
			
	}
	
	protected synchronized void rotate(float x, float y, float z, float theta){
		// Computes localMatrix = R * localMatrix, a rotation about the parent-space origin applied
		// after the existing local transform.
		axisAngleMatrix(scratchMatrix, 0, 0, 0, x,y,z,theta);
		premultiplyMatrix(scratchMatrix, localMatrix);		
	}
	
	protected synchronized void rotateAbout(float px, float py, float pz, float x,float y,float z,float theta){		
		// The net result is localMatrix = T(p) R T(-p) localMatrix, a rotation about point p. For
		// example, with p=(1,0,0), a rotation of pi about z sends (2,0,0) to (0,0,0).
		translate(-px, -py, -pz);
		axisAngleMatrix(scratchMatrix, 0, 0, 0, x,y,z,theta);
		premultiplyMatrix(scratchMatrix, localMatrix);
		translate(px, py, pz);
	}

	/** Builds into result a rotation around the given axis, then multiplies it by a translation of (-px, -py, -pz). */
	protected static synchronized void axisAngleMatrix(float [] result, float px, float py, float pz, float x,float y, float z, float theta){
		// Builds R from the axis-angle formula, which needs a unit axis and theta in radians, then
		// forms result = R * T(-p), giving a translation column of -R p. With axis (0,0,1) and
		// theta pi/2, result[1] is -1 and result[4] is 1, so the x axis maps to y.
		setIdentity(rotationScratch);		
		translateMatrix(-px, -py, -pz, rotationScratch);		
		float costheta = (float)Math.cos(theta);
		float sintheta = (float)Math.sin(theta);		
		result[0] = x*x*(1-costheta) + costheta;
		result[1] = x*y*(1-costheta) - sintheta*z;
		result[2] = x*z*(1-costheta)+sintheta*y;
		result[3] = 0;
		result[4] = x*y*(1-costheta)+sintheta*z;
		result[5] = y*y*(1-costheta) + costheta;
		result[6] = y*z*(1-costheta) - sintheta*x;
		result[7] = 0;
		result[8] = x*z*(1-costheta)-sintheta*y;
		result[9] = y*z*(1-costheta)+sintheta*x;
		result[10] = z*z*(1-costheta) + costheta;
		result[11] = 0;
		multiplyMatrix(result, rotationScratch);
	}

	
	/** Given matrix A as the transform, return the inverse so that A * Ai is I */
	protected static final void invertMatrix(float [] A){
		// 0 1 2 3
		// 4 5 6 7
		// 8 9 A B
		
		float a0, a1, a2, a4, a5, a6, a8, a9, a10;		
		a0=A[0]; a1=A[1]; a2=A[2];
		a4=A[4]; a5=A[5]; a6=A[6];
		a8=A[8]; a9=A[9]; a10=A[10];
		// A zero determinant makes the float divisions below yield Infinity or NaN entries; no
		// exception is thrown.
		float det = a0*(a5*a10-a6*a9) + -a1*(a4*a10-a6*a8) + a2*(a4*a9-a5*a8);
		
		// inverse of the 3x3 part: adjugate divided by the determinant
		A[0] = (a5*a10-a6*a9)/det;  A[1] = (a2*a9-a1*a10)/det;  A[2]=(a1*a6-a2*a5)/det;
		A[4] = (a6*a8-a4*a10)/det; A[5] = (a0*a10-a2*a8)/det;  A[6]=(a2*a4-a0*a6)/det;
		A[8] = (a4*a9-a5*a8)/det; A[9] = (a1*a8-a0*a9)/det;  A[10]=(a0*a5-a1*a4)/det;
		// inverse translation
		float a3, a7, a11;		
		// The new translation is the negated product of the already inverted 3x3 part and the old
		// translation. For example, an identity matrix with translation (5,0,0) inverts to
		// A[3]=-5.
		a3=A[3]; a7=A[7]; a11=A[11];

		A[3] = -(A[0]*a3 + A[1]*a7 + A[2]*a11);
		A[7] = -(A[4]*a3 + A[5]*a7 + A[6]*a11);
		A[11] = -(A[8]*a3 + A[9]*a7 + A[10]*a11);
		
		return;
	}
	
	public void printNode(){
		// Prints one header line, then one line per non-node field. Node-valued fields recurse
		// into printNode instead.
		System.out.println("Node  "+type+"  "+name);
		if( fields != null){
 			for(int i=0; i<fields.length; i++){
 	 			String fieldString = "";
				Object value = fields[i].getValue();
				int baseType = ((fields[i]).fieldType-1)%10 + 1;
				// base types: 0 boolean, 1 string, 2/6/9 int, 3 node, 4 int triples, 8 double, others float
				switch(baseType){ 
					case 0:
						boolean [] bools = (boolean[])value;
						if(bools != null){
							for(int j=0; j<bools.length; j++)
								fieldString+=bools[j]+"  ";
						}else{ fieldString = "null"; }
						break;							
					case 3:
						BaseNode [] kids = (BaseNode[])value;
						// An empty node array prints the field name followed by null.
						if( kids.length < 1 ){
							System.out.println(fields[i].name+"  "+"null");
						}
						for(int j=0; j<kids.length; j++){
							if( kids[j] == null ){
								System.out.println(fields[i].name+"  "+"null");
							}else{
								kids[j].printNode();
							}
						}
						break;
					case 2:
					case 6:
					case 9:
						int [] ints = (int[])value;
						if(ints != null){
							for(int j=0; j<ints.length; j++)
								fieldString+=ints[j]+"  ";
						}else{ fieldString = "null"; }
						break;
					// Although default appears before case 8, Java takes it only when no case
					// matches, so base types 5, 7, 10 and any others print as floats.
					default:
						float [] floats = (float[])value;
						if(floats != null){
							for(int j=0; j<floats.length; j++)
								fieldString+=floats[j]+"  ";
						}else{ fieldString = "null"; }
						break;
					case 8:
						double [] doubles = (double[])value;
						if(doubles != null){
							for(int j=0; j<doubles.length; j++)
								fieldString+=doubles[j]+"  ";
						}else{ fieldString = "null"; }
						break;
					case 4:
						int [][][] triangles = (int[][][])value;
						if( triangles != null ){
							// Prints only the first triple, directly. fieldString stays empty, so
							// the line below prints the field name with nothing after it.
							System.out.println(""+triangles[0][0][0]+"  "+triangles[0][0][1]+"  "+triangles[0][0][2]);
						}else{ fieldString = "null"; }
						break;
					case 1:
						String [] strings = (String[])value;
						if(strings != null){
							for(int j=0; j<strings.length; j++)
								fieldString+=strings[j]+"  ";
						}else{ fieldString = "null"; }
						break;
				}
				// don't print node fields again, handled earlier.
				if( baseType != 3 ){
					System.out.println(fields[i].name+"  "+fieldString);
				}
				
			
			}
		}
	}
}
