package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * J15: the level-0 objects of tools/world_data.py met by the player (records: 8-11 and 32 crates,
 * 18 falling block (22), 19 spring pad (23), 20 ray (24), 21 hanging bar (25), 22 linker (29)
 * with 23 (27), 24 lever (30), 25 pole (31), 27 free camera (33) made by a script at x 336..384
 * of the high floor); level 1's battle zone (3, record 9). The platform (21) and the score-50
 * item are in LevelObjectTest, the rope (32) in ClimbTest.
 */
public class TrapKindsTest {

  /**
   * actorActivatedIndex maps a record to its slot in actors, negative while inactive; callers
   * dereference the result, so the record must be active.
   */
  static Actor rec(int i) {
    int s = GameScreen.actorActivatedIndex[i];
    return s < 0 ? null : GameScreen.actors[s];
  }

  /** Polls until the condition holds (checked by the caller's assert). */
  static boolean until(BooleanSupplier c, long millis) {
    // The final check runs after the loop, so the result is correct even when the timeout ends it.
    for (long end = System.currentTimeMillis() + millis; !c.getAsBoolean()
        && System.currentTimeMillis() < end;) {
      GameDriver.sleep(20);
    }
    return c.getAsBoolean();
  }

  /** A deadly hit on a crate: it dies and drops its linked record. */
  static void breakCrate(int i) {
    Actor c = rec(i);
    // Health goes to 0 before the trigger, so the hit kills the crate.
    c.stats[1] = 0;
    c.setTrigger(0x40100000);
  }

  /** Crates 8-11 drop grenades (+10), health, 100 and 200 points; crate 32 a grenade (68). */
  @Test
  public void crateDrops() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    // Health below its maximum, so the health drop shows in the check against stats[2].
    p.stats[1] = 40;
    int grenades = p.stats[37], score = p.stats[38];
    for (int k = 1; k <= 4; k++) {
      p.setPosition(100, 208);
      breakCrate(7 + k);
      GameDriver.sleep(400);
      // Walks to 208, 232, 256 and 280 pixels in turn to collect each drop.
      p.setPosition(184 + 24 * k, 208);
      GameDriver.sleep(300);
    }
    assertEquals(grenades + 10, p.stats[37]);
    assertEquals(p.stats[2], p.stats[1]);
    // The points crates give 100 + 200 = 300.
    assertEquals(score + 300, p.stats[38]);

