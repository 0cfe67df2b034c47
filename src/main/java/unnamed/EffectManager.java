package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Vector;

/** SKELETON */
public class EffectManager {
  public static Vector effects;
  public void add(Image img, int x, int y, boolean flip, short kind) {}
  public void paintBack(Graphics g) {}
  public void paintFront(Graphics g) {}
  public static void update() {}
  public static void clear() {}
}
