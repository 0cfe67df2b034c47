package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class BattleField extends Actor {
  public int targetSlot = -1;
  public int hitPoints;
  public void reset() {}
  public void bindActor(short idx) {}
  public void start() {}
  public void addLinkedActor(int slot) {}
  public void updateLinks() {}
  public void paint(Graphics g) {}
}
