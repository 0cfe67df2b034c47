package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J12 and the world under J13-J19: level 0 loads through the loading screen into play with its
 * map, animations and records, and the camera follows the player along the map.
 */
public class WorldTest {

  @Test
  public void levelLoadsAndCameraFollows() {
    GameDriver.play(0);
    MapLoader tiles = GameScreen.map.tiles;
    assertEquals(640, tiles.width);
    assertEquals(10, tiles.getTile(0, 13));
    assertEquals(17, tiles.getTile(3, 9));
    assertEquals(1, tiles.getTile(18, 8));
    // Column -1, outside the map, still reads 10.
    assertEquals(10, tiles.getTile(-1, 0));
    assertEquals(33, LevelData.actorCount);
    // Record 0's first data entry is its type, whose class is 1.
    assertEquals(1, LevelData.classIds[LevelData.actorData[LevelData.actorOffsets[0]]]);
    assertEquals(LevelData.actorCount, GameScreen.actorVisibilityMask.length);
    assertNotNull(LevelData.animations[0]);
    assertNotNull(GameScreen.player.animation);
    assertEquals(0, Camera.x);
    // After 1.5 s at 600 pixels the camera must have followed, and its right bound is x + 240.
    GameScreen.player.x = 600 << 8;
    GameDriver.sleep(1500);
    assertTrue(Camera.x >= 300);
    assertEquals(Camera.x + 240, Camera.bounds[2]);
    assertTrue(GameScreen.actorActivatedIndex[0] >= 0);
  }
}
