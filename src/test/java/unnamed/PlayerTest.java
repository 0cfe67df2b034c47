package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13: in level 0 the player walks, dashes, jumps and lands, guards with 0 and attacks with fire;
 * walking into the pushable object (record 29, flag 16) on the high floor pushes it (state 19).
 */
public class PlayerTest {

  @Test
  public void walkJumpGuardAttack() {
    PlayerActor p = GameDriver.play(0);
    int x = p.x;
    GameDriver.hold(GameDriver.RIGHT, 600);
    assertTrue(p.x > x + (20 << 8));
    assertEquals(1, p.facing);
    GameDriver.waitFor(p, 0, 2000);
    // 7 dashes left, faster than the walk.
    int walked = p.x - x;
    x = p.x;
    GameDriver.hold(55, 600);
    assertTrue(x - p.x > walked);
    assertEquals(-1, p.facing);
    GameDriver.waitFor(p, 0, 2000);

    int ground = p.y, top = ground;
    GameDriver.start().keyPressed(GameDriver.FIRE);
    for (int i = 0; i < 20; i++) {
      GameDriver.sleep(20);
      top = Math.min(top, p.y);
    }
    GameDriver.start().keyReleased(GameDriver.FIRE);
    assertTrue(top < ground - (30 << 8));
    GameDriver.waitFor(p, 0, 3000);
    assertEquals(ground, p.y);

    GameDriver.hold(48, 80);
    assertEquals(28, p.state);
    assertEquals(9, p.stats[37]);
    GameDriver.waitFor(p, 0, 2000);

    // Next to a crate (record 7 at x 184) fire attacks instead of jumping.
    p.setPosition(160, 208);
    p.setFacing(1);
    GameDriver.sleep(200);
    GameDriver.hold(GameDriver.FIRE, 80);
    assertEquals(3, p.state);
    assertEquals(35, p.actionId);
    // The hit landed, so fire again goes on with the combo.
    GameDriver.hold(GameDriver.FIRE, 80);
    assertEquals(36, p.actionId);
  }

  @Test
  public void pushesTheObject() {
    PlayerActor p = GameDriver.play(0);
    p.setPosition(296, 80);
    GameDriver.waitFor(p, 0, 2000);
    Actor o = TrapKindsTest.rec(29);
    int x = o.x;
    GameDriver.start().keyPressed(GameDriver.LEFT);
    GameDriver.sleep(500);
    assertEquals(19, p.state);
    GameDriver.start().keyReleased(GameDriver.LEFT);
    assertTrue(o.x < x - (8 << 8));
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.sleep(100);
    x = o.x;
    GameDriver.sleep(300);
    assertEquals(x, o.x);
    // Pushed off the floor's end it falls, and the push ends.
    GameDriver.start().keyPressed(GameDriver.LEFT);
    assertTrue(TrapKindsTest.until(() -> !o.pinned, 3000));
    GameDriver.sleep(80);
    assertTrue(p.target != o && p.state != 19);
    GameDriver.start().keyReleased(GameDriver.LEFT);
  }
}
