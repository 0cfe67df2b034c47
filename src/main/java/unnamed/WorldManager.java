package unnamed;

/** SKELETON */
public class WorldManager {
  public static boolean busy;
  public static short waitScriptCount, moveScriptCount;
  public static Actor scriptActor;
  public static short[] eventFlags = new short[0];
  public static byte[] eventTypes = new byte[0];
  public static short[] eventCounters = new short[0];
  public static short[][] eventData;
  public static short[][] eventTriggers;
  public static String[] dialogTexts;
  public static short[][] dialogSigns;
  public static String[] itemDescriptions = new String[0];
  public static void init() {}
  public static void loadLevel(int level) {}
  public static void update() {}
  public static boolean runMoveScripts() { return false; }
  public static boolean runWaitScripts() { return false; }
  public static Actor findNpc(short id) { return null; }
  public static int currentItem() { return -1; }
}
