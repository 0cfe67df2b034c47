package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SKELETON */
public class Geometry {
  public static Image loadImage(String name) { return null; }
  public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {}
  public static void drawPrompt(Graphics g, String msg, String ok, String cancel, int color, int outline) {}
  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {}
  public static String[] wrapText(String s, Font font, int width) { return new String[] { s }; }
  public static void drawBoxedText(Graphics g, String s, int x, int y, int w, int h, int color, int bg) {}
  public static void drawNumber(Graphics g, Image strip, String digits, int[] box) {}
  public static int angleOf(int dx, int dy) { return 0; }
  public static int scaleCos(int r, int angle) { return 0; }
  public static int scaleSin(int r, int angle) { return 0; }
  public static int polarX(int r, int angle) { return 0; }
  public static int polarY(int r, int angle) { return 0; }
  public static int trigValue(int which, int degrees) { return 0; }
  public static int distance(int dx, int dy) { return 0; }
  public static int random(int lo, int hi) { return lo; }
  public static boolean intersects(short[] a, short[] b) { return false; }
  public static boolean contains(short[] box, int px, int py) { return false; }
}
