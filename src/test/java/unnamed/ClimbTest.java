package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13: in level 0 the player climbs the ladder (x 288) with up, stopping on it in his pose, hangs
 * from the block's ledge corner (tile 2 at x 464, y 160) when jumping at it and climbs onto it
 * with up, drops through the tile-17 platform (y 144) with down twice, swings on the rope,
 * hanging at its end, and crouched against the block's wall finds no room to climb with up.
 */
public class ClimbTest {

  @Test
  public void ladderLedgeAndDropThrough() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(296, 208);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    // Stopped halfway up, he holds his pose: drawn, with a body.
    GameDriver.hold(GameDriver.UP, 1000);
    short[] box = new short[4];
    for (int i = 0; i < 10; i++) {
      GameDriver.sleep(20);
      p.animation.getBox(0, box);
      assertTrue(box[3] > box[1]);
    }
    assertEquals(24, p.state);
    GameDriver.hold(GameDriver.UP, 1800);
    GameDriver.waitFor(p, 0, 2000);
    assertEquals(80 << 8, p.y);

    p.setPosition(471, 208); // against the block's wall
    p.setFacing(-1);
    GameDriver.sleep(200);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(800);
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
    for (int i = 0; i < 10; i++) { // at the rope's end
      assertEquals(p.pumpLevel, Math.hypot(p.x - p.pivotX, p.y - p.pivotY) / 256, 2);
      GameDriver.sleep(20);
    }
    int x = p.x;
    GameDriver.hold(GameDriver.RIGHT, 300);
    GameDriver.sleep(100);
    assertTrue(p.x != x);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(6, p.state);

    // Crouched against the block's wall, up finds no room to climb to: he stays out of the wall.
    p.setPosition(472, 208);
    p.setFacing(-1);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.hold(GameDriver.DOWN, 300);
    GameDriver.sleep(500); // the crouch has settled
    GameDriver.press(GameDriver.UP);
    GameDriver.sleep(1200);
    assertEquals(472 << 8, p.x);
    assertEquals(208 << 8, p.y);
  }
}
