package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Name entry with the keypad, multi-tap: keys 2..9 type the letters printed on them (2 ABC ...
 * 9 WXYZ). Pressing the same key again within a second turns the last letter into the key's
 * next letter; mode is 1 while such a letter can still change and 0 otherwise (GameScreen's back
 * key ends it). '*', or back with no letter pending, deletes the last letter. At most 8 letters.
 */
public class TextInputBox {
  public String text = "";
  public int mode;
  private int x, y, w, h, color, bg, border, lastKey = -1, timer, tap;
  private boolean pending;
  private static final String[] LETTERS = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV",
      "WXYZ" };

  /** Places the box and sets its text, background and border colours; the text starts empty. */
  public void setup(int x, int y, int w, int h, int color, int bg, int border) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.color = color;
    this.bg = bg;
    this.border = border;
    text = "";
    mode = 0;
    pending = false;
  }

  /** Reads this frame's key presses. */
  public void update() {
    // Back deletes only when no letter was pending at the last update: back on a pending letter
    // just confirms it (GameScreen sets mode 0).
    boolean back = InputManager.isKeyPressed(8192) && !pending;
    // timer counts update calls. After 25 calls without a repeat press, the letter can no longer
    // change.
    if (mode == 1 && --timer <= 0) {
      mode = 0;
    }
    if ((back || InputManager.isKeyPressed(1024)) && text.length() > 0) {
      text = text.substring(0, text.length() - 1);
      mode = 0;
    }
    for (int k = 2; k <= 9; k++) {
      if (InputManager.isKeyPressed(InputManager.toKeyMask('0' + k))) {
        String letters = LETTERS[k - 2];
        // A repeat tap replaces the last letter with the key's next one, wrapping around: on 7
        // (PQRS) the sequence is P, Q, R, S, P.
        if (mode == 1 && k == lastKey) {
          tap = (tap + 1) % letters.length();
          text = text.substring(0, text.length() - 1);
        } else if (text.length() < 8) {
          tap = 0;
        } else {
          break;
        }
        text += letters.charAt(tap);
        lastKey = k;
        mode = 1;
        timer = 25;
        break;
      }
    }
    // Kept for the next update, where it decides whether back deletes.
    pending = mode == 1;
  }

  /** The box with the text, a cursor and a key hint below. */
  public void paint(Graphics g) {
    MenuManager.fillPanel(g, x, y, w, h, border, bg);
    int ty = y + (h - UIResources.lineHeight) / 2;
    // The cursor shows only when no letter is pending.
    Geometry.drawText(g, text + (mode == 0 ? "_" : ""), x + 4, ty, 20, color, -1);
    Geometry.drawText(g, "2-9输入 *删除", x, y + h + 4, 20, 0xc0c0c0, -1);
  }
}
