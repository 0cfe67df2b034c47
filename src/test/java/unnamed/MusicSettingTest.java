package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J10: menu item 5 switches the music on (是) and the setting is kept in the save. */
public class MusicSettingTest {

  @Test
  public void yesTurnsMusicOnAndIsSaved() {
    GameDriver.toTitle();
    GameDriver.press(GameDriver.FIRE);
    for (int i = 0; i < 5; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(21, 1000);
    GameDriver.press(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(2, 1000);
    assertTrue(SoundManager.enabled);
    assertEquals(1, SoundManager.currentTrack);
    SaveSlotStorage.save("EVIL_HUNTER2_GAME", 1);
    SoundManager.enabled = false;
    GameScreen.levelData.loadSettings();
    assertTrue(SoundManager.enabled);
  }
}
