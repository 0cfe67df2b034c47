package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor: made from a level record (LevelData.actorData, layout in LevelData) by
 * activate, updated by GameScreen each frame (updateAnimation, think, move) and painted by depth.
 * Positions and velocities are pixels << 8. Boxes come from the animation's current frame (1
 * collision, 2 attack). The physics step (applyMotion for level actors, updateMotion for the
 * player) moves against the map's tiles and leaves the terrain results (pinned, blockedAbove,
 * blockedLeft/Right, hitWall, onGround, ladderAtHands, ladderAtFeet, atLedge = ledge grab point,
 * stationary, belowMap). Tile 2 (ledge corner) is solid
 * like 10..16 and >= 18; its outer top corner is the grab point. The plain Actor classes run in
 * think(): 1 the player's attack box hurts the hittable actors (flags bit 1; those with bit 32
 * PlayerActor.checkTargets hits), 10 enemy (walks to the player, attacks, is hurt and dies;
 * actions 0 idle, 1 walk, 2 attack, 3 hurt, 4 death), 11 NPC (faces the player), 12 spark (flies
 * for lifeTimer frames). The player's move() starts the level events (WorldManager.checkEvents).
 * Scripts set moveX/moveY (target, pixels << 8), moveStep (speed per frame, pixels << 8) with
 * inMoveScript, and waitTimer (frames) with inWaitScript.
 */
public class Actor {

  public static short[] boxA = new short[4];
  public static short[] boxB = new short[4];
  public static short[] tmpBounds = new short[4];
  public static int spawnCounter;
  public static Actor controlledActor;
  public static Actor targetActor;
  public static byte[] savedSlots = { 2, 3, 7, 8, 9 };
  public static int collisionFlags;
  public static int markX;
  public static int markY;

  /**
   * Per frame, in pixels << 8. Gravity adds 0.75 px a frame, so a jump of 9 px a frame stops
   * rising after 2304 / 192 = 12 frames. The fall is capped at 16 px a frame, which is one tile.
   */
  static final int GRAVITY = 192, JUMP = 2304, MAX_FALL = 4096;
  private static final byte[] SAVED_STATS = { 1 };
  /**
   * Scratch boxes shared by every actor. body, computeHit and isTouching overwrite them, so a
   * result holds only until the next such call.
   */
  private static final short[] box1 = new short[4], box2 = new short[4], box3 = new short[4];
  private static int spawnIndex;

  public int x, y, prevX, prevY, velocityX, velocityY, accel, carryX;
  public int state, prevState, timer, actionId, typeIndex, actorIndex = -1;
  public Animation animation;
  public int[] params = new int[12];
  public short[] stats = new short[40];
  public int flags, recordFlags, cameraLookAhead, facing = 1, depth, actorSlot = -1;
  public Actor target;
  public int hitFlags, flashTimer, lifeTimer, sequenceSlot = -1, sequenceStep;
  public boolean inMoveScript, inWaitScript, eventPending;
  public boolean pinned, blockedAbove, blockedLeft, blockedRight, ladderAtHands, ladderAtFeet,
      atLedge;
  public int snapX, snapY;
  public boolean stationary, belowMap, onGround, hitWall, airControl, skipIdle;
  public int moveX, moveY, moveStep, waitTimer;
  /** The record read by readParam when actorIndex is -1 (the template of a spawned actor). */
  private int record = -1;
  private String popupText;
  private int popupTimer;

  /**
   * A spawned actor (idx -1) has no record, so nothing is written. The value is cut to a short.
   */
  public static void setActorData(int idx, short slot, int value) {
    if (idx >= 0) {
      LevelData.actorData[LevelData.actorOffsets[idx] + slot] = (short) value;
    }
  }

  /** Spawns an actor from record idx (its template) at x, y (pixels << 8); flag faces it left. */
  public static Actor createActor(int idx, int x, int y, boolean flag) {
    if (idx < 0 || idx >= LevelData.actorCount || GameScreen.firstFreeActorIndex < 0) {
      return null;
    }
    GameScreen.setActorClassFromIndex(idx);
    // Must be set before activateActor: activate with index -1 takes its record from spawnIndex.
    spawnIndex = idx;
    Actor a = GameScreen.activateActor(-1, true);
    if (a != null) {
      // Placed after activate (which set the record's place) and before init, so init sees the
      // spawn point.
      a.x = a.prevX = x;
      a.y = a.prevY = y;
      if (flag) {
        a.setFacing(-1);
      }
      a.init();
      spawnCounter++;
    }
    return a;
  }

