package unnamed;

import javax.microedition.lcdui.Image;

/** SKELETON */
public class ImageTable {
  public static Image[] frames = new Image[32];
}
