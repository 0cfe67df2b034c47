package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music: track n is the WAV file /music{n}.wav, played through MMAPI and looped
 * (setLoopCount(-1), and the GameScreen, a PlayerListener, rewinds on endOfMedia). One track
 * plays at a time; currentTrack is the one playing, 0 for none. A machine without a sound device
 * only stays silent: every media failure is caught.
 */
public class SoundManager {
  public static boolean enabled;
  public static int currentTrack;
  private static Player player;

  /** Loops the given track in place of the current one; 0 (nothing was playing) does nothing. */
  public static synchronized void play(int track) {
    // With sound off, play does nothing and leaves any playing track as it is.
    if (track <= 0 || !enabled) {
      return;
    }
    // Only one Player exists at a time. stop also clears currentTrack until it is set here.
    stop();
    currentTrack = track;
    try {
      InputStream in = SoundManager.class.getResourceAsStream("/music" + track + ".wav");
      player = Manager.createPlayer(in, "audio/x-wav");
      // Without a screen to listen, the track loops only through setLoopCount.
      if (game.CMIDlet.instance != null && game.CMIDlet.instance.screen != null) {
        player.addPlayerListener(game.CMIDlet.instance.screen);
      }
      player.setLoopCount(-1);
      player.start();
    } catch (Throwable e) {
      // no sound device or no track: play on in silence
    }
  }

  public static synchronized void stop() {
    currentTrack = 0;
    if (player != null) {
      try {
        player.stop();
        player.close();
      } catch (Throwable e) {
        // already closed or never opened
      }
      // Dropped even when stop or close failed, so the next play starts a new Player.
      player = null;
    }
  }
}
