/*
 * Animates a value from startValue to endValue over duration, driven by FIRE events that compute
 * progress from host.frameTime. Each update runs the progress through ease, emits the result on
 * OUT, and emits on STEP every whole number it passes. A run started by FORWARD ends with
 * FINISHED, while one started by BACK wraps its progress and repeats. PAUSE followed by FORWARD or
 * BACK resumes a run, and the mode read by readState lets prepare start a run on its own.
 */
import java.awt.Event;
import java.io.DataInputStream;

public
class TweenAnimator extends BaseWidget
{
	private double duration;
	/**
	 * Holds the frame time at which the run started, moved forward by each pause, so frameTime -
	 * elapsed is the active running time.
	 */
	private double elapsed;
	private double startValue;
	private double endValue;
	private boolean reverse;
	private double lastValue;
	private long pausedAt;
	private int easeType;
	private boolean inverted;
	private boolean mirrored;
	private int mode;

	public TweenAnimator ()
	{
	}

	public void prepare ()
	{
		if (mode == TweenAnimator.INOUT_MODE)
			schedule (1, TweenAnimator.FORWARD);
		else if (mode == TweenAnimator.LOOP_MODE)
			schedule (1, TweenAnimator.BACK);
	}

	/**
	 * Maps progress from 0 to 1 onto the easeType curve (linear for any other value), then onto
	 * the start-to-end range; mirrored flips the input and inverted flips the output. For example,
	 * SINE_EASE at 0.5 gives 0.707, so a range of 0 to 100 yields 70.7. BEACH_EASE comes back to
	 * the start value at 1.
	 */
	private double ease (double i)
	{
		if (mirrored)
			i = 1 - i;
		double o = i;
		switch (easeType) {
		case SINE_EASE:
			o = Math.sin (Math.PI * i / 2);
			break;
		case BEACH_EASE:
			o = Math.sin (Math.PI * i);
			break;
		case BACKFORTH_EASE:
			o = (Math.sin (Math.PI * i - Math.PI / 2) / 2) + .5;
			break;
		case ZIGZAG_EASE:
			o = (i < .5) ? i * 2 : (2 - (i * 2));
			break;
		case ZIGZAG2_EASE:
			o = (Math.sin (i * Math.PI * 6) * ((Math.exp (-2 * i)) - Math.exp (-2)) + .475576391) / 1.192383244;
			break;
		}

		if (inverted)
			o = 1 - o;

		return startValue + (o * (endValue - startValue));
	}

	public void readState (DataInputStream stream)
	{
		try {
			duration = stream.readDouble ();
			startValue = lastValue = stream.readDouble ();
			endValue = stream.readDouble ();
			easeType = stream.readInt ();
			inverted = stream.readBoolean ();
			mirrored = stream.readBoolean ();
			mode = stream.readShort ();
		} catch (Exception e) {}
	}

	private void emitSteps (double lastValue, double value)
	{
		// Gaps above 10000 emit nothing, which keeps the loops bounded.
		if (Math.abs (lastValue - value) > 10000)
			return;

		// Emits each whole number passed: going up from 2.3 to 5.1 gives 3, 4, 5, and going down
		// from 5.1 to 2.3 gives 5, 4, 3.
		if (lastValue < value)
			for (double i = Math.ceil (lastValue); i < value; i++)
				emit (new bob10 (i), TweenAnimator.STEP);
		else
			for (double i = Math.floor (lastValue); i > value; i--)
				emit (new bob10 (i), TweenAnimator.STEP);
	}

	private void setProgress (double position)
	{
		if (position > 1) {
			if (reverse) {
				// Wraps the progress, so 1.25 becomes 0.25. If the wrapped value lies behind
				// lastValue in the direction of travel, a lap has ended: setProgress (1) first
				// emits the end, and steps then restart from startValue.
				position %= 1;
				if (startValue < endValue &&
					(position * (endValue - startValue)) + startValue < lastValue) {
					setProgress (1);
					lastValue = startValue;
				} else if (startValue > endValue &&
					(position * (endValue - startValue)) + startValue > lastValue) {
					setProgress (1);
					lastValue = startValue;
				}
			} else {
				position = 1;
				elapsed = 0;
				pausedAt = 0;
				emit (null, TweenAnimator.FINISHED);
				cancel (0, TweenAnimator.FIRE);
			}
		}

		double value = ease (position);
		emit (new bob10 (value), TweenAnimator.OUT);
		emitSteps (lastValue, value);
		// The end value is sent as a final STEP because the emitSteps loops stop before reaching
		// the target value itself.
		if (position == 1)
			emit (new bob10 (endValue), TweenAnimator.STEP);
		lastValue = value;
	}

	private void startOrResume (boolean backward)
	{
		// A paused run resumes by moving elapsed forward by the length of the pause. Otherwise the
		// run restarts: it emits the start value through setProgress (0) and schedules FIRE again.
		if (pausedAt > 0) {
			elapsed += host.frameTime - pausedAt;
			pausedAt = 0;
		} else {
			reverse = backward;
			elapsed = host.frameTime;
			lastValue = startValue;
			setProgress (0);
			cancel (0, TweenAnimator.FIRE);
			schedule (0, TweenAnimator.FIRE);
		}
	}

	public void handleEvent (Event e)
	{
		if (e.id == TweenAnimator.FIRE && pausedAt == 0) {
			setProgress ((host.frameTime - elapsed) / duration);
		} else if (e.id == TweenAnimator.FORWARD) {
			startOrResume (false);
		} else if (e.id == TweenAnimator.BACK) {
			startOrResume (true);
		} else if (e.id == TweenAnimator.STOP) {
			cancel (0, TweenAnimator.FIRE);
			pausedAt = 0;
			elapsed = 0;
		} else if (e.id == TweenAnimator.SSETTING) {
			startValue = lastValue = ((bob10) e.arg).value;
		} else if (e.id == TweenAnimator.ESETTING) {
			endValue = ((bob10) e.arg).value;
		} else if (e.id == TweenAnimator.TSETTING) {
			duration = ((bob10) e.arg).value;
		} else if (e.id == TweenAnimator.PAUSE) {
			// Pausing takes effect only while a run is active and not already paused.
			if (elapsed != 0 && pausedAt == 0)
				pausedAt = host.frameTime;
		}
	}
	
	public static final int SSETTING = 4;
	public static final int ESETTING = 5;
	public static final int TSETTING = 6;
	public static final int PAUSE = 7;
	public static final int INOUT_MODE = 1;
	public static final int LOOP_MODE = 2;
	public static final int SINE_EASE = 2;
	public static final int BEACH_EASE = 3;
	public static final int BACKFORTH_EASE = 4;
	public static final int ZIGZAG_EASE = 5;
	public static final int ZIGZAG2_EASE = 6;
	public static final int FORWARD = 1;
	public static final int BACK = 2;
	public static final int STOP = 3;
	public static final int FIRE = 10;
	public static final int OUT = 1;
	public static final int STEP = 2;
	public static final int FINISHED = 3;
}
