package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for text and images, and integer maths. Angles are 0..255 for a full circle,
 * 0 pointing right and 64 straight down (y grows downward); sines and cosines are scaled by 256.
 * Boxes are short[4] {x0, y0, x1, y1}; an empty one (x0 == x1 or y0 == y1) meets nothing.
 */
public class Geometry {
  // sin(i * 90 / 64 degrees) * 256 for i = 0..64
  private static final short[] SIN = { 0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86,
      92, 98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177, 181, 185,
      190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234, 237, 239, 241, 243,
      245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256, 256 };
  private static final Random RANDOM = new Random();

  /** Loads "/" + name + ".png"; null when it is missing. */
  public static Image loadImage(String name) {
    try {
      return Image.createImage("/" + name + ".png");
    } catch (Exception e) {
      return null;
    }
  }

  /** Draws s in the default font; an outline colour >= 0 adds four one-pixel offset copies. */
  public static void drawText(Graphics g, String s, int x, int y, int anchor, int color,
      int outline) {
    g.setFont(UIResources.defaultFont);
    if (outline >= 0) {
      g.setColor(outline);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x, y + 1, anchor);
      g.drawString(s, x, y - 1, anchor);
    }
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  /** A message centred on a dark band, with ok/cancel labels (may be null) at the bottom corners. */
  public static void drawPrompt(Graphics g, String msg, String ok, String cancel, int color,
      int outline) {
    int h = UIResources.lineHeight;
    g.setColor(0);
    // The dark band runs from one line above y 152 down to 168, behind the message whose bottom
    // sits at 160 (anchor 33 = HCENTER | BOTTOM).
    g.fillRect(0, 152 - h, 240, h + 16);
    drawText(g, msg, 120, 160, 33, color, outline);
    if (ok != null) {
      // Anchors 36 and 40 are LEFT | BOTTOM and RIGHT | BOTTOM.
      drawText(g, ok, 8, 302, 36, color, outline);
    }
    if (cancel != null) {
      drawText(g, cancel, 232, 302, 40, color, outline);
    }
  }

  /** Draws the lines one line height apart on GameScreen.graphics. */
  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
    for (int i = 0; i < lines.length; i++) {
      drawText(GameScreen.graphics, lines[i], x, y + i * UIResources.lineHeight, anchor, color,
          outline);
    }
  }

  /** Breaks s into lines no wider than width; '|' forces a break and is not shown. */
  public static String[] wrapText(String s, Font font, int width) {
    Vector lines = new Vector();
    int start = 0;
    int w = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '|') {
        lines.addElement(s.substring(start, i));
        start = i + 1;
        w = 0;
      } else {
        w += font.charWidth(c);
        // The check i > start keeps at least one char per line, so a char wider than width still
        // gets a line of its own.
        if (w > width && i > start) {
          lines.addElement(s.substring(start, i));
          start = i;
          // The new line starts with the char that overflowed.
          w = font.charWidth(c);
        }
      }
    }
    // A trailing '|' adds no empty line, but an empty s gives one empty line, so the result is
    // never empty.
    if (start < s.length() || lines.size() == 0) {
      lines.addElement(s.substring(start));
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** s centred in the box (x, y, w, h) and clipped to it, in color, outlined in outline. */
  public static void drawBoxedText(Graphics g, String s, int x, int y, int w, int h, int color,
      int outline) {
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    // clipRect intersects with the current clip, and the old clip is put back afterwards.
    g.clipRect(x, y, w, h);
    drawText(g, s, x + w / 2, y, 17, color, outline);
    g.setClip(cx, cy, cw, ch);
  }

  /** Draws the digits of a number from a strip of ten equal glyphs at box {?, x, y, w, h}. */
  public static void drawNumber(Graphics g, Image strip, String digits, int[] box) {
    if (strip == null) {
      return;
    }
    // Digit d's glyph starts d * gw into the strip. A non-digit draws nothing but still takes a
    // glyph's room.
    int gw = strip.getWidth() / 10;
    for (int i = 0; i < digits.length(); i++) {
      int d = digits.charAt(i) - '0';
      if (d >= 0 && d <= 9) {
        g.drawRegion(strip, d * gw, 0, gw, strip.getHeight(), 0, box[1] + i * gw, box[2], 20);
      }
    }
  }

  /** The angle of the direction (dx, dy). */
  public static int angleOf(int dx, int dy) {
    long ax = Math.abs(dx), ay = Math.abs(dy);
    int a = 0;
    // This finds the smallest a with tan a >= ay / ax, cross-multiplied in long so no division is
    // needed (SIN[64 - a] is the cosine). For example, (10, 10) stops at 32 and (0, 0) gives 0.
    while (a < 64 && SIN[a] * ax < SIN[64 - a] * ay) {
      a++;
    }
    if (dx < 0) {
      a = 128 - a;
    }
    // A negative dy mirrors the angle into the upper half, and & 255 wraps -32 to 224.
    return (dy < 0 ? -a : a) & 255;
  }

  private static int sin(int angle) {
    // Bits 6-7 pick the quadrant and the low six bits the step within it. The masks also fold
    // negative angles into range.
    int i = angle & 63;
    switch ((angle >> 6) & 3) {
    case 0: return SIN[i];
    case 1: return SIN[64 - i];
    case 2: return -SIN[i];
    default: return -SIN[64 - i];
    }
  }

  /** r * cos(angle): the x part of a velocity of speed r, or of a point at radius r. */
  public static int polarX(int r, int angle) { return r * sin(angle + 64) / 256; }

  /** r * sin(angle): the y part (64 = straight down). */
  public static int polarY(int r, int angle) { return r * sin(angle) / 256; }

  /** which 0: sine, 1: cosine of an angle in degrees, scaled by 256. */
  public static int trigValue(int which, int degrees) {
    // The double modulo maps negative degrees into 0..359 before scaling: -90 gives 270, which
    // scales to 192.
    int a = (degrees % 360 + 360) % 360 * 256 / 360;
    return which == 0 ? sin(a) : sin(a + 64);
  }

  /** The integer length of (dx, dy). */
  public static int distance(int dx, int dy) {
    // This is a bit-by-bit integer square root, rounded down: (3, 4) gives 5 and (1, 1) gives 1.
    // Longs keep the squares from overflowing int.
    long n = (long) dx * dx + (long) dy * dy, r = 0, bit = 1L << 62;
    // bit starts at the highest power of four not above n.
    while (bit > n) {
      bit >>= 2;
    }
    for (; bit != 0; bit >>= 2) {
      if (n >= r + bit) {
        n -= r + bit;
        r = (r >> 1) + bit;
      } else {
        r >>= 1;
      }
    }
    return (int) r;
  }

  /** A random int from lo to hi, both included. */
  public static int random(int lo, int hi) {
    // The mask clears the sign so the remainder is never negative. When hi <= lo the result is lo.
    return hi <= lo ? lo : lo + (RANDOM.nextInt() & 0x7fffffff) % (hi - lo + 1);
  }

  public static boolean intersects(short[] a, short[] b) {
    // Boxes whose edges only touch don't meet, and an empty box on either side meets nothing.
    return a[0] != a[2] && a[1] != a[3] && b[0] != b[2] && b[1] != b[3] && a[0] < b[2]
        && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
  }

  public static boolean contains(short[] box, int px, int py) {
    // Unlike intersects, the edges count as inside.
    return px >= box[0] && px <= box[2] && py >= box[1] && py <= box[3];
  }
}
