/*
 * A text field for a number. Type 0 takes any decimal number, type 1 a whole number; setMin sets
 * the smallest value accepted. check() refuses other text, so the dialog stays open.
 */
import java.awt.Toolkit;

import javax.swing.JTextField;

public class NumberTextField extends JTextField {
	private int type;
	private double min = Double.NEGATIVE_INFINITY;

	public NumberTextField(int columns) {
		super(columns);
	}

	public void setType(int t) {
		type = t;
	}

	public void setMin(double m) {
		min = m;
	}

	public double getDouble() {
		return Double.parseDouble(getText().trim());
	}

	public int getInteger() {
		return (int) getDouble();
	}

	/** True when the text is a number of this field's type, not below its minimum. */
	public boolean check() {
		try {
			double d = getDouble();
			if ((type != 1 || d == Math.rint(d)) && d >= min && !Double.isNaN(d)) return true;
		} catch (NumberFormatException e) {
		}
		Toolkit.getDefaultToolkit().beep();
		selectAll();
		requestFocus();
		return false;
	}
}
