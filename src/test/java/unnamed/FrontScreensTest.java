package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1, J2, J3, J7, J8, J11 and the name entry of J22 through the MIDlet, in order (one game per
 * JVM): music prompt, title prompt, menu wrap, help, about, exit cancel, name entry, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontScreensTest {

  private static GameScreen screen;

  /** A press and release with no poll in between still counts once. */
  private static void tap(int keyCode) {
    screen.keyPressed(keyCode);
    screen.keyReleased(keyCode);
    GameDriver.sleep(120);
  }

  private static Object field(String name) throws Exception {
    java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  @Test
  public void j02MusicPromptTurnsMusicOn() {
    screen = GameDriver.start();
    GameDriver.waitScreen(22, 5000);
    GameDriver.press(GameDriver.DOWN); // from 否 down wraps to 是
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(2, 2000);
    assertTrue(SoundManager.enabled);
    SoundManager.enabled = false;
    SoundManager.stop();
  }

  @Test
  public void j03TitlePromptThenMenu() throws Exception {
    assertEquals(Boolean.TRUE, field("showPressStart"));
    GameDriver.press(GameDriver.FIRE); // any key only opens the menu
    assertEquals(Boolean.FALSE, field("showPressStart"));
    assertEquals(2, GameScreen.screenState);
  }

  @Test
  public void j04MenuWrapsAndExitCancels() {
    tap(GameDriver.UP); // item 0 up wraps to 6, exit
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(8, 1000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
    tap(GameDriver.UP);
    tap(GameDriver.DOWN); // 6 down wraps to 0
    tap('8');
    tap(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(9, 1000); // item 2, help
  }

  @Test
  public void j07HelpPagesAndBack() {
    assertTrue(GameScreen.textLines.length > 6);
    assertEquals("操作说明", GameScreen.textLines[0]); // '|' breaks
    for (int i = 0; i < GameScreen.textLines.length; i++) {
      assertTrue(UIResources.defaultFont.stringWidth(GameScreen.textLines[i]) <= 210);
    }
    assertTrue(MenuManager.opened);
    GameDriver.press(GameDriver.LEFT); // first page stays
    assertEquals(0, GameScreen.textPageIndex);
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(1, GameScreen.textPageIndex);
    GameDriver.press('4');
    assertEquals(0, GameScreen.textPageIndex);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
  }

  @Test
  public void j08AboutAndBack() {
    for (int i = 0; i < 4; i++) {
      tap(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(10, 1000);
    assertEquals("关于", GameScreen.textLines[0]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
  }

  @Test
  public void j22NameEntryTypesWithTheKeypad() {
    if (GameScreen.player == null) {
      GameScreen.player = new PlayerActor();
    }
    GameScreen.player.stats[38] = 30000;
    GameScreen.changeScreen(26);
    GameDriver.sleep(200);
    assertTrue(GameScreen.isHighScore);
    GameDriver.press('2');
    GameDriver.press('2'); // second tap: A becomes B
    GameDriver.press('3');
    GameDriver.press('3');
    GameDriver.press('3');
    assertEquals("BF", GameScreen.nameEntry.text);
    GameDriver.press('*');
    GameDriver.sleep(1200); // the pending letter times out
    GameDriver.press('2');
    assertEquals("BA", GameScreen.nameEntry.text);
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitScreen(25, 1000);
    assertEquals("BA", GameScreen.highScoreNames[0]);
    assertEquals(30000, GameScreen.highScores[0]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
  }

  @Test
  public void j99ExitConfirmEndsTheGame() throws Exception {
    tap(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(8, 1000);
    GameDriver.press(GameDriver.SOFT_LEFT);
    assertTrue(GameScreen.exitConfirmed);
    assertFalse((Boolean) field("running"));
  }
}
