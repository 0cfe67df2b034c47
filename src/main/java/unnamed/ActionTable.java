package unnamed;

/** SKELETON: the player's action table, row = state. */
public interface ActionTable {
  short[][] ACTION_IDS = new short[30][12];
}