  /**
   * Takes the record's values; shell is the actor's slot in GameScreen.actors (actorSlot). A
   * record marked "don't create" (slot 2 bit 2) is refused unless force.
   */
  public boolean activate(short shell, int index, boolean force) {
    // A spawned actor uses its template record and is never refused by the "don't create" bit,
    // since that check needs index >= 0.
    int r = index >= 0 ? index : spawnIndex;
    short[] d = LevelData.actorData;
    int o = LevelData.actorOffsets[r];
    if (index >= 0 && !force && (d[o + 2] & 2) != 0) {
      return false;
    }
    record = r;
    actorIndex = index;
    actorSlot = shell;
    typeIndex = d[o];
    depth = d[o + 1];
    // The player enters at the level's spawn point: it is never saved with the level's actors.
    recordFlags = this == GameScreen.player ? d[o + 2] & ~0x14 : d[o + 2];
    x = prevX = d[o + 8] << 8;
    y = prevY = d[o + 9] << 8;
    velocityX = velocityY = accel = carryX = state = prevState = timer = 0;
    // No swap item (class 34, PlayerActor.findTargetMove) until its init reads the record.
    params[2] = -1;
    hitFlags = flashTimer = lifeTimer = popupTimer = 0;
    target = null;
    sequenceSlot = -1;
    inMoveScript = inWaitScript = false;
    // Bit 1 lets the player's attack box hurt the actor (think, class 1). Bit 32 leaves it to
    // PlayerActor.checkTargets instead, so class 26 (33) is skipped by think.
    switch (LevelData.classIds[typeIndex]) {
    case 10:
      flags = 1;
      break;
    case 21: case 23: case 29: case 30:
      flags = 32;
      break;
    case 26:
      flags = 33;
      break;
    case 201:
      flags = 1;
      break;
    default:
      flags = 0;
    }
    animation = new Animation(LevelData.animations[typeIndex], x >> 8, y >> 8);
    changeAction(d[o + 7]);
    setFacing(d[o + 3]);
    // The player keeps its stats across levels; resetForNewGame gives them at a new game.
    if (this != GameScreen.player) {
      // Slot 5 gives both stats[1] (the health onHurt lowers) and stats[2].
      stats[1] = stats[2] = d[o + 5];
    }
    return true;
  }

  /** false when the actor is not active (so its shell is not unlinked twice). */
  public boolean deactivate() {
    boolean active = actorSlot >= 0;
    actorSlot = -1;
    return active;
  }

  public void onDeactivated() {
    if (animation != null) {
      animation.release();
    }
  }

  /** First update after activation; a free camera (class 33) takes the keys from the player. */
  public void init() {
    if (LevelData.classIds[typeIndex] == 33) {
      controlledActor = Camera.target = this;
      // A negative selector sets recordFlags: this is recordFlags bit 0x20.
      GameScreen.player.setTrigger(0x80000020);
      GameScreen.player.setState(27);
    }
  }

  /**
   * Runs the timers; false when the actor is no longer active, or when the player has just started
   * a level event (WorldManager.checkEvents, which enters the script screen).
   */
  public boolean move() {
    if (actorSlot < 0) {
      return false;
    }
    prevX = x;
    prevY = y;
    if (flashTimer > 0) {
      flashTimer--;
    }
    if (popupTimer > 0) {
      popupTimer--;
    }
    // lifeTimer 0 means no limit. At 1 the actor is destroyed on this call and move returns false.
    if (lifeTimer > 0 && --lifeTimer == 0) {
      destroy(false);
      return false;
    }
    return this != GameScreen.player || !WorldManager.checkEvents(this);
  }

  public void think() {
    switch (LevelData.classIds[typeIndex]) {
    case 1:
      // Two player states that PlayerActor's own code never ends: the lever pull (21, set by a
      // class-30 actor) ends with its animation; the launch a linker (29) ends with (state 6,
      // action [6][3]) runs the air chain, which lands it.
      if (state == 21 && animation.hasFlag(4)) {
        ((PlayerActor) this).setAction(0, -1, true);
      }
      airControl |= state == 6 && actionId == ActionTable.ACTION_IDS[6][3];
      // The damage is record slot 6 plus stats[5], at least 1. onHurt refuses a flashing target,
      // so each enemy takes one hit per 8 frames.
      int d = readParam(6) + stats[5];
      for (int i = GameScreen.firstActiveActorIndex; i >= 0; i = GameScreen.actorNextIndex[i]) {
        Actor a = GameScreen.actors[i];
        if (a.hasFlag(1) && !a.hasFlag(32) && (computeHit(a, 4) & 4) != 0
            && a.onHurt(d > 0 ? d : 1)) {
          setTrigger(0x40010000);
        }
      }
      break;
    case 10:
      thinkEnemy();
      break;
    case 11:
      setFacing(GameScreen.player.x - x);
      applyMotion();
      break;
    case 12:
      applyVelocity();
      velocityY += accel >> 2;
      break;
    }
  }

