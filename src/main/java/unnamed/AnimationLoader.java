package unnamed;

import java.io.DataInputStream;

/**
 * Loads animation templates from /bin/animation.bin (DataInputStream, big-endian):
 * short levelCount; per level: short n, short[n] type indexes the level uses;
 * short typeCount; per type: short frameCount, per frame: short duration, int colour (RGB),
 * short[12] drawn rect, box 1, box 2 (see Animation); short actionCount, per action: byte n,
 * byte[n] frame indexes.
 * A type every level uses is shared: it is also kept in LevelData.sharedAnimations and is never
 * released on a level change.
 */
public class AnimationLoader {
  /**
   * Per level, the type indexes it uses. They are read on the first open and kept for the rest of
   * the run.
   */
  private static short[][] levelTypes;

  private static DataInputStream open(String path) throws Exception {
    DataInputStream in = new DataInputStream(AnimationLoader.class.getResourceAsStream(path));
    int n = in.readShort();
    // Only the first open reads the level table. Later opens skip it at 2 bytes per entry, so
    // either way the stream is left at typeCount.
    if (levelTypes == null) {
      levelTypes = new short[n][];
      for (int i = 0; i < n; i++) {
        levelTypes[i] = LevelData.readShorts(in, in.readShort());
      }
    } else {
      for (int i = 0; i < n; i++) {
        in.skipBytes(in.readShort() * 2);
      }
    }
    return in;
  }

  private static boolean usedBy(int level, int id) {
    for (int i = 0; i < levelTypes[level].length; i++) {
      if (levelTypes[level][i] == id) {
        return true;
      }
    }
    return false;
  }

  /** The type (= animation) indexes the level needs. */
  public static int[] getAnimationIds(int level) {
    try {
      if (levelTypes == null) {
        // The stream is opened only for the level table it reads as a side effect.
        open("/bin/animation.bin").close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // levelTypes stays null after a failure, so the next call tries the file again.
      return new int[0];
    }
    int[] ids = new int[levelTypes[level].length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = levelTypes[level][i];
    }
    return ids;
  }

  /** The ids the level uses and no other level does. */
  public static int[] getReleasableIds(int level) {
    int[] ids = getAnimationIds(level);
    int n = 0;
    for (int i = 0; i < ids.length; i++) {
      boolean other = false;
      for (int l = 0; l < levelTypes.length; l++) {
        other |= l != level && usedBy(l, ids[i]);
      }
      if (!other) {
        // ids is a fresh copy from getAnimationIds, so compacting it in place changes no caller's
        // array.
        ids[n++] = ids[i];
      }
    }
    int[] out = new int[n];
    System.arraycopy(ids, 0, out, 0, n);
    return out;
  }

  /** Loads the templates named in ids that are not loaded yet. */
  public static void load(String path, int[] ids, Animation[] animations, Animation[] shared) {
    try {
      DataInputStream in = open(path);
      int types = in.readShort();
      for (int t = 0; t < types; t++) {
        boolean want = false;
        for (int i = 0; i < ids.length; i++) {
          want |= ids[i] == t && animations[t] == null;
        }
        // Every type is parsed, wanted or not, because records have variable length and reading
        // one is the only way past it.
        Animation a = new Animation();
        a.frames = new short[in.readShort()][13];
        a.colors = new int[a.frames.length];
        for (int f = 0; f < a.frames.length; f++) {
          // Slot 0 holds the duration and slots 1..12 the rects. The colour, which sits between
          // them in the file, goes to colors.
          a.frames[f][0] = in.readShort();
          a.colors[f] = in.readInt();
          for (int k = 1; k < 13; k++) {
            a.frames[f][k] = in.readShort();
          }
        }
        a.actions = new byte[in.readShort()][];
        for (int k = 0; k < a.actions.length; k++) {
          in.readFully(a.actions[k] = new byte[in.readByte()]);
        }
        if (want) {
          animations[t] = a;
          boolean all = true;
          for (int l = 0; l < levelTypes.length; l++) {
            // With no levels in the table, every loaded type counts as shared.
            all &= usedBy(l, t);
          }
          if (all && t < shared.length) {
            shared[t] = a;
          }
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Puts the shared templates back into LevelData.animations. */
  public static void prepare(Animation[] shared) {
    for (int i = 0; i < shared.length && i < LevelData.animations.length; i++) {
      if (shared[i] != null && LevelData.animations[i] == null) {
        LevelData.animations[i] = shared[i];
      }
    }
  }

  public static void release(int[] ids, Animation[] animations, Animation[] shared) {
    for (int i = 0; i < ids.length; i++) {
      int id = ids[i];
      // A template that is also the shared one stays loaded; ids that are not loaded are skipped.
      if (animations[id] != null && (id >= shared.length || shared[id] != animations[id])) {
        animations[id].release();
        animations[id] = null;
      }
    }
  }
}
