package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J14 and J21: an enemy of level 0 walks up to the player and hurts him; the player's attacks hurt
 * it until it dies (its record is marked destroyed); at 0 health the player dies (screen 23).
 */
public class EnemyTest {

  @Test
  public void enemyHurtsAndDiesThenPlayerDies() {
    PlayerActor p = GameDriver.play(0);
    p.setPosition(392, 208);
    p.setFacing(-1);
    for (long end = System.currentTimeMillis() + 5000; p.stats[1] == 100
        && System.currentTimeMillis() < end;) {
      GameDriver.sleep(20);
    }
    assertTrue(p.stats[1] < 100);
    Actor e = GameScreen.actors[GameScreen.actorActivatedIndex[5]];
    assertTrue(GameDriver.attackUntilDead(5, 6000));
    assertTrue(e.stats[1] <= 0);
    assertTrue(GameScreen.actorActivatedIndex[5] < 0);

    // The second enemy (record 6) finishes a player at 5 health.
    p.setPosition(470, 208);
    p.setFacing(1);
    p.stats[1] = 5; // one hit from death, so that the test need not wait out ten
    GameDriver.waitScreen(23, 6000);
  }
}