  private void thinkEnemy() {
    PlayerActor p = GameScreen.player;
    // Set by onHurt. Health at or below 0 means death; otherwise the enemy is knocked back 2 px a
    // frame, opposite its facing.
    if (checkTrigger(0x40100000)) {
      clearTrigger(0x40100000);
      boolean dead = stats[1] <= 0;
      setState(dead ? 4 : 3);
      changeAction(dead ? 4 : 3);
      velocityX = dead ? 0 : -facing << 9;
      if (dead) {
        BattleField.kills++;
      }
    }
    // timer is reset only by setState and the patrol turn, so it counts frames in the state or
    // since the last turn.
    timer++;
    int dx = p.x - x, ax = Math.abs(dx);
    switch (state) {
    case 4:
      // Whichever comes first ends death or a hit: the action's end or the frame limit, so an
      // action that never ends cannot stall the enemy.
      if (animation.hasFlag(4) || timer > 40) {
        destroy(false);
        return;
      }
      break;
    case 2:
    case 3:
      applyFriction();
      if (animation.hasFlag(4) || timer > 30) {
        setState(0);
        changeAction(0);
      }
      break;
    default:
      // Chases only a living player within 160 px across and 48 px up or down. It stops at 20 px
      // and otherwise walks 0.5 px a frame.
      if (ax < 160 << 8 && Math.abs(p.y - y) < 48 << 8 && p.stats[1] > 0) {
        setFacing(dx);
        velocityX = ax < 20 << 8 ? 0 : facing << 7;
        // Attacks within 28 px, and only 30 frames after its last state change.
        if (ax < 28 << 8 && timer > 30) {
          setState(2);
          changeAction(2);
        }
      } else {
        // Patrols: it turns at a wall or after 90 frames.
        if (hitWall || timer > 90) {
          setFacing(-facing);
          timer = 0;
        }
        velocityX = facing << 7;
      }
      // Compared first because changeAction restarts the animation; calling it every frame would
      // freeze the walk on its first frame.
      if (state == 0 && actionId != (velocityX != 0 ? 1 : 0)) {
        changeAction(velocityX != 0 ? 1 : 0);
      }
    }
    // Its blow is its attack: box 2 of the attack action hurts the player, touching him does not.
    if (state == 2) {
      target = p;
      hitFlags = computeHit(p, 4);
      applyHit();
    }
    applyMotion();
  }

  public void paint(Graphics g) {
    // Drawn only on even frames while flashing, so a hurt actor blinks for 8 frames.
    if (animation == null || (flashTimer & 1) != 0) {
      return;
    }
    animation.setPosition(x >> 8, y >> 8);
    animation.paint(g, null);
  }

  public byte[][] getSaveMapping() {
    return new byte[][] { savedSlots, SAVED_STATS };
  }

  public void updateAnimation() {
    if (animation != null) {
      animation.update();
    }
  }

  /** prevState keeps the state left and timer restarts. */
  public boolean setState(int state) {
    prevState = this.state;
    this.state = state;
    timer = 0;
    return true;
  }

  public void changeAction(int action) {
    if (action >= 0) {
      actionId = action;
      if (animation != null) {
        animation.setAction(action);
      }
    }
  }

  /** Starts action with the animation flags flag (when > 0) and loops plays (-1 forever). */
  public void setActionTimed(int action, int flag, int loops) {
    changeAction(action);
    if (flag > 0) {
      animation.setFlag(flag);
    }
    animation.loopCount = loops;
  }

  /** Like setActionTimed without restarting the running action; hold 1 holds the last frame. */
  public void setActionEx(int action, int hold, int loops) {
    if (action != actionId) {
      changeAction(action);
    }
    if (hold != 0) {
      animation.setFlag(8);
    }
    animation.loopCount = loops;
  }

  /** Starts timer t frames below 0: a delay (e.g. before a rope can be caught again). */
  public void setTimer(int t) {
    // timer counts up from -t and reaches 0 after t frames.
    timer = -t;
  }

  /** stats[0] holds the form variant (the player's level look). */
  public void setVariant(int v) {
    stats[0] = (short) v;
  }

  public void resetTiming() {
    timer = flashTimer = velocityX = velocityY = accel = carryX = 0;
  }

