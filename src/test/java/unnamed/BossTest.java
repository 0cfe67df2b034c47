package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J19 (the actor part): level 1 binds the boss (record 1) to GameScreen.specialEffects, whose
 * hitPoints follow the boss's health as the player's attacks hurt it until it dies; its weak point
 * (record 5, class 201) follows it; BattleField.kills counts the kill.
 */
public class BossTest {

  @Test
  public void bossBoundHurtThroughWeakPointAndKilled() {
    PlayerActor p = GameDriver.play(1);
    BattleField bf = GameScreen.specialEffects;
    assertEquals(1, bf.actorIndex);
    assertEquals(60, bf.hitPoints);
    p.setPosition(420, 208);
    GameDriver.sleep(300);
    Actor part = GameScreen.actors[GameScreen.actorActivatedIndex[5]];
    Actor boss = GameScreen.actors[GameScreen.actorActivatedIndex[1]];
    p.stats[5] = 25;
    int dx = part.x - boss.x;
    int kills = BattleField.kills;
    for (long end = System.currentTimeMillis() + 8000; bf.hitPoints > 0
        && System.currentTimeMillis() < end;) {
      p.setPosition((boss.x >> 8) - 24, 208);
      p.setFacing(1);
      p.flashTimer = 1000;
      GameDriver.press(GameDriver.FIRE);
      GameDriver.sleep(200);
    }
    assertTrue(bf.hitPoints <= 0);
    assertEquals(dx, part.x - boss.x);
    GameDriver.sleep(2000);
    assertEquals(kills + 1, BattleField.kills);
  }
}
