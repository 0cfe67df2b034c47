package unnamed;

import javax.microedition.lcdui.Graphics;

/** A one-line message scrolling through a window. */
public class MessageBox {
  /**
   * Draws s at x pixels from the left of the window (x0, y0, w, h), clipped to it, in the current
   * colour, and returns the width of s (the caller restarts the scroll once -x passes it).
   */
  public static int drawScrollingText(Graphics g, String s, int x, int x0, int y0, int w, int h,
      int anchor) {
    if (s == null) {
      return 0;
    }
    // The caller's clip is saved because clipRect only narrows it. It is restored below so later
    // drawing is not confined to this window.
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.setFont(UIResources.defaultFont);
    g.clipRect(x0, y0, w, h);
    // x is an offset inside the window, so a scrolled message has x at zero or below and its left
    // part is clipped away.
    g.drawString(s, x0 + x, y0, anchor);
    g.setClip(cx, cy, cw, ch);
    return UIResources.defaultFont.stringWidth(s);
  }
}
