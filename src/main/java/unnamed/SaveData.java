package unnamed;

/**
 * Holds the player's stats between the save slot and the player: SaveSlotStorage.load puts the
 * saved stats here, and every save that writes the stats of a player in play keeps a copy, so
 * that a continue (PlayerActor.resetForNewGame in gameMode 1, also after a death) gets back the
 * stats of the last save. stats is null while there is no saved game.
 */
public class SaveData {
  /**
   * One shared instance, made on first use.
   */
  private static SaveData instance;

  /** The player's stats as saved (short[40] like Actor.stats), or null. */
  public short[] stats;

  public static SaveData getInstance() {
    if (instance == null) {
      instance = new SaveData();
    }
    return instance;
  }

  /** Copies the held stats into dest; without a saved game dest stays as it is. */
  public void restore(short[] dest) {
    if (stats != null) {
      // Only the shorter length is copied, so a held array of another size never overruns dest.
      System.arraycopy(stats, 0, dest, 0, Math.min(stats.length, dest.length));
    }
  }
}
