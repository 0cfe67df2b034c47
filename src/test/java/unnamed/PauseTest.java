package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * J16: the right soft key in play opens the pause menu, whose six items act and whose sub-screens
 * return to it; hiding the MIDlet pauses play and a dialog (which resumes into its script); an
 * interruption (pauseApp) freezes the game behind the paused prompt until 5.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

  private static GameScreen screen;

  private static PlayerActor play() {
    PlayerActor p = GameDriver.play(0);
    screen = GameDriver.start();
    return p;
  }

  /** Moves the pause menu's selection down (wrapping) to the item. */
  private static void select(int item) {
    for (int i = 0; i < 6 && GameScreen.menuSelection != item; i++) {
      GameDriver.tap(GameDriver.DOWN);
    }
    assertEquals(item, GameScreen.menuSelection);
  }

  /** Selects the item and confirms it. */
  private static void choose(int item, int screenState) {
    select(item);
    GameDriver.tap(GameDriver.FIRE);
    GameDriver.waitScreen(screenState, 1000);
  }

  @Test
  public void t1PauseMenuItemsAct() {
    play();
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(7, 1000);
    assertEquals(6, GameScreen.pauseMenuItems.length);
    select(0);
    GameDriver.tap(GameDriver.UP); // 0 up wraps to 5
    assertEquals(5, GameScreen.menuSelection);
    int[][] subScreens = { { 1, 9 }, { 2, 25 }, { 3, 21 }, { 5, 8 } };
    for (int i = 0; i < subScreens.length; i++) {
      choose(subScreens[i][0], subScreens[i][1]);
      GameDriver.tap(GameDriver.SOFT_RIGHT);
      GameDriver.waitScreen(7, 1000);
    }
    choose(0, 4);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(7, 1000);
    choose(4, 2);
    assertEquals(null, LevelData.actorData); // the level is unloaded
  }

  @Test
  public void t2PausedPromptWaitsFor5() {
    PlayerActor p = play();
    MIDletBridge.getMIDletAccess(game.CMIDlet.instance).pauseApp();
    assertTrue(GameScreen.pausedFlag);
    int x = p.x;
    GameDriver.hold(GameDriver.RIGHT, 300);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertEquals(x, p.x); // nothing updates
    assertEquals(4, GameScreen.screenState);
    GameDriver.press('5');
    assertFalse(GameScreen.pausedFlag);
    GameDriver.hold(GameDriver.RIGHT, 300);
    assertTrue(p.x > x);
  }

  @Test
  public void t3HideNotifyPausesPlayAndDialog() {
    GameDriver.sleep(200);
    screen.hideNotify();
    assertEquals(7, GameScreen.screenState);
    screen.showNotify();
    choose(0, 4);
    GameScreen.player.x = ScriptTest.NPC_X << 8;
    GameDriver.press(GameDriver.UP);
    GameDriver.waitScreen(15, 3000);
    screen.hideNotify();
    assertEquals(7, GameScreen.screenState);
    screen.showNotify();
    select(0);
    GameDriver.press(GameDriver.FIRE); // the script goes on with its next step
    assertTrue(GameScreen.screenState == 16 || GameScreen.lastScreenState == 16);
  }
}
