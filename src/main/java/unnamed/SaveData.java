package unnamed;

/** SKELETON */
public class SaveData {
  private static SaveData instance;
  public static SaveData getInstance() { if (instance == null) instance = new SaveData(); return instance; }
}
