package unnamed;

/** SKELETON */
public class SoundManager {
  public static boolean enabled;
  public static int currentTrack;
  public static void play(int track) {}
  public static void stop() {}
}
