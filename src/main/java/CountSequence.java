/*
 * Emits the numbers 1 to 10, each as a bob10 on the output id equal to its value. FORWARD
 * emits them in ascending order and BACK in descending order.
 */
import java.awt.Event;

public
class CountSequence extends BaseWidget
{
	public void handleEvent (Event e)
	{
		super.handleEvent (e);
		if (e.id == FORWARD) {
			for (int i = 1; i <= 10; i++)
				emit (new bob10 (i), i);
		} else if (e.id == BACK) {
			for (int i = 10; i >= 1; i--)
				emit (new bob10 (i), i);
		}
	}

	public static final int FORWARD = 1;
	public static final int BACK = 2;
}
