package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.SoundManager;

/**
 * Starts the game: the GameScreen is made once and shown. destroyApp may be called twice (the
 * exit screen and the main loop both end the app), so it only acts the first time.
 */
public class CMIDlet extends MIDlet {

  public static CMIDlet instance;

  public GameScreen screen;

  private boolean destroyed;

  public CMIDlet() {
    instance = this;
  }

  protected void startApp() {
    // startApp runs again after every pause, so the screen is made only the first time and the
    // running game is kept.
    if (screen == null) {
      screen = new GameScreen();
    }
    Display.getDisplay(this).setCurrent(screen);
  }

  /** An interruption (a call) leaves the game behind the paused prompt, which 5 ends. */
  protected void pauseApp() {
    GameScreen.pausedFlag = true;
  }

  public void destroyApp(boolean unconditional) {
    if (destroyed) {
      return;
    }
    // Set before stopping the sound, so a second call from the other exit path returns at once.
    destroyed = true;
    SoundManager.stop();
    notifyDestroyed();
  }
}
