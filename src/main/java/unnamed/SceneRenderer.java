package unnamed;

import javax.microedition.lcdui.Graphics;

/** Class 2: a background layer, its animation drawn with half the camera's scroll (parallax). */
public class SceneRenderer extends Actor {
  private static final int[] origin = new int[2];

  public void paint(Graphics g) {
    // The camera offset is halved, so this layer moves half as far as the view.
    origin[0] = Camera.x >> 1;
    origin[1] = Camera.y >> 1;
    // Actor positions are pixels << 8.
    animation.setPosition(x >> 8, y >> 8);
    animation.paint(g, origin);
  }
}
