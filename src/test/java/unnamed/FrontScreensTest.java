package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J1, J2, J3, J7, J8, J11 through the MIDlet, in order (one game per JVM): music prompt, title
 * prompt, menu wrap, help, about, exit cancel, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontScreensTest {

  @Test
  public void j02MusicPromptTurnsMusicOn() {
    GameDriver.start();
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
    assertEquals(Boolean.TRUE, GameDriver.field("showPressStart").get(null));
    GameDriver.press(GameDriver.FIRE); // any key only opens the menu
    assertEquals(Boolean.FALSE, GameDriver.field("showPressStart").get(null));
    assertEquals(2, GameScreen.screenState);
  }

  @Test
  public void j04MenuWrapsAndExitCancels() {
    GameDriver.tap(GameDriver.UP); // item 0 up wraps to 6, exit
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(8, 1000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
    GameDriver.tap(GameDriver.UP);
    GameDriver.tap(GameDriver.DOWN); // 6 down wraps to 0
    GameDriver.tap('8');
    GameDriver.tap(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(9, 1000); // item 2, help
  }

  @Test
  public void j07HelpPagesAndBack() {
    assertTrue(GameScreen.textLines.length > 6);
    assertEquals("操作说明", GameScreen.textLines[0]); // '|' breaks
    for (int i = 0; i < GameScreen.textLines.length; i++) {
      assertTrue(UIResources.defaultFont.stringWidth(GameScreen.textLines[i]) <= 210);
      // Only fire attacks (PlayerActor.inputMasks): no line tells that 5 does.
      assertTrue(!GameScreen.textLines[i].contains("攻击") || !GameScreen.textLines[i].contains("5"));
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
      GameDriver.tap(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(10, 1000);
    assertEquals("关于", GameScreen.textLines[0]);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(2, 1000);
  }

  @Test
  public void j99ExitConfirmEndsTheGame() throws Exception {
    GameDriver.tap(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(8, 1000);
    GameDriver.press(GameDriver.SOFT_LEFT);
    assertTrue(GameScreen.exitConfirmed);
    assertFalse((Boolean) GameDriver.field("running").get(null));
  }
}
