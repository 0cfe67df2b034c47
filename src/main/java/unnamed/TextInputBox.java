package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class TextInputBox {
  public String text = "";
  public int mode;
  public void setup(int x, int y, int w, int h, int color, int bg, int border) {}
  public void update() {}
  public void paint(Graphics g) {}
}
