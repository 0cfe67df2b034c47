package unnamed;

/**
 * The keys as one bit mask (see toKeyMask). keyState holds the keys that are down now;
 * GameScreen.pressKey/releaseKey change it and call onKeysChanged, which latches the bits that
 * went down or up. poll(), once per frame, turns the latched bits into this frame's edges, so a
 * press and release that both fall between two polls still count as one press.
 */
public class InputManager {
  public static int keyState;
  private static int seen, downs, ups, pressed, released;
  // Masks of the keys '0'..'9' (index = digit).
  private static final int[] DIGITS = { 16, 32, 524288, 64, 2097152, 128, 4194304, 256, 1048576,
      512 };

  /** Device key code to mask: '5' gives 128 and select (-5) fire. */
  public static int toKeyMask(int keyCode) {
    // Codes 48..57 are the digit keys '0'..'9'. A code with no mapping gives 0, which matches no
    // key.
    if (keyCode >= 48 && keyCode <= 57) {
      return DIGITS[keyCode - 48];
    }
    switch (keyCode) {
    case 42: return 1024;
    case 35: return 2048;
    case -1: return 1;
    case -2: return 2;
    case -3: return 4;
    case -4: return 8;
    case -6: return 4096;
    case -7: return 8192;
    case -5: return 16384;
    }
    return 0;
  }

  public static synchronized void onKeysChanged(int state) {
    // A key that went down and up between two polls sets both downs and ups.
    downs |= state & ~seen;
    ups |= seen & ~state;
    seen = state;
  }

  /** Makes the keys latched since the previous poll this frame's edges. */
  public static synchronized void poll() {
    // Folding keyState in first catches a change not yet reported through onKeysChanged.
    onKeysChanged(keyState);
    pressed = downs;
    released = ups;
    downs = ups = 0;
  }

  public static boolean isKeyPressed(int mask) { return (pressed & mask) != 0; }

  /**
   * This reads the live state, not this frame's edges.
   */
  public static boolean isKeyHeld(int mask) { return (keyState & mask) != 0; }

  public static boolean isKeyReleased(int mask) { return (released & mask) != 0; }

  public static boolean anyKeyPressed() { return pressed != 0; }

  public static boolean anyKeyReleased() { return released != 0; }

  /** Forgets every key, held ones too, until they are pressed again. */
  public static synchronized void clear() {
    // seen is cleared too, so keys still down count as pressed only once they are reported down
    // again.
    keyState = seen = downs = ups = pressed = released = 0;
  }
}
