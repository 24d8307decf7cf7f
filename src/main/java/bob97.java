/*
 * Latches numbers n1 and n2 from events 1 and 2 and, once the readiness rule chosen by mode holds,
 * sends one result to output index 1, computed by the operation numbered op; ops 0 to 14 use only
 * n1 and ops 15 to 23 combine both.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob97 extends bob { private int op, mode;
  private boolean gotFirst, gotSecond;
  private double n1, n2;
  /**
   * Trigonometric ops take and return degrees: sin of 30 gives about 0.5, and asin of 0.5 gives
   * about 30.
   */
  private static final double DEG_TO_RAD = Math.PI / 180,
                              RAD_TO_DEG = 180 / Math.PI;

  public void readState(DataInputStream dis) {
    try {
      op = dis.readInt();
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
    // Mode 0 waits for both inputs since the last result, 1 for n1, 2 for n2 and 3 for either; any
    // other mode never fires.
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
      // Only the arrival flags are cleared; n1 and n2 keep their values for later results.
      gotFirst = gotSecond = false;
      switch (op) {
        case 0:
          emit(new bob10(-n1), 1);
          break;
        case  1:
          // This is double division, so n1 = 0 yields Infinity instead of throwing.
          emit(new bob10(1 / n1), 1);
          break;
        case  2:
          emit(new bob10(Math.sqrt(n1)), 1);
          break;
        case  3:
          emit(new bob10((n1 >= 0) ? n1 : -n1), 1);
          break;
        case  4:
          emit(new bob10(Math.ceil(n1)), 1);
          break;
        case  5:
          emit(new bob10(Math.floor(n1)), 1);
          break;
        case  6:
          emit(new bob10(Math.round(n1)), 1);
          break;
        case  7:
          emit(new bob10(Math.sin(n1 * DEG_TO_RAD)), 1);
          break;
        case  8:
          emit(new bob10(Math.cos(n1 * DEG_TO_RAD)), 1);
          break;
        case  9:
          emit(new bob10(Math.tan(n1 * DEG_TO_RAD)), 1);
          break;
        case 10:
          emit(new bob10(RAD_TO_DEG * Math.asin(n1)), 1);
          break;
        case 11:
          emit(new bob10(RAD_TO_DEG * Math.acos(n1)), 1);
          break;
        case 12:
          emit(new bob10(RAD_TO_DEG * Math.atan(n1)), 1);
          break;
        case 13:
          emit(new bob10(Math.exp(n1)), 1);
          break;
        case 14:
          emit(new bob10(Math.log(n1)), 1);
          break;
        case 15:
          emit(new bob10(n1 + n2), 1);
          break;
        case 16:
          emit(new bob10(n1 - n2), 1);
          break;
        case 17:
          emit(new bob10(n1 * n2), 1);
          break;
        case 18:
          emit(new bob10(n1 / n2), 1);
          break;
        case 19:
          // Cases 19 and 20 give the larger and the smaller input.
          emit(new bob10((n1 <= n2) ? n2 : n1), 1);
          break;
        case 20:
          emit(new bob10((n1 >= n2) ? n2 : n1), 1);
          break;
        case 21:
          emit(new bob10(Math.pow(n1, n2)), 1);
          break;
        case 22:
          // The remainder takes the sign of n1: -7 % 3 is -1.
          emit(new bob10(n1 % n2), 1);
          break;
        case 23:
          // Uniform between n1 and n2; with n1 = 10 and n2 = 20 the results run from 10 up to but
          // not including 20.
          emit(new bob10(Math.random() * (n2 - n1) + n1), 1);
          break;}}}

  public bob97() {}}
