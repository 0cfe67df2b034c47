package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13: in level 0 the player climbs the ladder (x 288) with up, hangs from the block's ledge
 * corner (tile 2 at x 464, y 160) when jumping at it and climbs onto it with up, drops through
 * the tile-17 platform (y 144) with down twice, and swings on the rope.
 */
public class ClimbTest {

  @Test
  public void ladderLedgeAndDropThrough() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(296, 208);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.hold(GameDriver.UP, 1800);
    GameDriver.waitFor(p, 0, 2000);
    assertEquals(80 << 8, p.y);

    p.setPosition(500, 208);
    p.setFacing(-1);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.start().keyPressed(GameDriver.LEFT);
    GameDriver.sleep(80);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(600);
    GameDriver.start().keyReleased(GameDriver.LEFT);
    assertEquals(14, p.state);
    GameDriver.press(GameDriver.UP);
    GameDriver.waitFor(p, 0, 2000);
    assertEquals(160 << 8, p.y);
    assertTrue(p.x < 464 << 8);

    p.setPosition(80, 144);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.sleep(300);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.waitFor(p, 0, 2000);
    assertEquals(208 << 8, p.y);

    // The rope (record 26, x 520) is caught in a jump, swung with right and left with fire.
    p.setPosition(520, 208);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.press(GameDriver.FIRE);
    for (long end = System.currentTimeMillis() + 1500; p.state != 26
        && System.currentTimeMillis() < end;) {
      GameDriver.sleep(20);
    }
    assertEquals(26, p.state);
    int x = p.x;
    GameDriver.hold(GameDriver.RIGHT, 300);
    GameDriver.sleep(100);
    assertTrue(p.x != x);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(6, p.state);
  }
}
