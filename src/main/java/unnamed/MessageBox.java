package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class MessageBox {
  public static int drawScrollingText(Graphics g, String s, int x, int x0, int y0, int w, int h, int anchor) { return 0; }
}
