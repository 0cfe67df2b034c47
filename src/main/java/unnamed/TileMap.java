package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the tile layer (tiles = MapLoader) as coloured shapes: the level's background colour,
 * solid tiles as blocks, 17 as a thin platform, 1 as ladder rails, 2 and 3 as small markers.
 * update() keeps the range of tiles the view covers.
 */
public class TileMap {
  public MapLoader tiles;
  private static int[] colors;
  private int col0, row0, col1, row1;

  public TileMap(MapLoader loader) { tiles = loader; }

  public void update(int camX, int camY, boolean force) {
    // Tiles are 16 pixels. The first visible column and row are clamped at 0 when the camera is
    // left of or above the map.
    col0 = Math.max(0, camX >> 4);
    row0 = Math.max(0, camY >> 4);
    // The last tile the 240x320 view touches (+ binds before >>). camX 0 gives (0 + 239) >> 4 =
    // 14, i.e. 15 columns.
    col1 = camX + 239 >> 4;
    row1 = camY + 319 >> 4;
  }

  public void paint(Graphics g, int camX, int camY) {
    g.setClip(0, 0, 240, 320);
    g.setColor(tiles.background);
    g.fillRect(0, 0, 240, 320);
    for (int ty = row0; ty <= row1; ty++) {
      for (int tx = col0; tx <= col1; tx++) {
        int code = tiles.getTile(tx, ty);
        // Width and height are in pixels, so cells past the map's edge and empty cells (code 0)
        // are skipped.
        if (code == 0 || tx * 16 >= tiles.width || ty * 16 >= tiles.height) {
          continue;
        }
        int sx = tx * 16 - camX, sy = ty * 16 - camY;
        // Codes 18 and up take colour 10. initTables must have run before the first paint.
        g.setColor(colors[code < 18 ? code : 10]);
        if (code == 17) {
          g.fillRect(sx, sy, 16, 4);
        } else if (code == 1) {
          g.fillRect(sx + 2, sy, 2, 16);
          g.fillRect(sx + 12, sy, 2, 16);
          g.fillRect(sx + 2, sy + 6, 12, 2);
        } else if (code < 10) {
          g.fillRect(sx + 4, sy + 4, 8, 8);
        } else {
          g.fillRect(sx, sy, 16, 16);
          g.setColor(0x303030);
          // drawRect covers width + 1 pixels, so 15 keeps the outline inside the 16-pixel tile.
          g.drawRect(sx, sy, 15, 15);
        }
      }
    }
  }

  /** The colour of each tile code (18 and up draw as 10). */
  public static void initTables() {
    colors = new int[18];
    colors[1] = 0xA0602C;
    colors[2] = 0xFFE040;
    colors[3] = 0xC0C0C0;
    for (int i = 4; i < 17; i++) {
      colors[i] = 0x707880;
    }
    colors[17] = 0xB08040;
  }

  /**
   * A new level starts with a free camera (no lock, target or scroll) and with the map changes
   * kept for it, however it is entered: GameScreen.storeActorState type 1, key bits 24-29 the
   * level, 12-23 the column, 0-11 the row, state {layer, value}.
   */
  public static void resetForLevel(int level) {
    Camera.locked = false;
    Camera.scrolling = false;
    Camera.target = null;
    Camera.scrollTarget = null;
    for (Enumeration e = GameScreen.savedActorStates.keys(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      int key = Integer.parseInt(k);
      short[] s = (short[]) GameScreen.savedActorStates.get(k);
      // Only map changes (type 1) of this level. Column and row have 12 bits each (0-4095).
      if (key >>> 30 == 1 && (key >> 24 & 0x3f) == level) {
        // Level 2, column 5, row 3 is key 1 << 30 | 2 << 24 | 5 << 12 | 3, giving setTile(layer,
        // 5, 3, value).
        GameScreen.map.tiles.setTile(s[0], key >> 12 & 0xfff, key & 0xfff, s[1]);
      }
    }
  }
}
