package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J23 and the continue of J6/J21: entering level 1 through level 0's exit saves the slot (level,
 * player stats, event flags and counters, level scripts' map changes, scores, music setting).
 * Those statics are then wiped and the continue's own loads, the calls menu item 1 makes behind
 * the emulator check, bring them back: SaveSlotStorage.load, then the level loading in gameMode 1,
 * which gives the new player the saved stats. The record store lives in the test's JVM, so no
 * new MIDlet is started.
 */
public class SaveTest {

  @Test
  public void levelEntrySavesAndContinueRestores() {
    // Level 0 is entered through the same calls the menu makes, so the exit at EXIT0_X leads to
    // level 1.
    PlayerActor p = GameDriver.play(0);
    p.stats[38] = 1234;
    WorldManager.eventFlags[0] = 1; // the NPC's event is done (a kept flag), its plank laid
    // The position packs the column above bit 12: 8 << 12 | 9 = 32777, the tile the last assert
    // reads back in level 0.
    GameScreen.storeActorState(1, 0, ScriptTest.TILE_X << 12 | ScriptTest.TILE_Y,
        new short[] { 0, ScriptTest.TILE_VALUE });
    WorldManager.eventCounters[0] = 3;
    GameScreen.highScores[2] = 900; // an entry in the table
    GameScreen.highScoreNames[2] = "丙";
    SoundManager.enabled = true; // as the music setting (J10) leaves it
    // x is fixed point with 8 fraction bits: 628 << 8 = 160768 puts the player in level 0's exit
    // box.
    p.x = ScriptTest.EXIT0_X << 8;
    // Waiting for the loading screen (3) first keeps the wait for play (4) from being met by the
    // play screen still showing.
    GameDriver.waitScreen(3, 2000);
    GameDriver.waitScreen(4, 10000);
    GameDriver.sleep(200); // the entry saves right after it enters play
    assertEquals(1, GameScreen.currentLevel);

    // Each saved static is set to a value other than the saved one, so the asserts below can only
    // pass through the load.
    GameScreen.player.stats[38] = 0;
    GameScreen.gameData.stats = null;
    GameScreen.currentLevel = 0;
    WorldManager.eventFlags[0] = 0;
    WorldManager.eventCounters[0] = 0;
    GameScreen.savedActorStates.clear();
    GameScreen.highScores[2] = 0;
    GameScreen.highScoreNames[2] = "";
    SoundManager.enabled = false;
    assertTrue(SaveSlotStorage.load(SaveSlotStorage.STORE, 1));
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(1, WorldManager.eventFlags[0]);
    assertEquals(3, WorldManager.eventCounters[0]);
    assertEquals(900, GameScreen.highScores[2]);
    assertEquals("丙", GameScreen.highScoreNames[2]);
    assertTrue(SoundManager.enabled);
    SoundManager.enabled = false;
    SoundManager.stop();

    // Mode 1 with the loading screen is the continue's level loading, which hands the loaded stats
    // to the new player.
    GameScreen.gameMode = 1;
    GameScreen.changeScreen(3);
    GameDriver.waitScreen(4, 8000);
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(1234, GameScreen.player.stats[38]);
    // Level 1's exit leads back to level 0, where the stored tile must be laid again.
    GameScreen.player.x = ScriptTest.EXIT1_X << 8; // back in level 0 the plank is there
    GameDriver.waitScreen(3, 2000);
    GameDriver.waitScreen(4, 10000);
    assertEquals(ScriptTest.TILE_VALUE,
        GameScreen.map.tiles.getTile(ScriptTest.TILE_X, ScriptTest.TILE_Y));
  }
}
