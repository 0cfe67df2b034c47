package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The tile layer of the current level (GameScreen.map.tiles). /bin/map.bin (DataInputStream,
 * big-endian): short levelCount; per level: int background colour (RGB), short cols, short rows,
 * byte[cols * rows] collision codes row by row. Tiles are 16x16 pixels. Codes: 0 empty, 1 ladder,
 * 2 ledge corner, 3 rope anchor, 10..16 solid, 17 drop-through platform, 18 and up solid.
 * cache holds the file's bytes, so a level change reads no resource and fillTiles can restore
 * the original tiles; GameScreen drops it when it releases everything.
 */
public class MapLoader {
  public static byte[] cache;
  private static MapLoader instance;
  public int width, height, background;
  private int offset, cols, rows;
  private byte[] tiles;

  public static MapLoader getInstance() { if (instance == null) instance = new MapLoader(); return instance; }

  public void load(int level, String path) {
    try {
      // Only the first load reads the resource; later loads parse the cached bytes.
      if (cache == null) {
        InputStream in = getClass().getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
          out.write(b);
        }
        in.close();
        cache = out.toByteArray();
      }
      byte[] data = cache;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      // The level count is not checked, so a level past the last one runs into an exception, which
      // is logged below.
      in.readShort();
      // The file has no offset table, so levels before the wanted one are walked and skipped.
      for (int l = 0;; l++) {
        background = in.readInt();
        cols = in.readShort();
        rows = in.readShort();
        if (l == level) {
          break;
        }
        in.skipBytes(cols * rows);
      }
      // This is the number of bytes consumed so far, i.e. where this level's tiles start in cache.
      // fillTiles reads from there to restore them.
      offset = data.length - in.available();
      tiles = new byte[cols * rows];
      // tiles is a copy, so setTile never changes cache.
      System.arraycopy(data, offset, tiles, 0, tiles.length);
      width = cols * 16;
      height = rows * 16;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** The collision code at tile (tx, ty); outside the map 10 (solid) at the sides and bottom, 0 above. */
  public int getTile(int tx, int ty) {
    // The space above the map is open, so actors can rise past its top.
    if (ty < 0) {
      return 0;
    }
    if (tiles == null || tx < 0 || tx >= cols || ty >= rows) {
      return 10;
    }
    return tiles[ty * cols + tx];
  }

  /** The map has one layer, so layer is ignored. */
  public void setTile(int layer, int col, int row, int value) {
    if (tiles != null && col >= 0 && col < cols && row >= 0 && row < rows) {
      tiles[row * cols + col] = (byte) value;
    }
  }

  /**
   * Sets every tile under the pixel box to value when apply is true; when it is false, puts the
   * map's original tiles back (value is then not used).
   */
  public void fillTiles(short[] box, int value, boolean apply) {
    if (tiles == null || cache == null) {
      return;
    }
    // The shift binds after the -1, so the right and bottom edges are exclusive: x 0..32 covers
    // tiles 0 and 1. Tiles off the map are skipped.
    for (int ty = box[1] >> 4; ty <= box[3] - 1 >> 4; ty++) {
      for (int tx = box[0] >> 4; tx <= box[2] - 1 >> 4; tx++) {
        if (tx >= 0 && tx < cols && ty >= 0 && ty < rows) {
          setTile(0, tx, ty, apply ? value : cache[offset + ty * cols + tx]);
        }
      }
    }
  }

  public void release(boolean all) {
    // release(false) keeps cache for the next level's load.
    tiles = null;
    if (all) {
      cache = null;
    }
  }
}