  /**
   * The selector's sign picks the word: negative means recordFlags, else flags. Bits 30 and 31 are
   * never stored. For example, 0x80000020 acts on recordFlags bit 0x20, and 0x40100000 on flags
   * bit 0x100000.
   */
  private int word(int sel) {
    return sel < 0 ? recordFlags : flags;
  }

  public boolean checkTrigger(int sel) {
    return (word(sel) & sel & 0x3FFFFFFF) != 0;
  }

  public void setTrigger(int sel) {
    if (sel < 0) {
      recordFlags |= sel & 0x3FFFFFFF;
    } else {
      flags |= sel & 0x3FFFFFFF;
    }
  }

  public void clearTrigger(int sel) {
    if (sel < 0) {
      recordFlags &= ~(sel & 0x3FFFFFFF);
    } else {
      flags &= ~(sel & 0x3FFFFFFF);
    }
  }

  public boolean hasFlag(int mask) {
    return (flags & mask) != 0;
  }

  /** checkTrigger(sel) on the active actor of level record idx; false when it is not active. */
  public boolean checkActorFlags(int idx, int sel) {
    Actor a = findActor(idx, false);
    return a != null && a.checkTrigger(sel);
  }

  public short readParam(int id) {
    int r = actorIndex >= 0 ? actorIndex : record;
    // Only the low 8 bits of id pick the slot. An actor with neither an index nor a record reads
    // 0.
    return r < 0 ? 0 : LevelData.actorData[LevelData.actorOffsets[r] + (id & 0xFF)];
  }

  public int facing() {
    return facing;
  }

  /** Faces left for f < 0, else right; mirrors recordFlags bit 0 and the animation. */
  public void setFacing(int f) {
    facing = f < 0 ? -1 : 1;
    // f == 0 faces right. recordFlags bit 0 set means facing left.
    recordFlags = f < 0 ? recordFlags | 1 : recordFlags & ~1;
    if (animation != null) {
      animation.flip = f < 0;
    }
  }

  public int getTimeStep() {
    return MenuManager.slowMotion ? 3 : 1;
  }

  public int getFrameIndex() {
    // A frozen frameIndex (-1) counts as 0, and the result is kept to 0..15.
    return animation == null ? 0 : Math.max(0, animation.frameIndex) & 15;
  }

  public void computeBounds(int id, short[] box) {
    getBounds(id, box);
    // Turns the origin-relative box into world pixels.
    int px = x >> 8, py = y >> 8;
    box[0] += px;
    box[2] += px;
    box[1] += py;
    box[3] += py;
  }

  public void getBounds(int id, short[] box) {
    if (animation == null) {
      box[0] = box[1] = box[2] = box[3] = 0;
    } else {
      animation.getBox(id, box);
    }
  }

  /**
   * Moves the actor whose world box is box one box width in direction dir, standing on the box's
   * top row (+dy): climbing onto a ledge. blockedAbove tells that the body does not fit there, and
   * then the actor stays where it is.
   */
  public void placeBox(short[] box, int dir, int dy) {
    int w = box[2] - box[0], h = box[3] - box[1];
    int l = box[0] + dir * w;
    blockedAbove = false;
    // Checks the body's height at the new place every 8 px, on both its left and right columns.
    // The feet land at the box's top row plus dy.
    for (int py = box[1] + dy - h; py < box[1] + dy; py += 8) {
      blockedAbove |= solid(tile(l, py)) || solid(tile(l + w - 1, py));
    }
    if (!blockedAbove) {
      x += dir * w << 8;
      y = box[1] + dy << 8;
    }
  }

  /** Places this actor's world box (box) flush against the side of a (or target) it is on. */
  public void placeBeside(Actor a, short[] box) {
    if (a == null) {
      a = target;
    }
    if (a == null) {
      return;
    }
    a.computeBounds(1, box3);
    // Twice the centres are compared, which avoids a division. Example: this box is 10..20 (30)
    // and a's is 40..60 (100), so the actor moves 40 - 20 = 20 px, and its right edge meets a's
    // left.
    int cx = box[0] + box[2];
    x += (cx < box3[0] + box3[2] ? box3[0] - box[2] : box3[2] - box[0]) << 8;
  }

  /** Keeps the animation at the actor's position after a direct move. */
  public void advanceAnim() {
    if (animation != null) {
      animation.setPosition(x >> 8, y >> 8);
    }
  }

  /** Turns around. */
  public void turnAround() {
    setFacing(-facing);
  }

