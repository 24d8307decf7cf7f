/*
 * Emits the numbers 1 to 10 over time, sending n on output n once host.frameTime reaches startTime
 * + (n - 1) × delay, where delay is read from input 0 on each call.
 */
import java.awt.Event;

public
class TimedStepper extends BaseWidget
{
	private long startTime;
	private int value;

	private void advance ()
	{
		double delay = ((bob10) input (DELAY)).value;
		// With a delay of 500, START emits 1 at once and 10 at startTime + 4500, after which the
		// FIRE schedule is cancelled.
		while (startTime + ((value - 1) * delay) <= host.frameTime && value <= 10)
			emit (new bob10 (value), value++);
		if (value > 10)
			cancel (0, FIRE);
	}

	public void handleEvent (Event e)
	{
		if (e.id == START) {
			startTime = host.frameTime;
			value = 1;
			schedule (0, FIRE);
			advance ();
		}
		if (e.id == STOP)
			cancel (0, FIRE);
		if (e.id == SETDELAY)
			((bob10) input (DELAY))
				.value = ((bob10) e.arg).value;
		if (e.id == FIRE)
			advance ();
	}

	public static final int DELAY = 0;
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int SETDELAY = 3;
	public static final int FIRE = 10;
}
