package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J10: menu item 5 switches the music on (是, the level's track starts) and off (否, it stops).
 * That the setting is kept in the save is checked with the rest of the slot in SaveTest.
 */
public class MusicSettingTest {

  private static void openSetting() throws Exception {
    for (int i = 0; i < 7 && GameDriver.field("menuCursor").getInt(null) != 5; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(21, 1000);
  }

  @Test
  public void yesTurnsMusicOnNoTurnsItOff() throws Exception {
    GameDriver.toTitle();
    GameDriver.press(GameDriver.FIRE);
    openSetting();
    GameDriver.press(GameDriver.UP); // from 否, the current setting, to 是
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(2, 1000);
    assertTrue(SoundManager.enabled);
    assertEquals(1, SoundManager.currentTrack);
    openSetting();
    GameDriver.press(GameDriver.DOWN); // from 是 to 否
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(2, 1000);
    assertFalse(SoundManager.enabled);
    assertEquals(0, SoundManager.currentTrack);
  }
}
