package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J17, J18, J20, J22: the level events of tools/script_data.py. Play starts behind the emulator
 * check with the calls the menu makes; the player is put into an event's box (x in pixels, the
 * boxes are whole columns) and the keys a player presses answer the screens the script opens.
 */
public class ScriptTest {

  // tools/script_data.py: NPC_BOX, SHRINE_BOX, EXIT0_BOX, EXIT1_BOX, SPAWN0/1, TILE, CHOICE
  static final int NPC_X = 136, SHRINE_X = 264, EXIT0_X = 628, EXIT1_X = 8, SPAWN0_X = 600,
      SPAWN1_X = 48, TILE_X = 8, TILE_Y = 9, TILE_VALUE = 17;

  /**
   * Indexed by screenState, so states must stay below 32; runUntil marks each state it passes
   * through, and tests that read it clear it first.
   */
  private static final boolean[] seen = new boolean[32];

  private static void moveTo(int x) {
    GameScreen.player.x = x << 8;
  }

  /**
   * Waits for the screen with no move or wait script running, pressing OK/fire in dialogs,
   * choices (first option) and the bonus.
   */
  private static void runUntil(int state, long timeout) {
    long end = System.currentTimeMillis() + timeout;
    // Only a state match with no move or wait script running ends the loop early; at the timeout
    // the assert checks the state alone.
    while ((GameScreen.screenState != state
        || WorldManager.moveScriptCount + WorldManager.waitScriptCount > 0)
        && System.currentTimeMillis() < end) {
      int s = GameScreen.screenState;
      seen[s] = true;
      // && binds tighter than ||, so 15 and 18 are always answered and 16 only while the bonus is
      // active.
      if (s == 15 || s == 18 || s == 16 && GameScreen.bonusActive) {
        GameDriver.press(GameDriver.FIRE);
      } else {
        GameDriver.sleep(20);
      }
    }
    assertEquals(state, GameScreen.screenState);
  }

  static void talkToNpc() {
    // Waiting for 16 first keeps runUntil(4) from returning on the play screen before the script
    // has started.
    moveTo(NPC_X);
    GameDriver.press(GameDriver.UP);
    runUntil(16, 3000);
    runUntil(4, 20000);
    assertFalse(WorldManager.busy);
  }

  /** J17: dialog with paging, choice, camera pan, sequence, move and wait scripts, back to play. */
  @Test
  public void npcScriptReturnsToPlay() {
    GameDriver.play(0);
    java.util.Arrays.fill(seen, false);
    talkToNpc();
    // The dialog, choice, pan and sequence screens must each have shown during the talk.
    assertTrue(seen[15] && seen[18] && seen[17] && seen[19]);
    // runUntil answers every choice with fire, which takes the first option (0).
    assertEquals(0, LevelData.choiceResults[0]);
    assertEquals(1, WorldManager.eventFlags[0]);
    // x is fixed point; the NPC must end at least 136 + 40 = 176 pixels.
    assertTrue(WorldManager.findNpc((short) 1).x >> 8 >= NPC_X + 40); // the move step: +40
    GameDriver.sleep(200);
    assertEquals(4, GameScreen.screenState);
  }

  /** J17: up at x 304..336 of the high floor plays the sequence in play, where OK skips it. */
  @Test
  public void sequenceInPlaySkippedWithOk() {
    GameDriver.play(0);
    // setPosition takes pixels, unlike the fixed-point x field.
    GameScreen.player.setPosition(320, 80);
    GameDriver.sleep(300);
    GameDriver.press(GameDriver.UP);
    GameDriver.waitScreen(4, 1000);
    assertEquals(0, GameScreen.activeAnimIndex);
    GameDriver.press(GameDriver.SOFT_LEFT);
    // -1 means no sequence is playing.
    assertEquals(-1, GameScreen.activeAnimIndex);
  }

