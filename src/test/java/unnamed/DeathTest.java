package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J21 after the death itself (EnemyTest reaches 23): the notice, then the prompt, whose OK reloads
 * the level from the save with the saved stats (gameMode 1), the level script's map change kept
 * with its flag, and whose back goes to the menu; a key during the notice skips it.
 */
public class DeathTest {

  /** The player takes a deadly hit and waits for the death screen. */
  private static void die(PlayerActor p) {
    p.stats[1] = 0;
    p.setTrigger(0x40100000);
    GameDriver.waitScreen(23, 4000);
  }

  @Test
  public void okReloadsTheSaveBackGoesToMenu() {
    PlayerActor p = GameDriver.play(0);
    p.stats[38] = 1234;
    SaveSlotStorage.save(SaveSlotStorage.STORE, 1); // as at a level start
    p.stats[38] = 5000; // gained after the save: lost with the death
    ScriptTest.talkToNpc(); // its flag is set and its plank laid after the save
    die(p);
    assertTrue(GameScreen.deathTimer > 0); // 你已经死亡。
    for (long end = System.currentTimeMillis() + 2000; GameScreen.deathTimer > 0
        && System.currentTimeMillis() < end;) {
      GameDriver.sleep(20);
    }
    assertEquals(0, GameScreen.deathTimer); // 是否继续游戏?
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitScreen(3, 1000);
    assertEquals(1, GameScreen.gameMode);
    GameDriver.waitScreen(4, 6000);
    p = GameScreen.player;
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(1234, p.stats[38]);
    assertEquals(100, p.stats[1]);
    assertEquals(1, WorldManager.eventFlags[0]); // the plank is there with its flag
    assertEquals(ScriptTest.TILE_VALUE,
        GameScreen.map.tiles.getTile(ScriptTest.TILE_X, ScriptTest.TILE_Y));
    GameDriver.waitFor(p, 0, 3000);

    die(p);
    GameDriver.press(GameDriver.FIRE); // skips the notice
    assertEquals(0, GameScreen.deathTimer);
    assertEquals(23, GameScreen.screenState);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
  }
}
