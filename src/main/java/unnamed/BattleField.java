package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameScreen.specialEffects binds the boss (the record a class-200 record names):
 * start() activates it, addLinkedActor takes its parts (ObjectActors owned by it), updateLinks
 * runs the parts of classes 52 and 201 (which GameScreen skips) and keeps hitPoints = the boss's
 * stats[1] (0 or less once it is killed), paint draws those parts and the boss's health bar. kills
 * counts the enemies killed in the level (for the kill bonus). The BattleField of a class-3 record
 * is a battle zone: as a TrapActor it runs updateBattleZone.
 */
public class BattleField extends TrapActor {
  public static int kills;
  public int targetSlot = -1;
  public int hitPoints;
  private final int[] links = new int[8];
  private int linkCount;

  public void reset() {
    // kills is static, so this also restarts the level's kill count.
    linkCount = hitPoints = kills = 0;
    targetSlot = actorIndex = -1;
  }

  public void bindActor(short idx) {
    actorIndex = idx;
  }

  public void start() {
    Actor boss = findActor(actorIndex, true);
    // targetSlot is -1 when findActor returns no actor for the bound record.
    targetSlot = boss == null ? -1 : boss.actorSlot;
  }

  public void addLinkedActor(int slot) {
    // Parts past the eighth are dropped.
    if (linkCount < links.length) {
      links[linkCount++] = slot;
    }
  }

  private Actor link(int i) {
    Actor a = GameScreen.actors[links[i]];
    int c = LevelData.classIds[a.typeIndex];
    // A slot that another actor has since taken yields null: the part must still be in a slot, of
    // class 52 or 201, and owned by this boss.
    return a.actorSlot >= 0 && (c == 52 || c == 201) && a instanceof ObjectActor
        && ((ObjectActor) a).ownerId == actorIndex ? a : null;
  }

  public void updateLinks() {
    Actor boss = findActor(actorIndex, false);
    targetSlot = boss == null ? -1 : boss.actorSlot;
    if (boss != null) {
      // Without a boss, hitPoints keeps its last value.
      hitPoints = boss.stats[1];
    }
    for (int i = 0; i < linkCount; i++) {
      Actor a = link(i);
      if (a != null) {
        a.updateAnimation();
        a.think();
        a.move();
      }
    }
  }

  public void paint(Graphics g) {
    for (int i = 0; i < linkCount; i++) {
      Actor a = link(i);
      if (a != null) {
        a.paint(g);
      }
    }
    int max = readParam(5);
    if (hitPoints > 0 && max > 0) {
      g.setColor(0xFF0000);
      // The bar is 100 pixels at full health, so 30 of 60 gives 50 pixels.
      g.fillRect(70, 34, 100 * hitPoints / max, 4);
    }
  }
}