  /**
   * J18: the exits change level at the spawn points; the map change and record 23's saved state
   * survive the round trip.
   */
  @Test
  public void levelChangeAndReturn() {
    GameDriver.play(0);
    talkToNpc();
    assertEquals(TILE_VALUE, GameScreen.map.tiles.getTile(TILE_X, TILE_Y));
    // Enemies 5 and 6 are saved with record 23 (always active) and are off the view on return.
    moveTo(SPAWN0_X - 40);
    GameDriver.sleep(300);
    TrapKindsTest.rec(23).stats[1] = 7;
    moveTo(EXIT0_X);
    GameDriver.waitScreen(3, 2000);
    GameDriver.waitScreen(4, 10000);
    assertEquals(1, GameScreen.currentLevel);
    // Within 16 pixels of the spawn point.
    assertEquals(SPAWN1_X, GameScreen.player.x >> 8, 16);
    moveTo(EXIT1_X);
    GameDriver.waitScreen(3, 2000);
    GameDriver.waitScreen(4, 10000);
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(SPAWN0_X, GameScreen.player.x >> 8, 16);
    assertEquals(-1, GameScreen.player.facing);
    assertEquals(7, TrapKindsTest.rec(23).stats[1]);
    assertEquals(TILE_VALUE, GameScreen.map.tiles.getTile(TILE_X, TILE_Y));
    assertEquals(1, WorldManager.eventFlags[0]);
  }

  /** J20: the shrine's script opens the attributes with the current item; back returns to play. */
  @Test
  public void attributes() {
    GameDriver.play(0);
    moveTo(SHRINE_X);
    GameDriver.press(GameDriver.UP);
    runUntil(20, 3000);
    assertEquals(0, WorldManager.currentItem());
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(4, 1000);
  }

  /**
   * J22: once the boss is beaten the ending scrolls, then the score screen takes a name typed
   * with the keypad's multi-tap ('*' deletes; left empty it is 无名) into the table.
   */
  @Test
  public void endingToNameEntry() throws Exception {
    GameDriver.play(1);
    GameScreen.player.stats[38] = 30000; // a high score
    // The boss's health at 0, as a finishing hit leaves it (BossTest kills it with the player's
    // attacks): the boss-beaten event runs its script, which ends in the ending (28).
    moveTo(400);
    GameDriver.sleep(300);
    WorldManager.findNpc(GameScreen.focusedActorIndex).stats[1] = 0;
    runUntil(28, 5000);
    // The static field is read through reflection, hence the null instance.
    assertEquals(2, GameDriver.field("gameEndLineCount").getInt(null));
    GameDriver.hold(GameDriver.FIRE, 2500);
    GameDriver.waitScreen(26, 6000);
    assertTrue(GameScreen.isHighScore);
    // Multi-tap: 2, 2 gives A then B; 3, 3, 3 gives D, E, F, so "BF".
    GameDriver.press('2');
    GameDriver.press('2'); // second tap: A becomes B
    GameDriver.press('3');
    GameDriver.press('3');
    GameDriver.press('3');
    assertEquals("BF", GameScreen.nameEntry.text);
    GameDriver.press('*');
    // After the pause the next '2' starts a new letter instead of cycling the last one.
    GameDriver.sleep(1200); // the pending letter times out
    GameDriver.press('2');
    assertEquals("BA", GameScreen.nameEntry.text);
    GameDriver.press(GameDriver.SOFT_RIGHT); // back on the pending A only confirms it
    assertEquals("BA", GameScreen.nameEntry.text);
    // "B" is deleted here and the '*' after it empties the text.
    GameDriver.press(GameDriver.SOFT_RIGHT); // then back deletes
    GameDriver.press('*');
    assertEquals("", GameScreen.nameEntry.text);
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitScreen(25, 1000);
    // The empty name is stored as 无名 in the top slot.
    assertEquals("无名", GameScreen.highScoreNames[0]);
    assertEquals(30000, GameScreen.highScores[0]);
  }
}
