package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J9: the score table is read from the record store; leaving it (menu item 3) saves it. */
public class HighScoreTest {

  @Test
  public void tableReadFromStoreAndSavedOnBack() {
    GameDriver.toTitle();
    GameScreen.highScores[0] = 500;
    GameScreen.highScoreNames[0] = "甲";
    SaveSlotStorage.save("EVIL_HUNTER2_GAME", 1);
    GameScreen.highScores[0] = 0;
    GameScreen.levelData.loadScores();
    assertEquals(500, GameScreen.highScores[0]);
    assertEquals("甲", GameScreen.highScoreNames[0]);
    GameDriver.press(GameDriver.FIRE);
    for (int i = 0; i < 3; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(25, 1000);
    GameScreen.highScores[1] = 300;
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
    GameScreen.highScores[1] = 0;
    GameScreen.levelData.loadScores();
    assertEquals(300, GameScreen.highScores[1]);
  }
}