  /**
   * The nearest active actor of class cls (-1: any with the flags mask, 0 meaning 1 = the enemy
   * kinds, alive), within range pixels horizontally (dir 1: only in front) and dy pixels
   * vertically (0: any).
   */
  public Actor findActor(int cls, int dir, int range, int dy, int mask) {
    Actor best = null;
    // Only actors closer than range count. A tie keeps the first one found.
    int bd = range << 8;
    for (int i = GameScreen.firstActiveActorIndex; i >= 0; i = GameScreen.actorNextIndex[i]) {
      Actor a = GameScreen.actors[i];
      if (a == this || (cls < 0 ? !a.hasFlag(mask == 0 ? 1 : mask) || a.stats[1] <= 0
          : LevelData.classIds[a.typeIndex] != cls)) {
        continue;
      }
      // With dir set, an actor behind has a negative d and is skipped.
      int d = dir != 0 ? (a.x - x) * facing : Math.abs(a.x - x);
      if (d >= 0 && d < bd && (dy <= 0 || Math.abs(a.y - y) <= dy << 8)) {
        best = a;
        bd = d;
      }
    }
    return best;
  }

  /** The active actor of level record idx, activated on demand when activate is true. */
  public Actor findActor(int idx, boolean activate) {
    if (idx < 0 || idx >= LevelData.actorCount || GameScreen.actorActivatedIndex == null) {
      return null;
    }
    int s = GameScreen.actorActivatedIndex[idx];
    // A slot of -1 means the record has no active actor.
    return s >= 0 ? GameScreen.actors[s] : activate ? GameScreen.getActivatedActor(idx) : null;
  }

  /** a is in front of this actor. */
  public boolean isInFront(Actor a) {
    // An actor at the same x counts as in front either way.
    return facing > 0 ? a.x >= x : a.x <= x;
  }

  /** The collision boxes overlap or touch (standing on top counts); a rope's box is its record's. */
  public boolean isTouching(Actor a) {
    if (LevelData.classIds[typeIndex] == 32) {
      GameScreen.copyActorBounds(actorIndex, box1);
    } else {
      computeBounds(1, box1);
    }
    a.computeBounds(1, box2);
    // A zero-width box never touches. Shared edges count because the tests use <=.
    return box1[0] != box1[2] && box2[0] != box2[2] && box1[0] <= box2[2] && box2[0] <= box1[2]
        && box1[1] <= box2[3] && box2[1] <= box1[3];
  }

  public boolean overlapsActor(Actor a) {
    return (computeHit(a, 2) & 2) != 0;
  }

  /** The point px, py (pixels << 8) lies within margin pixels of box (relative to this actor). */
  public boolean inBox(int px, int py, short[] box, int margin) {
    // The subtraction is done before the shift, so the offset is in whole pixels relative to this
    // actor.
    int qx = px - x >> 8, qy = py - y >> 8;
    return qx >= box[0] - margin && qx <= box[2] + margin && qy >= box[1] - margin
        && qy <= box[3] + margin;
  }

  /** Bits of mask: 2 collision boxes overlap, 4 my attack box hits a, 8 a's attack box hits me. */
  public int computeHit(Actor a, int mask) {
    int r = 0;
    computeBounds(1, box1);
    a.computeBounds(1, box2);
    if ((mask & 2) != 0 && Geometry.intersects(box1, box2)) {
      r |= 2;
    }
    if ((mask & 4) != 0) {
      computeBounds(2, box3);
      if (Geometry.intersects(box3, box2)) {
        r |= 4;
      }
    }
    if ((mask & 8) != 0) {
      a.computeBounds(2, box3);
      if (Geometry.intersects(box3, box1)) {
        r |= 8;
      }
    }
    return r;
  }

  /**
   * Acts on hitFlags against target: its attack box (8) hurts me with its damage; my attack box
   * or touch (4, 2) hurts it with mine (record slot 6 plus stats[5]; no touch damage at 0). The
   * hitter gets 0x40010000 (hit landed, lets a combo go on).
   */
  public void applyHit() {
    Actor t = target;
    if (t == null) {
      return;
    }
    // Damage taken is at least 1. Damage dealt by a touch or the attack box (bits 2 and 4) needs a
    // value above 0.
    int d = t.readParam(6) + t.stats[5];
    if ((hitFlags & 8) != 0 && onHurt(d > 0 ? d : 1)) {
      t.setTrigger(0x40010000);
    }
    d = readParam(6) + stats[5];
    if ((hitFlags & 6) != 0 && d > 0 && t.onHurt(d)) {
      setTrigger(0x40010000);
    }
  }

  /** Lowers stats[1] and sets the hit-pending flag; not while flashing, dead or guarding. */
  public boolean onHurt(int damage) {
    // Player state 28 blocks all damage. The 8 flash frames that follow a hit block more hits.
    if (flashTimer > 0 || stats[1] <= 0 || this == GameScreen.player && state == 28) {
      return false;
    }
    stats[1] -= damage;
    flashTimer = 8;
    setTrigger(0x40100000);
    return true;
  }

