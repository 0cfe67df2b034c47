package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Framed panels and screen effects. A frame is frames[i] = {kind, x, y, w, h} (kind 0 = free
 * slot); it grows open from its middle line over `speed` paints and `opened` turns true once no
 * frame is still opening; closeFrame shrinks it away, removeFrame and closeFrames drop at once.
 * paintOverlay draws the effects over a screen: the curtain that uncovers an area top-down
 * (startTransition over the content area, setupCurtain/startCurtain for the story picture), the
 * letterbox bars of cinema mode. update() runs the flash (while flashTimer counts down the screen
 * is white and isCoveringMap() leaves the map out). drawMarker queues a line in world pixels,
 * drawn by the next paintMarkers.
 */
public class MenuManager {
  public static int[][] frames = new int[8][5];
  public static int mainFrame, subFrame, frameStyle, shakeTimer, flashTimer;
  public static boolean opened, slowMotion;
  public static long frameTime;
  // open progress 0..1000 per frame and its change per paint (negative while closing)
  private static int[] progress = new int[8], rate = new int[8];
  private static int[] content = new int[4], curtain = new int[4];
  private static int curtainPos = -1, curtainEnd, curtainSpeed, barHeight, barTarget, markerCount;
  private static boolean curtainLoop;
  private static int[] markers = new int[5 * 64];

  /** Adds a frame that opens over `speed` paints and returns its index. */
  public static int createFrame(int x, int y, int w, int h, int kind, int style, int speed) {
    int i = 0;
    // The search stops at 7, so when every slot is taken, frame 7 is replaced.
    while (i < 7 && frames[i][0] != 0) {
      i++;
    }
    frames[i] = new int[] { kind, x, y, w, h };
    progress[i] = 0;
    // Speed 3 gives 333 a paint: 999 after three paints, full on the fourth. A speed below 1
    // counts as 1.
    rate[i] = 1000 / Math.max(speed, 1);
    // opened stays false until paintFrames sees no frame still opening.
    opened = false;
    return i;
  }

  /** The area the next startTransition uncovers. */
  public static void setContentArea(int x, int y, int w, int h) {
    content = new int[] { x, y, w, h };
  }

  /** Kind 0 (the only one): the content area is uncovered top-down from `from` to `to` per mille. */
  public static void startTransition(byte kind, int from, int to) {
    // A speed of h / 5 + 1 uncovers the whole area in at most 5 paints; for example, h 200 moves
    // 41 a paint.
    setupCurtain(content[0], content[1], content[2], content[3], content[3] / 5 + 1, false);
    // Positions are per mille of the height: to 1000 on h 200 ends at 200.
    curtainEnd = to * content[3] / 1000;
    curtainPos = from * content[3] / 1000;
  }

  /** Drops every frame and the curtain at once (a screen is left). */
  public static void closeFrames() {
    // -1 means no curtain.
    curtainPos = -1;
    for (int i = 0; i < 8; i++) {
      removeFrame(i);
    }
    opened = true;
  }

  public static void closeFrame(int frame) {
    // Taking abs keeps a second call from reopening the frame.
    rate[frame] = -Math.abs(rate[frame]);
  }

  public static void removeFrame(int frame) {
    frames[frame][0] = 0;
  }

  /** Advances the open and close transitions and draws each frame. */
  public static void paintFrames(Graphics g) {
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    boolean open = true;
    for (int i = 0; i < 8; i++) {
      int[] f = frames[i];
      if (f[0] == 0) {
        continue;
      }
      // A closing frame whose progress reaches 0 frees its slot.
      progress[i] = Math.min(1000, progress[i] + rate[i]);
      if (progress[i] <= 0) {
        f[0] = 0;
        continue;
      }
      // A closing frame does not hold opened false.
      open &= progress[i] == 1000 || rate[i] < 0;
      // The frame opens from its middle line: height 100 at 500 per mille is 50 high, starting 25
      // below the top.
      int h = f[4] * progress[i] / 1000, y = f[2] + (f[4] - h) / 2;
      fillPanel(g, f[1], y, f[3], h, -1, 0x102040);
      Image[] b = GameScreen.borderImages, l = GameScreen.leftEdgeImages,
          t = GameScreen.topEdgeImages;
      // Without border images, a plain outline stands in.
      if (b == null || b[0] == null || l == null || l[0] == null || t == null || t[0] == null) {
        g.setColor(0xc0c0c0);
        g.drawRect(f[1], y, f[3] - 1, h - 1);
        continue;
      }
      int bw = b[0].getWidth(), bh = b[0].getHeight();
      // When the frame is too short for the corners, only the background is drawn.
      if (h < 2 * bh) {
        continue;
      }
      tile(g, l[0], f[1], y + bh, l[0].getWidth(), h - 2 * bh);
      tile(g, l[1], f[1] + f[3] - l[1].getWidth(), y + bh, l[1].getWidth(), h - 2 * bh);
      tile(g, t[0], f[1] + bw, y, f[3] - 2 * bw, t[0].getHeight());
      tile(g, t[1], f[1] + bw, y + h - t[1].getHeight(), f[3] - 2 * bw, t[1].getHeight());
      // tile leaves its own clip set, so the caller's clip is restored before the corners. Anchors
      // 20, 24, 36 and 40 put each corner image at its corner.
      g.setClip(cx, cy, cw, ch);
      g.drawImage(b[0], f[1], y, 20);
      g.drawImage(b[2], f[1] + f[3], y, 24);
      g.drawImage(b[1], f[1], y + h, 36);
      g.drawImage(b[3], f[1] + f[3], y + h, 40);
    }
    opened = open;
    g.setClip(cx, cy, cw, ch);
  }

