package unnamed;

import org.junit.Test;

/** J1: the MIDlet starts, shows the logos and then the music prompt. */
public class StartTest {

  @Test
  public void logosThenMusicPrompt() {
    GameDriver.start();
    // The logos (0) must come up first, then the music prompt (22).
    GameDriver.waitScreen(0, 2000);
    GameDriver.waitScreen(22, 5000);
  }
}