  /** Deactivates the actor; unless keep, its record is marked "don't create" (slot 2 bit 2). */
  public void destroy(boolean keep) {
    if (actorIndex >= 0 && !keep) {
      setActorData(actorIndex, (short) 2, LevelData.actorData[LevelData.actorOffsets[actorIndex] + 2] | 2);
    }
    // Only when the slot still holds this actor, so a slot since given to another actor is left
    // alone.
    if (actorSlot >= 0 && GameScreen.actors[actorSlot] == this) {
      GameScreen.deactivateActor(actorSlot);
    }
  }

  /** false ends the actor for good (a used sequence trigger); true lets its record be made again. */
  public void setActive(boolean b) {
    if (b) {
      setActorData(actorIndex, (short) 2, readParam(2) & ~2);
    } else {
      destroy(false);
    }
  }

  public void applyVelocity() {
    x += velocityX;
    y += velocityY;
  }

  /** Gravity, then the move against the tiles. */
  public void applyMotion() {
    velocityY += GRAVITY;
    if (velocityY > MAX_FALL) {
      velocityY = MAX_FALL;
    }
    collide(true);
  }

  public void applyFriction() {
    // Below 64 (a quarter pixel) the speed stops. Otherwise it loses a quarter each frame, for
    // example 512, 384, 288.
    velocityX = Math.abs(velocityX) < 64 ? 0 : velocityX - (velocityX >> 2);
  }

  /** Bounces off a wall: the horizontal speed turns round. */
  public void reverseX() {
    velocityX = -velocityX;
  }

  public void resetLinks() {
    target = null;
    hitFlags = 0;
  }

  /** Back to the record's place. */
  public void resetPosition() {
    x = prevX = readParam(8) << 8;
    y = prevY = readParam(9) << 8;
  }

  /**
   * The player's physics step: walking speed in state 1 and pushing (19), the jump launch, gravity
   * outside the climbing and hanging states, riding a platform or pad (target of class 21 or 23),
   * the tile move and the ladder and ledge results.
   */
  public void updateMotion() {
    short[][] a = ActionTable.ACTION_IDS;
    int s = state;
    int tc = target == null ? 0 : LevelData.classIds[target.typeIndex];
    boolean ride = tc == 21 || tc == 23;
    boolean climb = s == 24 && (actionId == a[24][0] || actionId == a[24][1] || actionId == a[24][2]);
    boolean free = s != 11 && s != 14 && s != 15 && s != 18 && s != 20 && s != 21 && s != 25
        && s != 26 && !climb;
    // 3 px a frame, or 5 px when moveMode is not 0.
    if (s == 1 || s == 19 && actionId == a[19][2]) {
      velocityX = facing * (PlayerActor.moveMode == 0 ? 0x300 : 0x500);
    } else if (pinned && s != 6 || climb || s == 14 || s == 15 || s == 25 || s == 26) {
      velocityX = 0;
    }
    // On the rope (26) updateSwing places him: no speed of his own moves him off its end.
    if (s == 24 && (actionId == a[24][1] || actionId == a[24][2]) || s == 14 || s == 15
        || s == 26) {
      velocityY = 0;
    } else if (s == 25) {
      // Climbing along a latch (class 31): up stops at its top, down runs off its bottom.
      body();
      // Down moves 2 px a frame. Up moves 2 px only while the top of his box is below ledgeMinY.
      velocityY = actionId == a[25][3] ? 512 : actionId == a[25][2]
          && (y >> 8) + box1[1] > ((PlayerActor) this).ledgeMinY ? -512 : 0;
    } else if (s == 18) {
      // Hanging from a bar (class 25): no fall; its move action goes along it at walking speed.
      velocityX = actionId == a[18][1] ? facing * 0x300 : 0;
      velocityY = 0;
    }
    // Needs footing and no upward speed, so the launch is given once and not again while the
    // action runs.
    if (s == 6 && actionId == a[6][1] && pinned && velocityY >= 0) {
      velocityY = -JUMP;
    }
    // Any upward speed leaves the platform he rides.
    if (ride && velocityY < 0) {
      target = null;
      ride = false;
    }
    if (ride) {
      velocityY = 0;
    } else if (free) {
      velocityY += GRAVITY + accel;
      if (velocityY > MAX_FALL) {
        velocityY = MAX_FALL;
      }
    }
    body();
    // Read before the move: the ledge sweep covers the rows his hands crossed this frame.
    int t = box1[1], b = box1[3];
    int oldHands = (y >> 8) + t;
    // In state 24 ladder tops do not stop him, so he can climb through them.
    collide(s != 24);
    // The platform he rides sets carryX again each frame: leaving it in any way ends the carry.
    carryX = 0;
    body();
    if (ride) {
      pinned = onGround = true;
    }
    if (pinned) {
      accel = 0;
    }
    int px = x >> 8, py = y >> 8, cx = px >> 4;
    // Tile 1 is a ladder.
    ladderAtHands = tile(px, py + t) == 1;
    ladderAtFeet = tile(px, py) == 1;
    atLedge = false;
    if (ladderAtHands || ladderAtFeet) {
      // Snaps to the centre of his ladder column: px 37 is column 2, so 40 px.
      snapX = (cx << 4) + 8 << 8;
      snapY = y;
    } else if (velocityY > 0 && !pinned) {
      int col = px + (facing > 0 ? box1[2] : box1[0] - 1) >> 4;
      // Only while falling. The sweep goes from the old hands row to the new one, so a fast fall
      // does not pass the corner.
      for (int row = oldHands >> 4; row <= py + t >> 4; row++) {
        if (GameScreen.map.tiles.getTile(col, row) == 2) {
          atLedge = true;
          snapX = (facing > 0 ? (col << 4) - box1[2] : (col + 1 << 4) - box1[0]) << 8;
          // Puts his box top on the corner's top. Example: t -24, b 0, row 5 gives y = 104, with
          // the hands at 80.
          snapY = (row << 4) + b - t << 8;
        }
      }
    }
    // prevX is set in move, so this means he is on the ground and did not move sideways this
    // frame.
    stationary = pinned && x == prevX;
    belowMap = py > GameScreen.map.tiles.height + 64;
  }

