package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J23 and the continue of J6/J21: a save, then a restart (the statics start over and the game's
 * loads run again) brings back the level, event flags and counters, scores and music setting, and
 * a continue (the menu's calls behind the emulator check) loads the saved level and gives the new
 * player the saved stats, which the level-start saves keep.
 */
public class SaveTest {

  @Test
  public void restartRestoresTheSlot() {
    GameDriver.toTitle();
    GameScreen.currentLevel = 1;
    WorldManager.eventFlags = new short[] { 0, 7 };
    WorldManager.eventCounters = new short[] { 3 };
    GameScreen.highScores[2] = 900;
    GameScreen.highScoreNames[2] = "丙";
    SoundManager.enabled = true;
    GameScreen.player = new PlayerActor();
    GameScreen.player.stats[38] = 1234;
    SaveSlotStorage.save("EVIL_HUNTER2_GAME", 1);

    GameScreen.player = null;
    GameScreen.gameData.stats = null;
    GameScreen.currentLevel = 0;
    WorldManager.eventFlags = new short[2];
    WorldManager.eventCounters = new short[1];
    GameScreen.highScores[2] = 0;
    SoundManager.enabled = false;
    GameScreen.levelData.loadScores();
    GameScreen.levelData.loadSettings();
    assertEquals(900, GameScreen.highScores[2]);
    assertEquals("丙", GameScreen.highScoreNames[2]);
    assertTrue(SoundManager.enabled);
    assertTrue(SaveSlotStorage.load("EVIL_HUNTER2_GAME", 1));
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(7, WorldManager.eventFlags[1]);
    assertEquals(3, WorldManager.eventCounters[0]);

    GameScreen.gameMode = 1;
    GameScreen.changeScreen(3);
    GameDriver.waitScreen(4, 8000);
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(1234, GameScreen.player.stats[38]);
  }
}
