package unnamed;

/** SKELETON */
public class SaveSlotStorage {
  public static boolean load(String name, int record) { return false; }
  public static void save(String name, int record) {}
}