  /** box1 = the collision box relative to the origin, or 12 x 24 above the feet without one. */
  private void body() {
    getBounds(1, box1);
    if (box1[0] == box1[2] || box1[1] == box1[3]) {
      box1[0] = -6;
      box1[1] = -24;
      box1[2] = 6;
      box1[3] = 0;
    }
  }

  private static boolean solid(int c) {
    // Solid means 2 and every tile from 10 up except 17. Tile 17 stops only a landing from above.
    return c >= 10 && c != 17 || c == 2;
  }

  private static int tile(int px, int py) {
    // Tiles are 16 px square.
    return GameScreen.map.tiles.getTile(px >> 4, py >> 4);
  }

  /**
   * Moves by velocityX + carryX (the ridden platform's speed), then velocityY, stopping at solid
   * tiles (17 and the top of a ladder only from above, ladder tops only when ladderTops).
   */
  private void collide(boolean ladderTops) {
    body();
    int l = box1[0], t = box1[1], r = box1[2], b = box1[3];
    // The terrain results describe this step only.
    hitWall = blockedLeft = blockedRight = pinned = blockedAbove = onGround = false;
    int dx = velocityX + carryX;
    x += dx;
    int px = x >> 8, py = y >> 8;
    if (dx != 0) {
      // Only the leading column at the new place is tested. The right edge is exclusive, hence r -
      // 1.
      int tx = (dx > 0 ? px + r - 1 : px + l) >> 4;
      for (int row = py + t >> 4; row <= py + b - 1 >> 4; row++) {
        if (solid(GameScreen.map.tiles.getTile(tx, row))) {
          // Flush against the face of the tile that was hit.
          x = (dx > 0 ? (tx << 4) - r : (tx + 1 << 4) - l) << 8;
          hitWall = true;
          blockedRight = dx > 0;
          blockedLeft = dx < 0;
          px = x >> 8;
          break;
        }
      }
    }
    int oldFeet = py + b;
    y += velocityY;
    py = y >> 8;
    int c0 = px + l >> 4, c1 = px + r - 1 >> 4;
    if (velocityY >= 0) {
      // Sweeps every row from the old feet to the new, so a fall does not pass a floor. A one-way
      // tile (17, or a ladder tile with no ladder above it when ladderTops is set) stops him only
      // if his old feet were at or above its top.
      for (int row = oldFeet >> 4; row <= py + b >> 4 && !pinned; row++) {
        for (int col = c0; col <= c1; col++) {
          int c = GameScreen.map.tiles.getTile(col, row);
          if (solid(c) || (c == 17 || ladderTops && c == 1
              && GameScreen.map.tiles.getTile(col, row - 1) != 1) && oldFeet <= row << 4) {
            y = (row << 4) - b << 8;
            velocityY = 0;
            pinned = onGround = true;
            break;
          }
        }
      }
    } else {
      // Going up, only the row of his head at the new place is tested.
      int row = py + t >> 4;
      for (int col = c0; col <= c1; col++) {
        if (solid(GameScreen.map.tiles.getTile(col, row))) {
          y = (row + 1 << 4) - t << 8;
          velocityY = 0;
          blockedAbove = true;
          break;
        }
      }
    }
  }

