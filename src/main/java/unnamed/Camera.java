package unnamed;

/** SKELETON */
public class Camera {
  public static int x, y, focusX, focusY;
  public static short[] bounds = new short[4];
  public static short[] lockBox = new short[4];
  public static short[] lockZone = new short[4];
  public static boolean locked, scrolling;
  public static Actor target, scrollTarget;
  public static void moveTo(int cx, int cy) {}
  public static void update(boolean ease) {}
}
