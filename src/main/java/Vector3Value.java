/*
 * Stores three doubles that events set or read one component at a time, emitting each result on
 * the incoming id. GET copies all three values from another Vector3Value. A pending flag read by
 * readState makes prepare emit this object on GET.
 */
import java.awt.Event;
import java.io.DataInputStream;

public
class Vector3Value extends BaseWidget
{
	public double [] xyz = new double [3];
	private boolean pending = false;

	public Vector3Value (double [] xyz)
	{
		setValue (xyz);
	}
	
	public void setValue (double [] xyz)
	{
		for (int i = 0; i < 3; i++)
			this.xyz [i] = xyz [i];
	}

	public Vector3Value ()
	{
		super ();
	}

	public void prepare ()
	{
		if (pending)
			emit (this, Vector3Value.GET);
	}
	
	public void readState (DataInputStream stream)
	{
		try {
			for (int i = 0; i < 3; i++)
				xyz [i] = stream.readDouble ();
			pending = stream.readBoolean ();
		} catch (Exception e) {}
	}

	public void handleEvent (Event e)
	{
		// Ids 1 to 3 write index id - SET_X, and ids 4 to 6 read index id - GET_X; for example,
		// SET_Y uses index 1 and GET_Z uses index 2.
		if (e.id <= GET_Z ) {
			double value;
			if (e.id <= SET_Z)
				value = xyz [e.id - SET_X] = ((bob10) e.arg).value;
			else
				value = xyz [e.id - GET_X];
			emit (new bob10 (value), e.id);
		} else {
			if (e.id == GET)
				setValue (((Vector3Value) e.arg).xyz);
			emit (this, e.id);
		}
	}

	public static final int SET_X = 1;
	public static final int SET_Y = 2;
	public static final int SET_Z = 3;
	public static final int GET_X = 4;
	public static final int GET_Y = 5;
	public static final int GET_Z = 6;
	public static final int GET = 9;
}
