package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J15 (part): the moving platform of level 0 (record 17) carries the player and the ObjectActor
 * it owns (record 28, class 28), and the carry ends with a jump off it; a crate (record 7) broken
 * by the player's attacks from next to it drops its item, which the player picks up (score 50)
 * with no identity swap.
 */
public class LevelObjectTest {

  @Test
  public void platformCarriesAndItemIsPickedUp() {
    PlayerActor p = GameDriver.play(0);
    p.setPosition(316, 150);
    GameDriver.sleep(600);
    Actor platform = GameScreen.actors[GameScreen.actorActivatedIndex[17]];
    assertSame(platform, p.target);
    int x = p.x;
    GameDriver.sleep(800);
    assertTrue(p.x > x + (20 << 8));
    assertEquals(platform.y - (8 << 8), p.y);
    assertSame(platform, p.target);
    Actor rider = GameScreen.actors[GameScreen.actorActivatedIndex[28]];  // owned by 17
    assertEquals(platform.x + (16 << 8), rider.x);
    GameDriver.start().keyPressed(GameDriver.LEFT); // a jump off it
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(400);
    GameDriver.start().keyReleased(GameDriver.LEFT);
    GameDriver.waitFor(p, 0, 3000);
    assertNull(p.target);
    x = p.x;
    GameDriver.sleep(400);
    assertEquals(x, p.x);

    p.setPosition(180, 208); // next to it: the new item lies in the attack box
    p.setFacing(1);
    GameDriver.sleep(300);
    int score = p.stats[38];
    assertTrue(GameDriver.attackUntilDead(7, 8000));
    GameDriver.waitFor(p, 0, 3000);
    GameDriver.hold(GameDriver.RIGHT, 400);
    GameDriver.sleep(200);
    assertEquals(score + 50, p.stats[38]);
    assertNull(p.savedState);
  }
}
