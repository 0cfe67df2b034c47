package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON: members as the game calls them; bodies to be written. */
public class Actor {

  public static short[] boxA = new short[4];
  public static short[] boxB = new short[4];
  public static short[] tmpBounds = new short[4];
  public static int spawnCounter;
  public static Actor controlledActor;
  public static Actor targetActor;
  public static byte[] commonData = { 2, 3, 7, 8, 9 };
  public static int collisionFlags;
  public static int markX;
  public static int markY;

  public int x, y, prevX, prevY, velocityX, velocityY, accel, carryX;
  public int state, prevAction, timer, actionId, typeIndex, actorIndex = -1;
  public Animation animation;
  public int[] params = new int[12];
  public short[] stats = new short[40];
  public int flags, recordFlags, stateFlags, facing = 1, depth, linkState = -1;
  public Actor target;
  public int hitFlags, flashTimer, lifeTimer, sequenceSlot = -1, sequenceStep;
  public boolean inMoveScript, inWaitScript, eventPending;
  public boolean pinned, pushing, blockedLeft, blockedRight, hangLeft, hangRight, hasCheckpoint;
  public int checkpointX, checkpointY;
  public boolean stationary, gameOver, onGround, hitWall, controlLocked, skipIdle;

  public static void setActorData(int idx, short slot, int value) {}
  public static Actor createActor(int idx, int x, int y, boolean flag) { return null; }

  public boolean activate(short shell, int index, boolean force) { return true; }
  public boolean deactivate() { return true; }
  public void onDeactivated() {}
  public void init() {}
  public boolean move() { return true; }
  public void think() {}
  public void paint(Graphics g) {}
  public byte[][] getSaveMapping() { return null; }
  public void updateAnimation() {}
  public boolean setState(int state) { return true; }
  public void changeAction(int action) {}
  public void setActionTimed(int action, int flag, int timer) {}
  public void setActionEx(int action, int a, int b) {}
  public void setTimer(int t) {}
  public void setVariant(int v) {}
  public void resetTiming() {}
  public boolean checkTrigger(int sel) { return false; }
  public void setTrigger(int sel) {}
  public void clearTrigger(int sel) {}
  public boolean hasFlag(int mask) { return false; }
  public boolean checkActorFlags(int idx, int sel) { return false; }
  public short readParam(int id) { return 0; }
  public int facing() { return facing; }
  public void setFacing(int f) {}
  public int getTimeStep() { return 1; }
  public int getFrameIndex() { return 0; }
  public void computeBounds(int id, short[] box) {}
  public void getBounds(int id, short[] box) {}
  public void placeBox(short[] box, int dir, int dy) {}
  public void followTarget(Actor a, short[] box) {}
  public void advanceAnim() {}
  public void cycleState() {}
  public Actor findActor(int a, int b, int c, int d, int e) { return null; }
  public Actor findActor(int idx, boolean activate) { return null; }
  public boolean isInRange(Actor a) { return false; }
  public boolean isTouching(Actor a) { return false; }
  public boolean overlapsActor(Actor a) { return false; }
  public boolean inBox(int px, int py, short[] box, int margin) { return false; }
  public int computeHit(Actor a, int mask) { return 0; }
  public void applyHit() {}
  public boolean onHurt(int damage) { return false; }
  public void destroy(boolean b) {}
  public void setActive(boolean b) {}
  public void applyVelocity() {}
  public void applyMotion() {}
  public void applyFriction() {}
  public void updateMotion() {}
  public void tiltY() {}
  public void resetLinks() {}
  public void resetPosition() {}
  public void addPopup(int value, String text, byte kind) {}
  public void drawSprite(Graphics g, int sx, int sy) {}
  public void drawOverlay(Graphics g) {}
  public void setDialogFrame(int frame) {}
  public void followCamera() {}
  public void scrollCamera(Actor to) {}
  public void playSequence() {}
  public void stopSequence() {}
  public void runMoveScript() {}
  public void runWaitScript() {}
  public void setPosition(int px, int py) {}
}
