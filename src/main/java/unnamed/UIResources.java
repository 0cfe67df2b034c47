package unnamed;

import javax.microedition.lcdui.Font;

/** Fonts, text colours (dialog text styles index colors) and the soft key labels. */
public class UIResources {
  public static Font defaultFont = Font.getDefaultFont();
  public static Font smallFont = Font.getFont(0, 0, 8);
  public static Font largeFont = Font.getFont(0, 0, 16);
  /**
   * Fixed from the default font at class load. It does not follow a later change of defaultFont.
   */
  public static int lineHeight = defaultFont.getHeight();
  /**
   * RGB values as 0xRRGGBB. A dialog text style indexes 0 to 4.
   */
  public static int[] colors = { 16777215, 16711680, 65280, 255, 16776960 };
  /** [0] the OK label (bottom left), [1] the back label (bottom right). */
  public static String[] softKeys = { "确定", "返回" };
}
