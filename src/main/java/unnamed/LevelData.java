package unnamed;

/** SKELETON */
public class LevelData {
  private static LevelData instance;
  public static short[] classIds = new short[0];
  public static Animation[] animations = new Animation[0];
  public static int animationCount;
  public static Animation[] sharedAnimations = new Animation[0];
  public static short bubbleAnimation;
  public static short[][] textStyles = new short[0][];
  public static String[] choiceTexts;
  public static short[][] choiceSigns;
  public static String[][] choiceOptions;
  public static int[] choiceResults;
  public static int flags;
  public static int actorCount;
  public static short[] actorData;
  public static int[] actorOffsets;
  public static int sequenceCount;
  public static short[] sequenceLengths;
  public static short[] sequenceActorCounts;
  public static short[][] sequenceActors;
  public static short[][][] sequenceData;
  public static LevelData getInstance() { if (instance == null) instance = new LevelData(); return instance; }
  public void loadData() {}
  public void loadLevel(int level) {}
  public void loadScores() {}
  public void loadSettings() {}
}
