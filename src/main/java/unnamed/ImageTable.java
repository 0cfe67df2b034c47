package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The hit-effect images (indexes 0..31: PlayerActor.playEffect uses getFrameIndex(), TrapActor
 * spawnEffect getFrameIndex() + 16). The game ships none: the entries stay null and
 * EffectManager draws a null image as a coloured square.
 */
public class ImageTable {
  /**
   * Slots 0..15 serve the player's hits and 16..31 the traps'.
   */
  public static Image[] frames = new Image[32];
}
