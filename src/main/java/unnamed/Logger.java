package unnamed;

/** SKELETON */
public class Logger {
  public static boolean enabled, traceKeys;
  public static int activeActorCount;
  public static void check(boolean ok, String msg) {}
  public static void log(String msg) {}
  public static void countActivation() {}
}
