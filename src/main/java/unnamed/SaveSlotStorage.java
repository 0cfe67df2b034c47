package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * The save slot: record 1 of the record store GameScreen names (STORE), written as one
 * DataOutputStream:
 * <pre>
 * boolean   SoundManager.enabled
 * 6 x (int score, UTF name)   GameScreen.highScores / highScoreNames
 * int       GameScreen.currentLevel
 * short n, n x short   the player's stats (n = 0: no game saved yet)
 * short n, n x short   WorldManager.eventFlags
 * short n, n x short   WorldManager.eventCounters
 * per map change: int key, short n = 2, short layer, short value   (GameScreen.storeActorState
 *           type 1, so that a level script's map change comes back with the flag that guards it)
 * int 0
 * </pre>
 * The music flag and the scores come first so that LevelData.loadSettings/loadScores read only
 * them. The stats written are the player's while it is in play; while it is not (no player, the
 * level loading screen 3 before the continue restores them, the score table entered from the main
 * menu) they are the ones SaveData holds, i.e. those of the last save or load.
 */
public class SaveSlotStorage {

  /** The record store GameScreen saves to; LevelData reads the scores and settings from it. */
  static final String STORE = "EVIL_HUNTER2_GAME";

  /** Returns false, leaving currentLevel as it is, when the slot holds no saved game. */
  public static boolean load(String name, int record) {
    try {
      DataInputStream in = readHeader(name, record);
      int level = in.readInt();
      short[] stats = read(in, null);
      read(in, WorldManager.eventFlags);
      read(in, WorldManager.eventCounters);
      // A key of 0 ends the list. Saved keys always have bits 30-31 set to 01, so they are never
      // 0.
      for (int k; (k = in.readInt()) != 0;) {
        GameScreen.savedActorStates.put(String.valueOf(k), read(in, null));
      }
      // The flags, counters and map changes above are taken in even for an empty slot. Only the
      // level and the stats wait for a saved game.
      if (stats.length == 0) {
        return false;
      }
      GameScreen.currentLevel = level;
      GameScreen.gameData.stats = stats;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static void save(String name, int record) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(SoundManager.enabled);
      for (int i = 0; i < 6; i++) {
        out.writeInt(GameScreen.highScores[i]);
        String n = GameScreen.highScoreNames[i];
        out.writeUTF(n == null ? "" : n);
      }
      out.writeInt(GameScreen.currentLevel);
      PlayerActor p = GameScreen.player;
      if (p != null && GameScreen.screenState != 3 && GameScreen.lastScreenState != 2) {
        // A copy, so the player's later changes do not alter the held stats until the next save.
        GameScreen.gameData.stats = new short[p.stats.length];
        System.arraycopy(p.stats, 0, GameScreen.gameData.stats, 0, p.stats.length);
      }
      write(out, GameScreen.gameData.stats);
      write(out, WorldManager.eventFlags);
      write(out, WorldManager.eventCounters);
      for (Enumeration e = GameScreen.savedActorStates.keys(); e.hasMoreElements();) {
        String k = (String) e.nextElement();
        int key = Integer.parseInt(k);
        // Only type 1 entries (map changes, bits 30-31 equal to 01) are written. Other kept states
        // are not saved.
        if (key >>> 30 == 1) {
          out.writeInt(key);
          write(out, (short[]) GameScreen.savedActorStates.get(k));
        }
      }
      // Terminator that load's key loop stops on.
      out.writeInt(0);
      byte[] b = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(name, true);
      try {
        // addRecord takes the store's next id, so this writes the slot only when it is that next
        // id: the first save of a new store gets id 1.
        if (rs.getNextRecordID() <= record) {
          rs.addRecord(b, 0, b.length);
        } else {
          rs.setRecord(record, b, 0, b.length);
        }
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      // the slot stays as it was
    }
  }

  /**
   * Reads the music flag and the scores of the record into SoundManager and GameScreen and returns
   * the rest; throws when the store or the record does not exist.
   */
  static DataInputStream readHeader(String name, int record) throws Exception {
    RecordStore rs = RecordStore.openRecordStore(name, false);
    DataInputStream in;
    // getRecord returns the bytes, so the stream stays readable after the store is closed.
    try {
      in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(record)));
    } finally {
      rs.closeRecordStore();
    }
    SoundManager.enabled = in.readBoolean();
    for (int i = 0; i < 6; i++) {
      GameScreen.highScores[i] = in.readInt();
      GameScreen.highScoreNames[i] = in.readUTF();
    }
    return in;
  }

  /** Reads a counted short array; dest, if given, gets it (cut or zero-filled to its length). */
  private static short[] read(DataInputStream in, short[] dest) throws IOException {
    short[] a = LevelData.readShorts(in, in.readShort());
    for (int i = 0; dest != null && i < dest.length; i++) {
      // Missing entries become 0 and extra ones are dropped. A save made with another flag count
      // still loads.
      dest[i] = i < a.length ? a[i] : 0;
    }
    return a;
  }

  private static void write(DataOutputStream out, short[] a) throws IOException {
    // A null array is written as count 0, which load reads as no game saved.
    int n = a == null ? 0 : a.length;
    out.writeShort(n);
    for (int i = 0; i < n; i++) {
      out.writeShort(a[i]);
    }
  }
}
