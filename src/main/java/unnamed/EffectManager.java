package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import java.util.Vector;

/**
 * Short-lived hit effects (GameScreen.particles). add() places an image centred on a map point
 * for 6 frames; kind 1 (the player's hits) is drawn by paintFront, other kinds by paintBack. A
 * null image (ImageTable.frames holds none) draws as a small square of the kind's colour.
 * effects holds Object[] {Image, int[] {x, y, flip, kind, frames left}}.
 */
public class EffectManager {
  public static Vector effects;

  public void add(Image img, int x, int y, boolean flip, short kind) {
    if (effects == null) {
      effects = new Vector();
    }
    // The last value counts down from 6, and update drops the effect at 0.
    effects.addElement(new Object[] { img, new int[] { x, y, flip ? 1 : 0, kind, 6 } });
  }

  public void paintBack(Graphics g) {
    paint(g, false);
  }

  public void paintFront(Graphics g) {
    paint(g, true);
  }

  private static void paint(Graphics g, boolean front) {
    for (int i = 0; effects != null && i < effects.size(); i++) {
      Object[] e = (Object[]) effects.elementAt(i);
      int[] v = (int[]) e[1];
      // Each effect is drawn in only one of the two passes: kind 1 in front, the rest behind.
      if ((v[3] == 1) != front) {
        continue;
      }
      int sx = v[0] - Camera.x, sy = v[1] - Camera.y;
      Image img = (Image) e[0];
      if (img == null) {
        g.setColor(v[3] == 1 ? 0xFFFF80 : 0xFF8020);
        // The square's side is twice the frames left, so it shrinks through 12, 10, ... 2 pixels.
        g.fillRect(sx - v[4], sy - v[4], v[4] * 2, v[4] * 2);
      } else {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), v[2] == 1 ? Sprite.TRANS_MIRROR : 0,
            sx, sy, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }

  /** Ages the effects by one frame and drops the finished ones. */
  public static void update() {
    // Walking backwards keeps the indexes still to visit valid after a removal.
    for (int i = effects == null ? -1 : effects.size() - 1; i >= 0; i--) {
      if (--((int[]) ((Object[]) effects.elementAt(i))[1])[4] <= 0) {
        effects.removeElementAt(i);
      }
    }
  }

  public static void clear() {
    if (effects != null) {
      effects.removeAllElements();
    }
  }
}
