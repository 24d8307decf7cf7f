/*
 * Forwards a bob11 as a new bob11, on output TOGGLE_TRUE when it holds true and
 * TOGGLE_FALSE otherwise.
 */
import java.awt.Event;

public
class BooleanToggle extends BaseWidget
{
	public void handleEvent (Event e)
	{
		if (e.id == BooleanToggle.TOGGLE) {
			boolean value = ((bob11) e.arg).value;
			emit (new bob11 (value), value ? BooleanToggle.TOGGLE_TRUE : BooleanToggle.TOGGLE_FALSE);
		}
	}

	public static final int TOGGLE = 1;
	public static final int TOGGLE_TRUE = 1;
	public static final int TOGGLE_FALSE = 2;
}
