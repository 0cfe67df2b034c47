package unnamed;

import java.io.DataInputStream;

/**
 * Level events and their scripts. An event has a trigger {kind, x0, y0, x1, y1, flag}: kind 0
 * starts it when the checked actor's origin (pixels) is inside the box, kind 1 also wants up
 * pressed, kind 2 starts it once the bound boss (GameScreen.specialEffects) has no hit points
 * left; flag >= 0 names the event flag that must be 0 and is set to 1 when it starts (its counter
 * counts the starts), -1 makes it repeatable. checkEvents, called from the player's move, starts
 * one and enters the script screen 16, where update() runs its steps. A step that opens a screen
 * (dialog 15, pan 17, choice 18, sequence 19) or runs a move or wait script in play returns to 16,
 * and update() goes on with the next step; when the steps end, play (4) resumes.
 *
 * Steps are opcodes followed by their arguments (shorts; positions in pixels, speeds in
 * pixels << 8 per frame, targets are offsets in the event's step array):
 * 0 end | 1 dialog npc, mode, variant, bubble action (-1 none), text | 2 choice entry |
 * 3 jump to target unless LevelData.choiceResults[entry] == value: entry, value, target |
 * 4 camera pan to the centre x, y (x -1: the player) at speed | 5 sequence index, level actor
 * index (the sequence's director: its param 0 is the camera mode, its shell ends deactivated) |
 * 6 move script actor, dx, dy (pixels from where it stands), speed, action | 7 wait script
 * actor, frames, action (the actor's own code: Actor.runMoveScript/runWaitScript) |
 * 8 set flag, value | 9 map change tx, ty, layer, value (kept on level change) |
 * 10 level change level, x, y, direction, enter the script screen (0/1) | 11 kill bonus |
 * 12 leave the script for screen id with current item (20 attributes, 28 ending) |
 * 13 sequence as 5, played in play instead of screen 19 (the script goes on; OK skips it) |
 * 14 create actor from template record at x, y (e.g. the free camera, class 33).
 *
 * /bin/events.bin, written by tools/script_data.py (DataOutputStream, big-endian, modified UTF):
 * short flag count n, byte[n] flag types (2: cleared on every level entry); short m, m strings
 * (item name and description pairs); short level count, then per level: short text count, per
 * text a string and a short array of sign triples {char index, sign type, argument}; short event
 * count, per event the trigger and the steps as short arrays. A short array is a short length
 * followed by its shorts.
 */
public class WorldManager {
  public static boolean busy;
  public static short waitScriptCount, moveScriptCount;
  public static Actor scriptActor;
  public static short[] eventFlags = new short[0];
  public static byte[] flagTypes = new byte[0];
  public static short[] eventCounters = new short[0];
  public static short[][] eventData;
  public static short[][] eventTriggers;
  public static String[] dialogTexts;
  public static short[][] dialogSigns;
  public static String[] itemDescriptions = new String[0];
  /** Argument count of each opcode. */
  private static final byte[] ARGS = { 0, 5, 1, 3, 3, 2, 5, 3, 2, 4, 5, 0, 2, 2, 3 };
  private static short[] steps;
  private static int pc, item = -1;

  public static void init() {
    // Level -1 skips the level loop, so only the header is read.
    read(-1);
  }

  public static void loadLevel(int level) {
    // Drops a running script and its actor before the new level's events replace the old.
    steps = null;
    scriptActor = null;
    read(level);
  }

