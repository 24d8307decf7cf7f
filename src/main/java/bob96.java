/*
 * Latches numbers from events 1 and 2 and, once mode's readiness rule holds, sends the comparisons
 * less, greater, less-or-equal, greater-or-equal, equal and unequal to output indices 1 to 6.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob96 extends bob { private int mode;
  private boolean gotFirst, gotSecond;
  private double n1, n2;

  public void readState(DataInputStream dis) {
    try {
      mode = dis.readInt();}
    catch (Exception e) {}}

  public void handleEvent(Event ev) {
    switch (ev.id) {
      case 1:
        gotFirst = true;
        n1 = ((bob10) ev.arg).value;
        break;
      case 2:
        gotSecond = true;
        n2 = ((bob10) ev.arg).value;
        break;}
    boolean doIt = false;
    switch (mode) {
      case 0:
        doIt = gotFirst && gotSecond;
        break;
      case 1:
        doIt = gotFirst;
        break;
      case 2:
        doIt = gotSecond;
        break;
      case 3:
        doIt = (gotFirst || gotSecond);
        break;}
    if (doIt) {
      gotFirst = gotSecond = false;
      // If either value is NaN, every result is false except the unequal one at index 6.
      emit(new bob11(n1 <  n2), 1);
      emit(new bob11(n1 >  n2), 2);
      emit(new bob11(n1 <= n2), 3);
      emit(new bob11(n1 >= n2), 4);
      emit(new bob11(n1 == n2), 5);
      emit(new bob11(n1 != n2), 6);}}

  public bob96() {}}
