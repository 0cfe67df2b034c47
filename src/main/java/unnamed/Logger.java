package unnamed;

/** Debug output on the console. It only prints and never throws. */
public class Logger {
  public static boolean enabled, traceKeys;
  public static int activeActorCount;

  /** Prints msg when ok is false. */
  public static void check(boolean ok, String msg) {
    if (!ok) {
      // It only prints, so a failed check never stops the game.
      System.out.println("check failed: " + msg);
    }
  }

  public static void log(String msg) {
    System.out.println(msg);
  }

  /** Counts an actor activation (GameScreen counts the releases down). */
  public static void countActivation() {
    // Activations are counted even when logging is disabled; enabled only decides the printing.
    activeActorCount++;
    if (enabled) {
      log(" ++ _active_actors_count " + activeActorCount);
    }
  }
}