  /** Reads the header (level < 0) or one level's texts and events. */
  private static void read(int level) {
    // Cleared first, so a level past the end of the file or a read failure leaves no old events.
    // checkEvents then finds no triggers.
    eventData = eventTriggers = dialogSigns = null;
    dialogTexts = null;
    try {
      DataInputStream in =
          new DataInputStream(WorldManager.class.getResourceAsStream("/bin/events.bin"));
      // The header is read on every call because the file is read front to back. Only init keeps
      // it.
      byte[] types = new byte[in.readShort()];
      in.readFully(types);
      String[] items = new String[in.readShort()];
      for (int i = 0; i < items.length; i++) {
        items[i] = in.readUTF();
      }
      if (level < 0) {
        // The flag arrays are replaced only here, so flags and counters survive level loads. Their
        // length is the file's flag count.
        flagTypes = types;
        eventFlags = new short[types.length];
        eventCounters = new short[types.length];
        itemDescriptions = items;
      }
      // The file has no index: the levels before the wanted one are read and dropped to reach it.
      for (int l = 0, levels = in.readShort(); l <= level && l < levels; l++) {
        String[] texts = new String[in.readShort()];
        short[][] signs = new short[texts.length][];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = in.readUTF();
          signs[i] = LevelData.readShorts(in, in.readShort());
        }
        short[][] triggers = new short[in.readShort()][], data = new short[triggers.length][];
        for (int i = 0; i < triggers.length; i++) {
          triggers[i] = LevelData.readShorts(in, in.readShort());
          data[i] = LevelData.readShorts(in, in.readShort());
        }
        if (l == level) {
          dialogTexts = texts;
          dialogSigns = signs;
          eventTriggers = triggers;
          eventData = data;
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called by the player's move in play: starts the first event whose trigger holds for the actor
   * and enters the script screen 16. Returns true when it did.
   */
  public static boolean checkEvents(Actor a) {
    // One script at a time, only in play (4), and only once a level's events are loaded.
    if (steps != null || eventTriggers == null || GameScreen.screenState != 4) {
      return false;
    }
    // Actor positions are pixels << 8. Trigger boxes are in pixels, including x0 and y0 but
    // excluding x1 and y1.
    int px = a.x >> 8, py = a.y >> 8;
    for (int i = 0; i < eventTriggers.length; i++) {
      short[] t = eventTriggers[i];
      int f = t[5];
      // Events are tried in file order, and the first one that holds starts.
      if ((f < 0 || eventFlags[f] == 0) && (t[0] == 2
          ? GameScreen.focusedActorIndex >= 0 && GameScreen.specialEffects.hitPoints <= 0
          : px >= t[1] && px < t[3] && py >= t[2] && py < t[4]
              && (t[0] == 0 || InputManager.isKeyPressed(524289)))) {
        if (f >= 0) {
          eventFlags[f] = 1;
          eventCounters[f]++;
        }
        steps = eventData[i];
        pc = 0;
        busy = true;
        GameScreen.changeScreen(16);
        return true;
      }
    }
    return false;
  }

  /**
   * The script screen's update: runs steps until one leaves screen 16 or shows the kill bonus;
   * with no script left it returns to play.
   */
  public static void update() {
    // Back on screen 16 after a move or wait script: that actor's pending mark is cleared.
    if (scriptActor != null) {
      scriptActor.eventPending = false;
      scriptActor = null;
    }
    // Several steps run in one call. Flag, jump, map and create steps take no frame of their own.
    while (GameScreen.screenState == 16 && !GameScreen.bonusActive) {
      if (steps == null) {
        busy = false;
        GameScreen.changeScreen(4);
        return;
      }
      busy = true;
      short[] s = steps;
      int op = s[pc], a = pc + 1;
      // pc moves past the arguments before the step runs, so a jump (3) can override it.
      pc = a + ARGS[op];
      switch (op) {
      case 0:
        // The next turn of the loop returns to play.
        steps = null;
        break;
      case 1:
        GameScreen.npcId = s[a];
        GameScreen.dialogMode = s[a + 1];
        GameScreen.dialogVariant = s[a + 2];
        GameScreen.dialogBoxId = s[a + 3];
        GameScreen.dialogTextIndex = s[a + 4];
        GameScreen.changeScreen(15);
        break;
      case 2:
        GameScreen.selectedEntryIndex = (byte) s[a];
        GameScreen.changeScreen(18);
        break;
      case 3:
        if (LevelData.choiceResults[s[a]] != s[a + 1]) {
          // Targets are offsets into this step array.
          pc = s[a + 2];
        }
        break;
      case 4:
        Actor p = GameScreen.player;
        // An x of -1 pans to the player's position, and the y argument is then ignored.
        GameScreen.targetX = s[a] < 0 ? p.x : s[a] << 8;
        GameScreen.targetY = s[a] < 0 ? p.y : s[a + 1] << 8;
        GameScreen.moveSpeed = s[a + 2];
        GameScreen.changeScreen(17);
        break;
      case 5:
      case 13:
        GameScreen.activeAnimIndex = s[a];
        GameScreen.activeAnimSlot = s[a + 1];
        GameScreen.activeAnimActor = GameScreen.getActivatedActor(s[a + 1]);
        // Step 13 stays on screen 16, so the loop goes on with the next step while the sequence
        // plays.
        if (op == 5) {
          GameScreen.changeScreen(19);
        }
        break;
      case 6:
        Actor m = GameScreen.getActivatedActor(s[a]);
        // dx and dy are pixels from where the actor stands now, stored as pixels << 8.
        m.moveX = m.x + (s[a + 1] << 8);
        m.moveY = m.y + (s[a + 2] << 8);
        m.moveStep = s[a + 3];
        m.inMoveScript = true;
        moveScriptCount++;
        waitFor(m, s[a + 4]);
        break;
      case 7:
        m = GameScreen.getActivatedActor(s[a]);
        m.waitTimer = s[a + 1];
        m.inWaitScript = true;
        waitScriptCount++;
        waitFor(m, s[a + 2]);
        break;
      case 8:
        eventFlags[s[a]] = s[a + 1];
        break;
      case 9:
        GameScreen.map.tiles.setTile(s[a + 2], s[a], s[a + 1], s[a + 3]);
        // Kept under this level with the column in bits 12-23 and the row in bits 0-11, so
        // resetForLevel and the save reapply it. tx 5 and ty 3 give 5 << 12 | 3 = 20483.
        GameScreen.storeActorState(1, GameScreen.currentLevel, s[a] << 12 | s[a + 1],
            new short[] { s[a + 2], s[a + 3] });
        break;
      case 10:
        // The script ends here. The next level starts without one.
        steps = null;
        GameScreen.enterLevel(s[a], s[a + 1], s[a + 2], s[a + 3], s[a + 4] != 0);
        break;
      case 11:
        GameScreen.bonusPoints = (short) BattleField.kills;
        GameScreen.killCount = 0;
        // The step loop stops while bonusActive is set.
        GameScreen.bonusActive = true;
        break;
      case 12:
        // busy is cleared before leaving, and item keeps the entry for currentItem.
        steps = null;
        busy = false;
        item = s[a + 1];
        GameScreen.changeScreen(s[a]);
        break;
      case 14:
        // Coordinates are given in pixels and stored as pixels << 8.
        Actor.createActor(s[a], s[a + 1] << 8, s[a + 2] << 8, false);
      }
    }
  }

  /** Lets the actor play its script (in play) with the action; its end returns to screen 16. */
  private static void waitFor(Actor m, int action) {
    m.changeAction(action);
    m.eventPending = true;
    scriptActor = m;
    // Leaving screen 16 stops the step loop while the actor plays its script.
    GameScreen.changeScreen(4);
  }

  /** False once no active actor runs a move script. */
  public static boolean hasMoveScripts() {
    // Recounted on every call from the active actors, so the stored count follows actors that were
    // removed.
    return (moveScriptCount = count(true)) > 0;
  }

  /** False once no active actor runs a wait script. */
  public static boolean hasWaitScripts() {
    return (waitScriptCount = count(false)) > 0;
  }

  private static short count(boolean move) {
    short n = 0;
    // The active list ends at a negative index.
    for (int i = GameScreen.firstActiveActorIndex; i >= 0; i = GameScreen.actorNextIndex[i]) {
      Actor a = GameScreen.actors[i];
      if (move ? a.inMoveScript : a.inWaitScript) {
        n++;
      }
    }
    return n;
  }

  public static Actor findNpc(short id) {
    return GameScreen.player.findActor(id, false);
  }

  /** The item whose description the attributes screen scrolls (set by the step that opens it). */
  public static int currentItem() {
    return item;
  }
}
