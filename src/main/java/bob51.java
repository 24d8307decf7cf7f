/*
 * Reads a chain of cubic Bézier segments, flattens them in init into a polyline whose segment lengths
 * add up to totalLength, and on event 1 moves a point to the given percentage of that length,
 * sending its absolute position to output index 1 and its step since the last move to index 2.
 */
import java.awt.Event;
import java.io.DataInputStream;

public class bob51 extends bob { private int pointCount;
  private double totalLength;
  private int[][] xControl, yControl;
  private int prevX, prevY, curX, curY;

  private double pointX, pointY;
  private double[] xs, ys, segLengths;
  private int size;

  private void seekToFraction(double t) {
    if (t < 0) t = 0;
    else if (t > 1) t = 1;
    // Walks the lengths to the segment holding distance l, then interpolates linearly inside it;
    // with lengths 3 and 4 and t = 0.5, l = 3.5 falls 0.5 into the second segment, so the local t
    // is 0.125.
    double l = t * totalLength;
    double lg = 0;
    int i = 0;
    while (lg + segLengths[i] < l) {
      lg += segLengths[i];
      i += 1;}
    t = (l - lg) / segLengths[i];
    double u = 1 - t;
    prevX = curX;
    prevY = curY;
    curX = (int) (xs[i] * u + xs[i + 1] * t);
    curY = (int) (ys[i] * u + ys[i + 1] * t);}

  public void readState(DataInputStream dis) {
    try {
      pointCount = dis.readInt();
      xControl = new int[pointCount][4];
      yControl = new int[pointCount][4];
      for (int i = 0; i < pointCount; i += 1) {
        int[] x = xControl[i];
        int[] y = yControl[i];
        // Each segment after the first starts at the previous segment's end point, so the first
        // reads eight ints and each later one reads six.
        x[0] = i == 0 ? dis.readInt() : xControl[i - 1][3];
        y[0] = i == 0 ? dis.readInt() : yControl[i - 1][3];
        x[1] = dis.readInt();
        y[1] = dis.readInt();
        x[2] = dis.readInt();
        y[2] = dis.readInt();
        x[3] = dis.readInt();
        y[3] = dis.readInt();}
      curX = xControl[0][0];
      curY = yControl[0][0];}
    catch (Exception e) {}}

  private static final double[] growArray(double[] a) {
    double[] b = new double[a.length * 2];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;}

  private void addPoint(double x, double y) {
    if (xs.length <= size) {
      xs = growArray(xs);
      ys = growArray(ys);
      segLengths = growArray(segLengths);}
    xs[size] = x;
    ys[size] = y;
    if (size > 0) {
      double dx = x - xs[size - 1];
      double dy = y - ys[size - 1];
      // segLengths[k] holds the distance from point k to point k + 1.
      segLengths[size - 1] = Math.sqrt(dx * dx + dy * dy);
      totalLength += segLengths[size - 1];}
    size += 1;}

  public void init() {
    xs = new double[1000];
    ys = new double[1000];
    segLengths = new double[1000];
    size = 0;
    for (int i = 0; i < pointCount; i += 1) {
      double segLength = 0;
      evaluateAt(i, 0);
      for (int j = 1; j < 5; j += 1) {
        double x = pointX;
        double y = pointY;
        evaluateAt(i, j / 4.0);
        double dx = x - pointX;
        double dy = y - pointY;
        segLength += Math.sqrt(dx * dx + dy * dy);}
      // The length is estimated from four chords at t steps of 0.25, giving about one sample per
      // 10 units; 45 units yields n = 6 samples at t = 0 to 5/6, leaving t = 1 to the next segment
      // or the final addPoint.
      int n = (int) (segLength / 10) + 2;
      for (int j = 0; j < n; j += 1) {
        evaluateAt(i, (double) j / n);
        addPoint(pointX, pointY);}}
    if (pointCount > 0) addPoint(xControl[pointCount - 1][3], yControl[pointCount - 1][3]);}

  private void evaluateAt(int i, double t) {
    int[] x = xControl[i];
    double t_1 = 1 - t;
    double t1 = t_1 * t_1 * t_1;
    double t2 = 3 * t * t_1 * t_1;
    double t3 = 3 * t * t * t_1;
    double t4 = t * t * t;
    // Results go to pointX and pointY; at t = 0.5 the four weights are 1/8, 3/8, 3/8 and 1/8.
    pointX = x[0] * t1 + x[1] * t2 + x[2] * t3 + x[3] * t4;
    int[] y = yControl[i];
    pointY = y[0] * t1 + y[1] * t2 + y[2] * t3 + y[3] * t4;}

  public void handleEvent(Event ev) {
    if (ev.id == 1) {
      if (pointCount > 0) {
        // The value is divided by 100, so 0 to 100 spans the whole path and seekToFraction clamps
        // anything outside.
        double t = ((bob10) ev.arg).value / 100;
        seekToFraction(t);}
      emit(new bob13(targetRect.x + curX, targetRect.y + curY), 1);
      emit(new bob13(curX - prevX, curY - prevY), 2);}
    super.handleEvent(ev);}

  public bob51() {}}
