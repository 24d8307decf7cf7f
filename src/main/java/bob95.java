/*
 * Latches booleans from events 1 and 2 and, once mode's rule holds, sends NOT of the first input,
 * then OR, AND and XOR, to output indices 1 to 4.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob95 extends bob { private int mode;
  private boolean gotFirst, gotSecond, b1, b2;

  public void readState(DataInputStream dis) {
    try {
      mode = dis.readInt();}
    catch (Exception e) {}}

  public void handleEvent(Event ev) {
    switch (ev.id) {
      case 1:
        gotFirst = true;
        b1 = ((bob11) ev.arg).value;
        break;
      case 2:
        gotSecond = true;
        b2 = ((bob11) ev.arg).value;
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
      // Only the arrival flags reset, so a later input is combined with the other input's last
      // stored value.
      gotFirst = gotSecond = false;
      emit(new bob11(!b1), 1);
      emit(new bob11(b1 || b2), 2);
      emit(new bob11(b1 && b2), 3);
      emit(new bob11(b1 ^ b2), 4);}}

  public bob95() {}}
