package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class MenuManager {
  public static int[][] frames = new int[8][5];
  public static int mainFrame, subFrame, frameStyle, shakeTimer, flashTimer;
  public static boolean opened, slowMotion;
  public static long frameTime;
  public static int createFrame(int x, int y, int w, int h, int kind, int style, int speed) { return 0; }
  public static void setContentArea(int x, int y, int w, int h) {}
  public static void startTransition(byte kind, int from, int to) {}
  public static void closeFrames() {}
  public static void closeFrame(int frame) {}
  public static void removeFrame(int frame) {}
  public static void paintFrames(Graphics g) {}
  public static void paintOverlay(Graphics g) {}
  public static void paintEffects(Graphics g) {}
  public static void update() {}
  public static void reset() {}
  public static boolean isCoveringMap() { return false; }
  public static void setCinemaMode(int mode) {}
  public static long currentTime() { return System.currentTimeMillis(); }
  public static void drawMarker(int color, int x0, int y0, int x1, int y1) {}
  public static void fillPanel(Graphics g, int x, int y, int w, int h, int border, int color) {}
  public static void setupScroll(int x, int y, int w, int h, int speed, boolean loop) {}
  public static void resetScroll(byte pos) {}
}
