package unnamed;

/**
 * The 240x320 view. x, y is its top-left corner in map pixels, bounds the view box {x, y, x+240,
 * y+320}, lockZone its centre column {x+112, y, x+128, y+320} (a BattleField zone it meets locks
 * the view). Actor.followCamera (of target, else the player) sets focusX/focusY; update() centres
 * the view on the focus, easing or snapping, inside lockBox while locked and always inside the map.
 * scrolling/scrollTarget ask the player to scroll the view to an actor (PlayerActor.move).
 */
public class Camera {
  public static int x, y, focusX, focusY;
  public static short[] bounds = new short[4];
  public static short[] lockBox = new short[4];
  public static short[] lockZone = new short[4];
  public static boolean locked, scrolling;
  public static Actor target, scrollTarget;

  /** Centres the view on (cx, cy), which becomes the focus. */
  public static void moveTo(int cx, int cy) {
    focusX = cx;
    focusY = cy;
    update(false);
  }

  public static void update(boolean ease) {
    // This top-left corner puts the focus at the centre of the 240x320 view.
    int tx = focusX - 120, ty = focusY - 160;
    if (ease) {
      // The view eases a quarter of the gap each frame. Under 4 pixels the quarter rounds to 0, so
      // it snaps instead: a gap of 20 moves 5, a gap of 3 moves 3.
      tx = x + ((tx - x) / 4 != 0 ? (tx - x) / 4 : tx - x);
      ty = y + ((ty - y) / 4 != 0 ? (ty - y) / 4 : ty - y);
    }
    if (locked) {
      tx = Math.max(lockBox[0], Math.min(tx, lockBox[2] - 240));
      ty = Math.max(lockBox[1], Math.min(ty, lockBox[3] - 320));
    }
    // The map clamp comes last, so it wins over the lock box. A map narrower than the view pins x
    // at 0.
    if (GameScreen.map != null) {
      tx = Math.max(0, Math.min(tx, GameScreen.map.tiles.width - 240));
      ty = Math.max(0, Math.min(ty, GameScreen.map.tiles.height - 320));
    }
    x = tx;
    y = ty;
    bounds[0] = (short) x;
    bounds[1] = (short) y;
    bounds[2] = (short) (x + 240);
    bounds[3] = (short) (y + 320);
    lockZone[0] = (short) (x + 112);
    lockZone[1] = (short) y;
    lockZone[2] = (short) (x + 128);
    lockZone[3] = (short) (y + 320);
  }
}