  // Repeats img over the area (x, y, w, h); leaves the clip set to the area.
  private static void tile(Graphics g, Image img, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    for (int ty = y; ty < y + h; ty += img.getHeight()) {
      for (int tx = x; tx < x + w; tx += img.getWidth()) {
        g.drawImage(img, tx, ty, 20);
      }
    }
  }

  /** Draws the letterbox bars and the curtain. */
  public static void paintOverlay(Graphics g) {
    g.setColor(0);
    if (barHeight > 0) {
      g.fillRect(0, 0, 240, barHeight);
      g.fillRect(0, 320 - barHeight, 240, barHeight);
    }
    if (curtainPos >= 0) {
      // The covered part is everything below curtainPos, so the uncovered part grows from the top.
      g.fillRect(curtain[0], curtain[1] + curtainPos, curtain[2], curtain[3] - curtainPos);
      curtainPos += curtainSpeed;
      if (curtainPos >= curtainEnd) {
        // A looping curtain starts over at 0; otherwise -1 stops it.
        curtainPos = curtainLoop ? 0 : -1;
      }
    }
  }

  /** Draws the queued markers at their world positions less the camera and empties the queue. */
  public static void paintMarkers(Graphics g) {
    // Each marker takes five ints: colour, x0, y0, x1, y1.
    for (int i = 0; i < markerCount; i += 5) {
      g.setColor(markers[i]);
      g.drawLine(markers[i + 1] - Camera.x, markers[i + 2] - Camera.y, markers[i + 3] - Camera.x,
          markers[i + 4] - Camera.y);
    }
    // The queue empties each paint, so a marker shows only if it is queued again every frame.
    markerCount = 0;
  }

  /** Once a frame before the scene: moves the letterbox bars, runs the flash. */
  public static void update() {
    // The bars move 4 pixels an update, so they reach 32 in 8 updates.
    barHeight += barHeight < barTarget ? 4 : barHeight > barTarget ? -4 : 0;
    if (flashTimer > 0) {
      flashTimer--;
      // The flash paints straight onto GameScreen.graphics, whiting out the screen for each frame
      // the timer runs.
      GameScreen.graphics.setColor(0xffffff);
      GameScreen.graphics.fillRect(0, 0, 240, 320);
    }
  }

  /** Clears frames, effects and markers (a level starts). */
  public static void reset() {
    closeFrames();
    barHeight = barTarget = shakeTimer = flashTimer = markerCount = 0;
    slowMotion = false;
  }

  /** True while the flash covers the map. */
  public static boolean isCoveringMap() {
    return flashTimer > 0;
  }

  /** 0 slides the letterbox bars in (a sequence plays), any other mode slides them out. */
  public static void setCinemaMode(int mode) {
    barTarget = mode == 0 ? 32 : 0;
  }

  public static long currentTime() {
    return System.currentTimeMillis();
  }

  /** Queues a line in world pixels (actors call this during their update). */
  public static void drawMarker(int color, int x0, int y0, int x1, int y1) {
    // There is room for 64 markers. Later ones are dropped until paintMarkers empties the queue.
    if (markerCount < markers.length) {
      int[] m = markers;
      int n = markerCount;
      m[n] = color;
      m[n + 1] = x0;
      m[n + 2] = y0;
      m[n + 3] = x1;
      m[n + 4] = y1;
      markerCount = n + 5;
    }
  }

  /** Fills (x, y, w, h) with color and outlines it in border unless border is negative. */
  public static void fillPanel(Graphics g, int x, int y, int w, int h, int border, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    if (border >= 0) {
      g.setColor(border);
      // Using w - 1 and h - 1 keeps the outline inside the filled area.
      g.drawRect(x, y, w - 1, h - 1);
    }
  }

  /** Sets the area a curtain uncovers top-down at speed pixels a paint (again when loop). */
  public static void setupCurtain(int x, int y, int w, int h, int speed, boolean loop) {
    curtain = new int[] { x, y, w, h };
    curtainSpeed = speed;
    curtainLoop = loop;
    // By default uncovering ends at the bottom; startTransition sets its own end after this.
    curtainEnd = h;
  }

  /** Starts the curtain with pos pixels already uncovered. */
  public static void startCurtain(byte pos) {
    // A byte allows at most 127 pixels, and a negative pos leaves the curtain off.
    curtainPos = pos;
  }
}
