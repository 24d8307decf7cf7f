/*
 * Sends each key as a one-character string and as its numeric code, to output indices 1 and 2 for
 * presses and 3 and 4 for releases.
 */
import java.awt.Event;

public class bob99 extends bob {

  // key presses arrive as event 10, key releases as event 11
  public void init() {
    schedule(Event.KEY_PRESS, 10);
    schedule(Event.KEY_RELEASE, 11);}

  public void handleEvent(Event ev) {
    super.handleEvent(ev);
    if (ev.id == 10) {
      String s = String.valueOf((char) ev.key);
      emit(new bob12(s), 1);
      emit(new bob10(ev.key), 2);}
    else if (ev.id == 11) {
      String s = String.valueOf((char) ev.key);
      emit(new bob12(s), 3);
      emit(new bob10(ev.key), 4);}}

  public bob99() {}}
