package unnamed;

/** SKELETON */
public class InputManager {
  public static int keyState;
  public static int toKeyMask(int keyCode) { return 0; }
  public static void onKeysChanged(int state) {}
  public static void poll() {}
  public static boolean isKeyPressed(int mask) { return false; }
  public static boolean isKeyHeld(int mask) { return false; }
  public static boolean isKeyReleased(int mask) { return false; }
  public static boolean anyKeyPressed() { return false; }
  public static boolean anyKeyReleased() { return false; }
  public static void clear() {}
}
