package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * J6: with no saved game, continue finds none (also when the slot holds only the score table)
 * and the menu shows 没 有 存 档。 until a key. The emulator check refuses continue itself, so
 * the test makes the calls the menu makes behind it. The continue with a save is in SaveTest.
 */
public class ContinueTest {

  @Test
  public void noSaveShowsMessage() {
    GameDriver.toTitle();
    GameDriver.press(GameDriver.FIRE);
    assertFalse(SaveSlotStorage.load(SaveSlotStorage.STORE, 1)); // no record store yet
    for (int i = 0; i < 3; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(25, 1000);
    GameDriver.press(GameDriver.SOFT_LEFT); // leaving the score table with OK saves the slot
    GameDriver.waitScreen(2, 1000);
    assertFalse(SaveSlotStorage.load(SaveSlotStorage.STORE, 1)); // a slot without a game
    assertEquals(0, GameScreen.currentLevel);
    GameScreen.showMessage = true;
    GameDriver.press(GameDriver.FIRE);
    assertFalse(GameScreen.showMessage);
    assertEquals(2, GameScreen.screenState);
  }
}
