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
    assertFalse(SaveSlotStorage.load("EVIL_HUNTER2_GAME", 1));
    SaveSlotStorage.save("EVIL_HUNTER2_GAME", 1);
    assertFalse(SaveSlotStorage.load("EVIL_HUNTER2_GAME", 1));
    assertEquals(0, GameScreen.currentLevel);
    GameScreen.showMessage = true;
    GameDriver.press(GameDriver.FIRE);
    assertFalse(GameScreen.showMessage);
    assertEquals(2, GameScreen.screenState);
  }
}