    p.setPosition(100, 208);
    GameDriver.sleep(200);
    breakCrate(32);
    final Actor[] g = new Actor[1];
    assertTrue(until(() -> {
      // Walks the active list; the last actor of class 68 found is kept.
      for (int i = GameScreen.firstActiveActorIndex; i >= 0; i = GameScreen.actorNextIndex[i]) {
        if (LevelData.classIds[GameScreen.actors[i].typeIndex] == 68) {
          g[0] = GameScreen.actors[i];
        }
      }
      return g[0] != null;
    }, 1500));
    // The grenade runs action 76, then 77, then is removed (negative slot).
    assertEquals(76, g[0].actionId);
    assertTrue(until(() -> g[0].actionId == 77, 1500));
    assertTrue(until(() -> g[0].actorSlot < 0, 1500));
  }

  /** The block (22) shakes under the player and falls; the pad (23) throws the player up. */
  @Test
  public void fallingBlockAndSpringPad() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(232, 208);
    GameDriver.sleep(200);
    Actor block = rec(18);
    // Tile (14, 9) holds 10 while the block stands and 0 once it falls (state 3).
    assertEquals(10, GameScreen.map.tiles.getTile(14, 9));
    p.setPosition(232, 120);
    assertTrue(until(() -> block.state == 3, 3000));
    assertEquals(0, GameScreen.map.tiles.getTile(14, 9));
    assertTrue(until(() -> block.y == 208 << 8 && p.pinned, 2000));

    p.setPosition(544, 196);
    int top = 208 << 8;
    // Smaller y is higher, so the least y over one second is the top of the throw; below 60 pixels
    // means a high throw.
    for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
      top = Math.min(top, p.y);
      GameDriver.sleep(10);
    }
    assertTrue(top < 60 << 8);
    assertEquals(1, rec(19).actionId);
  }

  /**
   * Jumping into the bar (25) hangs from it at its height, down lets go; the pole (31) latches, and
   * down leaves it at its bottom.
   */
  @Test
  public void barAndPole() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(584, 208);
    GameDriver.sleep(200);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(400);
    assertEquals(18, p.state);
    // The hang is at the bar's height of 168 pixels.
    assertEquals(168 << 8, p.y);
    int x = p.x;
    GameDriver.hold(GameDriver.LEFT, 200);
    assertTrue(p.x < x - (6 << 8));
    assertEquals(168 << 8, p.y);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.waitFor(p, 0, 2000);

    p.setPosition(236, 80); // on the high floor
    GameDriver.sleep(200);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(300);
    assertEquals(25, p.state);
    // A delta of 256 is one pixel in fixed point.
    assertEquals(232 << 8, p.x, 256);
    assertTrue(until(() -> p.actionId == 98, 2000)); // holding on
    GameDriver.hold(GameDriver.DOWN, 1200); // down runs off its bottom, onto the floor
    assertTrue(p.state != 25);
    // Leaves the pole onto the high floor at 80 pixels.
    assertEquals(80 << 8, p.y);
  }

  /** Up on the linker (29) plays its sequence with the player and record 23; up at the lever. */
  @Test
  public void linkerAndLever() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(440, 160);
    GameDriver.sleep(300);
    Actor linked = rec(23);
    GameDriver.press(GameDriver.UP);
    assertEquals(20, p.state);
    int high = linked.y;
    // Tracks the record's highest point while the sequence (state 20) runs; it ends back near 120
    // pixels.
    for (long end = System.currentTimeMillis() + 3000; p.state == 20
        && System.currentTimeMillis() < end;) {
      high = Math.min(high, linked.y);
      GameDriver.sleep(10);
    }
    assertEquals(6, p.state);
    assertTrue(high < 100 << 8);
    assertEquals(120, linked.y >> 8, 2);

    p.setPosition(592, 208);
    GameDriver.waitFor(p, 0, 2000);
    GameDriver.press(GameDriver.UP);
    assertEquals(21, p.state);
    // The lever holds the player at exactly 592 pixels.
    assertEquals(592 << 8, p.x);
    assertTrue(until(() -> p.state == 0, 2000));
  }

  /** The ray (24) points down from x 560: its end stops on the player standing under it. */
  @Test
  public void rayStopsAtPlayer() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(560, 208);
    GameDriver.sleep(200);
    TrapActor ray = (TrapActor) rec(20);
    // Zeroing posY makes until wait for a freshly computed end.
    ray.posY = 0;
    assertTrue(until(() -> ray.posY != 0, 2000));
    // With the player under it the end stops at 229 pixels, 32 above the 261 it reaches once the
    // player moves to 500.
    assertEquals(176 + 53, ray.posY >> 8, 2);
    p.setPosition(500, 208);
    GameDriver.sleep(100);
    ray.posY = 0;
    assertTrue(until(() -> ray.posY != 0, 2000));
    assertEquals(208 + 53, ray.posY >> 8, 2);
  }

  /** Up at the turret post takes the free camera (33): arrows move it, # gives the keys back. */
  @Test
  public void freeCameraEndsWithHash() {
    PlayerActor p = GameDriver.playWithoutEnemies();
    p.setPosition(360, 80);
    GameDriver.sleep(300);
    GameDriver.press(GameDriver.UP);
    GameDriver.waitScreen(4, 1000);
    Actor cam = Actor.controlledActor;
    assertSame(cam, Camera.target);
    assertEquals(27, p.state);
    int x = cam.x;
    GameDriver.hold(GameDriver.RIGHT, 400);
    // 40 << 8 = 10240, i.e. 40 pixels.
    assertTrue(cam.x > x + (40 << 8));
    GameDriver.press('#');
    assertNull(Actor.controlledActor);
    assertNull(Camera.target);
    assertEquals(0, p.state);
  }

  /** Level 1's zone (3) stops the view at its box (x 240..256) until enemies 7 and 8 die. */
  @Test
  public void battleZoneLocksTheView() {
    PlayerActor p = GameDriver.play(1);
    p.setPosition(248, 208);
    // The visit at 248 arms the zone; the move to 600 then shows the view stopping at 256.
    GameDriver.sleep(400);
    p.setPosition(600, 208);
    GameDriver.sleep(600);
    assertEquals(256, Camera.x);
    // Once 7 and 8 die, the view is free to follow to 400.
    rec(7).onHurt(100);
    rec(8).onHurt(100);
    assertTrue(until(() -> Camera.x == 400, 2000));
  }
}
