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
    Actor.setActorData(7, (short) 2, 2); // the two plain enemies out of the way
    Actor.setActorData(8, (short) 2, 2);
    p.setPosition(420, 208);
    GameDriver.sleep(300);
    Actor part = GameScreen.actors[GameScreen.actorActivatedIndex[5]];
    Actor boss = GameScreen.actors[GameScreen.actorActivatedIndex[1]];
    int dx = part.x - boss.x;
    int score = p.stats[38];
    // He faces the boss and presses fire whenever he stands, as the help tells: he wins.
    for (long end = System.currentTimeMillis() + 10000; bf.hitPoints > 0
        && System.currentTimeMillis() < end;) {
      if (p.state == 0) {
        GameDriver.press(GameDriver.FIRE);
      }
      GameDriver.sleep(40);
    }
    assertTrue(bf.hitPoints <= 0);
    assertTrue(p.stats[1] > 0);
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
