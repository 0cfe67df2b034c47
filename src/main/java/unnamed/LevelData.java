package unnamed;

import java.io.DataInputStream;

/**
 * The game's data tables. loadData() reads /bin/data.bin, the global tables (DataInputStream,
 * big-endian, modified-UTF strings): short typeCount, short[typeCount] classIds (class id of each
 * type index = animation index); short bubbleAnimation; short styleCount, per style short colour
 * index, short font index (textStyles); short choiceCount, per choice: UTF text, short n,
 * short[n] signs (triples {char index, sign type, argument}), short m, m UTF options; int flags.
 * loadLevel(level) reads /bin/level<level>.bin: short actorCount, short length, short[length]
 * actorData (the records back to back, a record is 15 + n shorts: slot 0 class-table index
 * (typeIndex), 1 depth (paint order, < 0 never painted), 2 flags (Actor.recordFlags: 2 don't
 * create, 4 always active, 8 drawn, 0x10 saved on a level change, 0x40 made again once out of
 * view, 0x200 pushable), 3 facing (-1 / 1), 4 owner record (ObjectActor.ownerId, -1 none),
 * 5 hit points, 6 damage, 7 action, 8 x, 9 y (pixels, the feet centre), 10-13 activation box
 * x0 y0 x1 y1, 14 param count n, 15.. the params that Actor.readParam(0x400F + i) reads);
 * short sequenceCount, per sequence: short length in frames, short actor count, per actor:
 * short level index, short n, short[n] steps.
 * The steps of one actor are {frame, action, dx, dy} quadruples: from that sequence frame on the
 * actor plays action and moves dx, dy pixels a frame (Actor.playSequence reads them).
 * tools/world_data.py writes these files.
 */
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
  public void loadData() {
    try {
      DataInputStream in = open("/bin/data.bin");
      // Type index equals animation index, so both animation arrays get one slot per type.
      classIds = readShorts(in, in.readShort());
      animationCount = classIds.length;
      animations = new Animation[animationCount];
      sharedAnimations = new Animation[animationCount];
      bubbleAnimation = in.readShort();
      textStyles = new short[in.readShort()][];
      for (int i = 0; i < textStyles.length; i++) {
        // Each style is {colour index, font index}.
        textStyles[i] = readShorts(in, 2);
      }
      int n = in.readShort();
      choiceTexts = new String[n];
      choiceSigns = new short[n][];
      choiceOptions = new String[n][];
      choiceResults = new int[n];
      for (int i = 0; i < n; i++) {
        choiceTexts[i] = in.readUTF();
        // Signs come in triples {char index, sign type, argument}.
        choiceSigns[i] = readShorts(in, in.readShort());
        choiceOptions[i] = new String[in.readShort()];
        for (int j = 0; j < choiceOptions[i].length; j++) {
          choiceOptions[i][j] = in.readUTF();
        }
      }
      flags = in.readInt();
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static DataInputStream open(String path) {
    // getResourceAsStream gives null for a missing file, and the first read then throws inside the
    // caller's try.
    return new DataInputStream(LevelData.class.getResourceAsStream(path));
  }

  /** n shorts (the loaders' counted arrays: readShorts(in, in.readShort())). */
  static short[] readShorts(DataInputStream in, int n) throws java.io.IOException {
    short[] a = new short[n];
    for (int i = 0; i < n; i++) {
      a[i] = in.readShort();
    }
    return a;
  }
  /** Loads the level's records and sequences and sizes GameScreen's per-record arrays. */
  public void loadLevel(int level) {
    try {
      DataInputStream in = open("/bin/level" + level + ".bin");
      actorCount = in.readShort();
      actorData = readShorts(in, in.readShort());
      actorOffsets = new int[actorCount];
      // Record 0 starts at 0. Each later record starts 15 + its predecessor's param count (slot
      // 14) after it, so 2 params put record 1 at 17.
      for (int i = 1; i < actorCount; i++) {
        actorOffsets[i] = actorOffsets[i - 1] + 15 + actorData[actorOffsets[i - 1] + 14];
      }
      // These arrays are replaced each level so their lengths match actorCount, which drops all
      // earlier per-record state.
      GameScreen.actorActivatedIndex = new short[actorCount];
      GameScreen.actorVisibilityMask = new long[actorCount];
      sequenceCount = in.readShort();
      sequenceLengths = new short[sequenceCount];
      sequenceActorCounts = new short[sequenceCount];
      sequenceActors = new short[sequenceCount][];
      sequenceData = new short[sequenceCount][][];
      for (int s = 0; s < sequenceCount; s++) {
        sequenceLengths[s] = in.readShort();
        int n = sequenceActorCounts[s] = in.readShort();
        sequenceActors[s] = new short[n];
        sequenceData[s] = new short[n][];
        for (int i = 0; i < n; i++) {
          sequenceActors[s][i] = in.readShort();
          sequenceData[s][i] = readShorts(in, in.readShort());
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /** The high scores (and the music setting) from the save slot; nothing saved: the defaults. */
  public void loadScores() {
    try {
      SaveSlotStorage.readHeader(SaveSlotStorage.STORE, 1);
    } catch (Exception e) {
      // nothing saved: the defaults stay
    }
  }

  /** The music setting, read with the scores. */
  public void loadSettings() {
    // The settings live in the same save slot, so one read fills both.
    loadScores();
  }
}
