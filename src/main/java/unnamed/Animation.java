package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class Animation {
  public int loopCount, frameIndex, direction, timerTicks, x, baseY;
  public short[] bounds = new short[4];
  public Animation() {}
  public Animation(Animation template, int x, int y) {}
  public Animation(Animation template, int x, int y, int action) {}
  public void update() {}
  public void paint(Graphics g) {}
  public void paint(Graphics g, int[] origin) {}
  public void setPosition(int x, int y) {}
  public void release() {}
  public void setAction(int action) {}
  public void setFlag(int mask) {}
  public void clearFlag(int mask) {}
  public boolean hasFlag(int mask) { return false; }
  public void getBox(int id, short[] dest) {}
}
