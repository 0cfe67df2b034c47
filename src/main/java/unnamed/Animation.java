package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation template (loaded by AnimationLoader, kept in LevelData.animations[typeIndex]) or a
 * playing instance of one (new Animation(template, x, y[, action])). A template holds a pool of
 * frames and its actions; an action is a list of frame indexes. A frame is a short[13]
 * {duration in ticks, drawn rect x0 y0 x1 y1, box 1 (collision) x0 y0 x1 y1, box 2 (attack)
 * x0 y0 x1 y1}, all relative to the origin (the feet centre), and a colour: frames are drawn as
 * filled rects of that colour. Flags: 1 paused, 2 backwards, 4 the action reached its end (kept
 * while 8 holds the last frame, else set for one tick as the action loops), 8 hold the last frame.
 * An action id past the template's actions plays action 0. timerTicks restarts at 0 with each
 * action; its user counts it (TrapActor's linker).
 */
public class Animation {
  public int loopCount = -1, frameIndex, direction, timerTicks, x, baseY;
  public short[] bounds = new short[4];
  public boolean flip;
  short[][] frames;
  int[] colors;
  byte[][] actions;
  private byte[] action;
  private int flags, tick;

  public Animation() {}

  public Animation(Animation template, int x, int y) {
    this(template, x, y, 0);
  }

  /** A missing (null) template gives an animation that draws nothing and has empty boxes. */
  public Animation(Animation template, int x, int y, int action) {
    setPosition(x, y);
    if (template == null) {
      return;
    }
    frames = template.frames;
    colors = template.colors;
    actions = template.actions;
    setAction(action);
  }

  /** Restarts the given action (backwards from its last frame when flag 2 is set); clears 4. */
  public void setAction(int id) {
    if (actions == null) {
      return;
    }
    // An id outside the template's actions plays action 0.
    action = actions[id >= 0 && id < actions.length ? id : 0];
    flags &= ~4;
    loopCount = -1;
    timerTicks = 0;
    restart();
  }

  private void restart() {
    direction = (flags & 2) != 0 ? 1 : 0;
    frameIndex = direction == 1 ? action.length - 1 : 0;
    tick = 0;
    setBounds();
  }

  public void update() {
    if (action == null || (flags & 1) != 0) {
      return;
    }
    // Without hold (8), the end flag lasts a single tick.
    if ((flags & 12) == 4) {
      flags &= ~4;
    }
    // A frameIndex set out of range from outside, such as -1, restarts the action.
    if (frameIndex < 0 || frameIndex >= action.length) {
      restart();
      return;
    }
    // A frame stays for its duration in ticks, and for at least one tick.
    if (++tick < frames[action[frameIndex]][0]) {
      return;
    }
    tick = 0;
    int next = frameIndex + ((flags & 2) != 0 ? -1 : 1);
    if (next >= 0 && next < action.length) {
      frameIndex = next;
    } else {
      flags |= 4;
      // loopCount -1 loops forever, n > 0 plays n more times, and 0 stops on the last frame. Hold
      // (8) keeps the last frame whatever the count.
      if ((flags & 8) == 0 && loopCount != 0) {
        if (loopCount > 0) {
          loopCount--;
        }
        restart();
      }
    }
    setBounds();
  }

  private void setBounds() {
    getBox(0, bounds);
  }

  /** Box 0 is the drawn rect, 1 the collision box, 2 the attack box; mirrored when flipped. */
  public void getBox(int id, short[] dest) {
    int c = shown();
    if (c < 0) {
      dest[0] = dest[1] = dest[2] = dest[3] = 0;
      return;
    }
    short[] f = frames[c];
    int o = 1 + id * 4;
    dest[1] = f[o + 1];
    dest[3] = f[o + 3];
    // Flipping negates and swaps the x range, for example 2..10 becomes -10..-2.
    dest[0] = flip ? (short) -f[o + 2] : f[o];
    dest[2] = flip ? (short) -f[o] : f[o + 2];
  }

  /**
   * The pool index of the frame shown, or -1. A frozen action (frameIndex -1, which update turns
   * into a restart) holds the frame it restarts at.
   */
  private int shown() {
    if (action == null || frameIndex >= action.length) {
      return -1;
    }
    return action[frameIndex >= 0 ? frameIndex : direction == 1 ? action.length - 1 : 0];
  }

  public void paint(Graphics g) {
    int c = shown();
    if (c < 0) {
      return;
    }
    setBounds();
    g.setColor(colors[c]);
    g.fillRect(x + bounds[0], baseY + bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
  }

  /** Draws at (x, baseY) minus origin {ox, oy}, or minus the camera when origin is null. */
  public void paint(Graphics g, int[] origin) {
    int sx = x, sy = baseY;
    // The position is shifted to screen coordinates for the draw, then restored.
    x -= origin == null ? Camera.x : origin[0];
    baseY -= origin == null ? Camera.y : origin[1];
    paint(g);
    x = sx;
    baseY = sy;
  }

  public void setPosition(int px, int py) {
    x = px;
    baseY = py;
  }

  public void release() {
    // Only this instance's references are dropped. The template itself keeps its arrays.
    frames = null;
    colors = null;
    actions = null;
    action = null;
  }

  public void setFlag(int mask) {
    flags |= mask;
    // Direction changes at once, but frameIndex moves the new way only from the next frame step
    // on.
    direction = (flags & 2) != 0 ? 1 : 0;
  }

  public void clearFlag(int mask) {
    flags &= ~mask;
    direction = (flags & 2) != 0 ? 1 : 0;
  }

  public boolean hasFlag(int mask) {
    return (flags & mask) != 0;
  }
}
