package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J4, J5 and the loading bar of J12. Under the emulator the game's own check refuses menu item 0;
 * behind it the test makes the menu's calls: without a save the story (27) turns its typewriter
 * pages on confirm and then loads level 0 through the loading bar; with a save the yes/no warning
 * returns to the menu on 否 and on 是 wipes the progress and starts level 0 afresh.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

  private static int menuCursor() throws Exception {
    return GameDriver.field("menuCursor").getInt(null);
  }

  /** What menu item 0 does behind the emulator check when currentLevel != 0 (a save). */
  private static void openWarning() throws Exception {
    MenuManager.closeFrames();
    GameDriver.field("menuItems").set(null, new String[] { "是", "否" });
    Method range = GameScreen.class.getDeclaredMethod("setMenuRange", byte.class, byte.class);
    range.setAccessible(true);
    range.invoke(null, (byte) 2, (byte) 2);
    MenuManager.mainFrame = MenuManager.createFrame(10, 80, 220, 160, 1, MenuManager.frameStyle,
        3);
    MenuManager.setContentArea(10, 80, 220, 160);
    MenuManager.startTransition((byte) 0, 0, 1000);
    GameDriver.field("menuCursor").setInt(null, 1);
    GameScreen.confirmOpen = true;
    GameDriver.sleep(100);
  }

  @Test
  public void t1ItemZeroRefusedUnderEmulator() throws Exception {
    GameDriver.toTitle();
    GameDriver.press(GameDriver.FIRE); // the title prompt opens the menu on item 0
    assertEquals(0, menuCursor());
    GameScreen.currentLevel = 1; // a save would open the warning
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(200);
    assertEquals(2, GameScreen.screenState);
    assertFalse(GameScreen.confirmOpen);
    GameScreen.currentLevel = 0; // no save: the story would begin
    GameDriver.press(GameDriver.FIRE);
    GameDriver.sleep(200);
    assertEquals(2, GameScreen.screenState);
  }

  /** J5 and J12: the story's pages, then level 0 loads while the bar fills, then play. */
  @Test
  public void t2StoryPagesThenLevelZeroLoads() throws Exception {
    GameScreen.clearActorStates();
    GameScreen.gameMode = 0;
    GameScreen.changeScreen(27);
    assertEquals(2, GameScreen.storyStage);
    GameDriver.sleep(200);
    assertEquals(0, GameScreen.pageIndex);
    assertEquals(0, GameScreen.linePage);
    assertTrue(GameScreen.typeCharIndex > 0);
    int pages = GameScreen.totalPages;
    assertTrue(pages >= 2);
    GameDriver.press(GameDriver.FIRE); // completes the page
    assertEquals(0, GameScreen.pageIndex);
    assertEquals(2, GameScreen.linePage);
    assertEquals(GameScreen.textLines[2].length(), GameScreen.typeCharIndex);
    GameDriver.press(GameDriver.FIRE); // turns it
    assertEquals(1, GameScreen.pageIndex);
    assertEquals(0, GameScreen.linePage);
    for (int i = 0; i < 4 * pages && GameScreen.storyStage == 2; i++) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertEquals(1, GameScreen.storyStage);
    GameDriver.sleep(100);
    assertEquals(0, GameScreen.pageIndex);
    assertTrue(GameScreen.textLines[0].startsWith("我军授命")); // the second text over story2
    for (int i = 0; i < 40 && GameScreen.screenState == 27; i++) {
      GameDriver.press(GameDriver.FIRE);
    }
    assertEquals(3, GameScreen.screenState);
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(0, GameScreen.gameMode);
    Field progress = GameDriver.field("loadProgress");
    int first = progress.getInt(null), max = first;
    for (long end = System.currentTimeMillis() + 6000; GameScreen.screenState == 3
        && System.currentTimeMillis() < end;) {
      max = Math.max(max, progress.getInt(null));
      GameDriver.sleep(20);
    }
    assertTrue(first < 50 && max >= 95);
    GameDriver.waitScreen(4, 3000);
    assertEquals(0, GameScreen.currentLevel);
  }

  /** J4 with a save: 否 returns to the menu, 是 wipes the progress and starts level 0 afresh. */
  @Test
  public void t3WarningNoReturnsYesStartsOver() throws Exception {
    // back to the menu as a player gets there: pause, 返回主菜单
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitScreen(7, 1000);
    for (int i = 0; i < 6 && GameScreen.menuSelection != 4; i++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitScreen(2, 1000);

    GameScreen.currentLevel = 1;
    WorldManager.eventFlags[0] = 1;
    GameScreen.gameData.stats[38] = 500;
    openWarning();
    GameDriver.press(GameDriver.FIRE); // on 否
    assertFalse(GameScreen.confirmOpen);
    assertSame(GameScreen.mainMenuItems, GameDriver.field("menuItems").get(null));
    assertEquals(2, GameScreen.screenState);
    assertEquals(1, GameScreen.currentLevel);

    openWarning();
    GameDriver.press(GameDriver.UP);
    assertEquals(0, menuCursor());
    GameDriver.press(GameDriver.FIRE); // on 是
    GameDriver.waitScreen(3, 1000);
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(0, GameScreen.gameMode);
    assertEquals(0, WorldManager.eventFlags[0]);
    GameDriver.waitScreen(4, 6000);
    assertEquals(0, GameScreen.player.stats[38]);
    assertEquals(100, GameScreen.player.stats[1]);
  }
}
