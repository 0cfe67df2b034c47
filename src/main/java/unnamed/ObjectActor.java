package unnamed;

/**
 * Classes 27, 28, 52-55, 201, 301: level objects and parts. One with an owner (record slot 4, a
 * level record index) keeps its offset from the owner and faces with it, and goes when the owner
 * is destroyed; hurting an owned part hurts the owner (of the parts only the 201, the weak point,
 * can be hit). 52 and 201 run only through the BattleField they are linked to
 * (GameScreen.specialEffects). A record flagged 0x200 (pushable) gives flag 16: the player pushes
 * it (PlayerActor.checkTargets, state 19), and it moves by the speed followBox2 gives it.
 */
public class ObjectActor extends Actor {
  public int ownerId = -1;
  private int offX, offY;

  public boolean activate(short shell, int index, boolean force) {
    if (!super.activate(shell, index, force)) {
      return false;
    }
    ownerId = readParam(4);
    if ((recordFlags & 0x200) != 0) {
      flags = 16;
    }
    if (ownerId >= 0) {
      int o = LevelData.actorOffsets[ownerId];
      // Offsets are kept in pixels << 8 like x and y. The owner's record holds its position (slots
      // 8 and 9) in pixels, hence the shift.
      offX = x - (LevelData.actorData[o + 8] << 8);
      offY = y - (LevelData.actorData[o + 9] << 8);
    }
    return true;
  }

  public void think() {
    if (hasFlag(16)) {
      applyMotion();
      // Horizontal speed is cleared after each move, so a pushed object moves only on frames that
      // give it speed again.
      velocityX = 0;
    }
    if (ownerId < 0) {
      return;
    }
    Actor o = findActor(ownerId, false);
    if (o == null) {
      // With the owner not active, the part is destroyed only when bit 2 of the owner's record
      // slot 2 is set. Otherwise it stays where it is.
      if ((LevelData.actorData[LevelData.actorOffsets[ownerId] + 2] & 2) != 0) {
        destroy(false);
      }
      return;
    }
    x = o.x + offX;
    y = o.y + offY;
    setFacing(o.facing);
  }

  public boolean onHurt(int damage) {
    Actor o = ownerId < 0 ? null : findActor(ownerId, false);
    // Damage goes to the owner while it is active. A part without an active owner takes the damage
    // itself.
    return o != null ? o.onHurt(damage) : super.onHurt(damage);
  }
}
