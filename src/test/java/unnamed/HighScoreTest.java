package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J9: the score table opened from the menu (item 3) is saved when back leaves it for the menu,
 * and LevelData.loadScores, which GameScreen's constructor calls, reads it from the record store.
 * The way back to the pause menu is in PauseTest.
 */
public class HighScoreTest {

  @Test
  public void tableSavedOnBackAndReadAtStart() {
    GameDriver.toTitle();
    GameDriver.press(GameDriver.FIRE);
    for (int i = 0; i < 3; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(25, 1000);
    GameScreen.highScores[0] = 500; // an entry, as the name entry (J22) makes one
    GameScreen.highScoreNames[0] = "甲";
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
    GameScreen.highScores[0] = 0;
    GameScreen.highScoreNames[0] = "";
    GameScreen.levelData.loadScores();
    assertEquals(500, GameScreen.highScores[0]);
    assertEquals("甲", GameScreen.highScoreNames[0]);
  }
}
