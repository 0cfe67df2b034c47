package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class TileMap {
  public MapLoader tiles;
  public TileMap(MapLoader loader) { tiles = loader; }
  public void update(int camX, int camY, boolean force) {}
  public void paint(Graphics g, int camX, int camY) {}
  public static void initTables() {}
  public static void loadLevelData(int level) {}
}
