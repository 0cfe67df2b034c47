package unnamed;

/** SKELETON */
public class MapLoader {
  public static Object cache;
  private static MapLoader instance;
  public int width, height;
  public static MapLoader getInstance() { if (instance == null) instance = new MapLoader(); return instance; }
  public void load(int level, String path) {}
  public int getTile(int tx, int ty) { return 0; }
  public void setTile(int layer, int col, int row, int value) {}
  public void fillTiles(short[] box, int value, boolean apply) {}
  public void release(boolean all) {}
}
