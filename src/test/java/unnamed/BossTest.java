package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J19: level 1 binds the boss (record 1) to GameScreen.specialEffects, whose hitPoints follow the
 * boss's health as the player's attacks hurt it until it dies; its weak point (record 5, class
 * 201) follows it; the kill is counted, and the boss-beaten script's bonus panel adds 10 points a
 * kill.
 */
public class BossTest {

  @Test
  public void bossBoundKilledAndBonusPaid() {
    PlayerActor p = GameDriver.play(1);
    BattleField bf = GameScreen.specialEffects;
    assertEquals(1, bf.actorIndex);
    assertEquals(60, bf.hitPoints);
    p.setPosition(420, 208);
    GameDriver.sleep(300);
    Actor part = GameScreen.actors[GameScreen.actorActivatedIndex[5]];
    Actor boss = GameScreen.actors[GameScreen.actorActivatedIndex[1]];
    int dx = part.x - boss.x;
    int score = p.stats[38];
    for (long end = System.currentTimeMillis() + 8000; bf.hitPoints > 0
        && System.currentTimeMillis() < end;) {
      p.setPosition((boss.x >> 8) - 24, 208); // the boss's hits knock the player back
      p.setFacing(1);
      // Standing still and only attacking, the player loses to the boss (10 a hit each way, the
      // boss hits more often): the flash after a hit, in which he cannot be hurt, is kept on.
      p.flashTimer = 1000;
      GameDriver.press(GameDriver.FIRE);
      GameDriver.sleep(100);
    }
    assertTrue(bf.hitPoints <= 0);
    assertEquals(dx, part.x - boss.x);
    GameDriver.waitScreen(16, 3000);
    for (long end = System.currentTimeMillis() + 3000; !GameScreen.bonusActive
        && System.currentTimeMillis() < end;) {
      GameDriver.sleep(20);
    }
    assertTrue(GameScreen.bonusActive); // 消灭敌人 …
    assertEquals(1, GameScreen.bonusPoints);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(15, 3000);
    assertEquals(score + 10, p.stats[38]);
  }
}
