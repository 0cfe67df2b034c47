package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts game.CMIDlet in MicroEmulator inside the test's JVM (once per JVM: surefire forks one
 * per test class) and drives the GameScreen with the device's key codes.
 */
public final class GameDriver {

  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2,
      LEFT = -3, RIGHT = -4;

  private static GameScreen screen;

  public static GameScreen start() {
    if (screen == null) {
      Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
          "game.CMIDlet" });
      screen = game.CMIDlet.instance.screen;
    }
    return screen;
  }

  /** Starts the game and waits through the logos and the music prompt to the title. */
  public static GameScreen toTitle() {
    start();
    waitScreen(22, 5000);
    press(FIRE);
    waitScreen(2, 2000);
    return screen;
  }

  /**
   * Starts a level in play behind the game's emulator check, with the calls the menu makes after
   * it, and waits until the player stands.
   */
  public static PlayerActor play(int level) {
    if (screen == null) {
      toTitle();
    }
    GameScreen.clearActorStates();
    GameScreen.gameMode = 0;
    GameScreen.currentLevel = level;
    GameScreen.changeScreen(3);
    waitScreen(4, 10000);
    // Screen 4 is set while the entry frame still saves and clears the keys; the first frame of
    // play clears firstFrame, and a player kept from the last level may already stand.
    TrapKindsTest.until(() -> !GameScreen.firstFrame, 3000);
    waitFor(GameScreen.player, 0, 3000);
    return GameScreen.player;
  }

  /**
   * Waits until the player is in the state and pinned (standing on something), at most millis,
   * then asserts the state only.
   */
  public static void waitFor(PlayerActor p, int state, long millis) {
    for (long end = System.currentTimeMillis() + millis; (p.state != state || !p.pinned)
        && System.currentTimeMillis() < end;) {
      sleep(20);
    }
    assertEquals(state, p.state);
  }

  /** Level 0 in play with its two enemies (records 5, 6) marked destroyed, out of the way. */
  public static PlayerActor playWithoutEnemies() {
    PlayerActor p = play(0);
    Actor.setActorData(5, (short) 2, 2);
    Actor.setActorData(6, (short) 2, 2);
    return p;
  }

  /**
   * Presses fire whenever the player stands, until the level record is marked destroyed (bit 2 of
   * its flags word) or millis pass; returns whether it was.
   */
  public static boolean attackUntilDead(int record, long millis) {
    int flags = LevelData.actorOffsets[record] + 2;
    for (long end = System.currentTimeMillis() + millis; (LevelData.actorData[flags] & 2) == 0
        && System.currentTimeMillis() < end;) {
      if (GameScreen.player.state == 0) {
        press(FIRE);
      }
      sleep(40);
    }
    return (LevelData.actorData[flags] & 2) != 0;
  }

  /** A press and release with no poll in between still counts once. */
  public static void tap(int keyCode) {
    screen.keyPressed(keyCode);
    screen.keyReleased(keyCode);
    sleep(120);
  }

  /** A private static field of GameScreen, made accessible. */
  public static Field field(String name) throws Exception {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /** Presses and releases a key, holding it for two frames so that one poll sees the press. */
  public static void press(int keyCode) {
    hold(keyCode, 100);
  }

  public static void hold(int keyCode, long millis) {
    screen.keyPressed(keyCode);
    sleep(millis);
    screen.keyReleased(keyCode);
    sleep(100);
  }

  public static void waitScreen(int state, long timeout) {
    long end = System.currentTimeMillis() + timeout;
    while (GameScreen.screenState != state && System.currentTimeMillis() < end) {
      sleep(20);
    }
    assertEquals(state, GameScreen.screenState);
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
