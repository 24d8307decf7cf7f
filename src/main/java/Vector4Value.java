/*
 * Stores four doubles that events set or read one component at a time, emitting each result on the
 * incoming id. GET copies all four values from another Vector4Value. A pending flag read by
 * readState makes prepare emit this object on GET.
 */
import java.awt.Event;
import java.io.DataInputStream;

public
class Vector4Value extends BaseWidget
{
	public double [] xyza = new double [4];
	private boolean pending = false;

	public Vector4Value (double [] xyza)
	{
		setValue (xyza);
	}

	public void setValue (double [] xyza)
	{
		for (int i = 0; i < 4; i++)
			this.xyza [i] = xyza [i];
	}
	
	public Vector4Value ()
	{
		super ();
	}

	public void prepare ()
	{
		if (pending)
			emit (this, Vector4Value.GET);
	}
	
	public void readState (DataInputStream stream)
	{
		try {
			for (int i = 0; i < 4; i++)
				xyza [i] = stream.readDouble ();
			pending = stream.readBoolean ();
		} catch (Exception e) {}
	}

	public void handleEvent (Event e)
	{
		// Ids 1 to 4 write index id - SET_X, and ids 5 to 8 read index id - GET_X, so SET_ALPHA
		// uses index 3 and GET_X uses index 0.
		if (e.id <= GET_ALPHA) {
			double value;
			if (e.id <= SET_ALPHA)
				value = xyza [e.id - SET_X] = ((bob10) e.arg).value;
			else
				value = xyza [e.id - GET_X];
			emit (new bob10 (value), e.id);
		} else {
			if (e.id == GET)
				setValue (((Vector4Value) e.arg).xyza);
			emit (this, e.id);
		}
	}

	public static final int SET_X = 1;
	public static final int SET_Y = 2;
	public static final int SET_Z = 3;
	public static final int SET_ALPHA = 4;
	public static final int GET_X = 5;
	public static final int GET_Y = 6;
	public static final int GET_Z = 7;
	public static final int GET_ALPHA = 8;
	public static final int GET = 9;
}