  /** Shows text rising over the actor for a second. */
  public void addPopup(int value, String text, byte kind) {
    popupText = text;
    popupTimer = 25;
  }

  /** The shadow under the actor at screen point sx, sy. */
  public void drawShadow(Graphics g, int sx, int sy) {
    if (pinned) {
      g.setColor(0x202020);
      g.fillArc(sx - 8, sy - 2, 16, 4, 0, 360);
    }
  }

  /** The popup text. */
  public void drawOverlay(Graphics g) {
    if (popupTimer > 0) {
      // The text starts 39 px above the actor and rises 1 px a frame to 63 px.
      Geometry.drawText(g, popupText, (x >> 8) - Camera.x, (y >> 8) - Camera.y - 64 + popupTimer,
          17, 0xFFFF00, 0);
    }
  }

  /** A dialog face frame: the speaking actor shows that action. */
  public void setDialogFrame(int frame) {
    changeAction(frame);
  }

  /**
   * Focuses the camera on the actor, ahead of it by the look-ahead nibbles of cameraLookAhead (bits
   * 8-11 forward, 0-3 up, in 4-pixel steps) or of a camera zone's collisionFlags, and on the zone's
   * marks when it fixes an axis.
   */
  public void followCamera() {
    // A zone's flags replace the look-ahead when any of its look-ahead nibbles is set. A nibble of
    // 3 means 12 px.
    int f = (collisionFlags & 0xF0F) != 0 ? collisionFlags : cameraLookAhead;
    // Bit 0x02000000 or 0x08000000 fixes x at markX. Bit 0x04000000 or 0x08000000 fixes y at
    // markY.
    Camera.focusX = (collisionFlags & 0x0A000000) != 0 ? markX
        : (x >> 8) + facing * ((f >> 8 & 15) << 2);
    Camera.focusY = (collisionFlags & 0x0C000000) != 0 ? markY : (y >> 8) - ((f & 15) << 2);
  }

  /** The camera pans to (follows) to; null ends the pan. */
  public void scrollCamera(Actor to) {
    Camera.target = to;
    if (to == null) {
      Camera.scrolling = false;
    }
  }

  /**
   * Plays the running sequence's {frame, action, dx, dy} steps: from a step's frame on, its action
   * and a move of dx, dy pixels a frame.
   */
  public void playSequence() {
    short[] d = LevelData.sequenceData[GameScreen.activeAnimIndex][sequenceSlot];
    int i;
    // Several steps may start in one frame, taken in order. A trailing entry with fewer than 4
    // values is ignored. A non-zero dx also sets the facing.
    while ((i = sequenceStep * 4) + 3 < d.length && d[i] <= GameScreen.animationFrame) {
      sequenceStep++;
      changeAction(d[i + 1]);
      if (d[i + 2] != 0) {
        setFacing(d[i + 2]);
      }
    }
    // The latest step's dx and dy move the actor every frame until the next step starts.
    if (sequenceStep > 0) {
      i = sequenceStep * 4 - 4;
      x += d[i + 2] << 8;
      y += d[i + 3] << 8;
    }
  }

  public void stopSequence() {
    sequenceSlot = -1;
    sequenceStep = 0;
  }

  /** Walks toward moveX, moveY at moveStep a frame; at the end leaves the move script. */
  public void runMoveScript() {
    // A speed of 0 or less moves 2 px a frame. Within one step on both axes the actor snaps to the
    // target. Each axis is clamped on its own, so a diagonal move is faster.
    int dx = moveX - x, dy = moveY - y, s = moveStep > 0 ? moveStep : 512;
    if (Math.abs(dx) <= s && Math.abs(dy) <= s) {
      x = moveX;
      y = moveY;
      inMoveScript = false;
      return;
    }
    if (dx != 0) {
      setFacing(dx);
    }
    x += dx > s ? s : dx < -s ? -s : dx;
    y += dy > s ? s : dy < -s ? -s : dy;
  }

  public void runWaitScript() {
    // A waitTimer of 1 ends on this call, and so does 0 or less.
    if (--waitTimer <= 0) {
      inWaitScript = false;
    }
  }

  /** Puts the actor at px, py (pixels). */
  public void setPosition(int px, int py) {
    x = prevX = px << 8;
    y = prevY = py << 8;
    velocityX = velocityY = carryX = 0;
    target = null;
  }
}
