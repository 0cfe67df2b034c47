package unnamed;

/**
 * The player's animation actions, one row per PlayerActor state (row s, column 0 is action s;
 * the other used entries are distinct actions below 112, clear of the attack codes 35-47 and
 * 60-70, and [1][2] is 111, the 7/9 walk that updateWalk names). Unused entries are 0.
 */
public interface ActionTable {
  /**
   * Rows differ in length. A read of [s][k] needs row s to have at least k + 1 entries; for
   * example, updateMotion reads [25][3] and [19][2].
   */
  short[][] ACTION_IDS = {
    { 0, 30, 31 },
    { 1, 32, 111 },
    { 2, 33, 34 },
    { 3, 0, 0, 48 },
    { 4 },
    { 5 },
    { 6, 49, 50, 51, 52, 0, 0, 0, 0, 53, 54, 55 },
    { 7 },
    { 8 },
    { 9, 56, 57, 58, 59, 71, 72, 73, 74 },
    { 10, 75 },
    { 11, 76 },
    { 12 },
    { 13 },
    { 14 },
    { 15, 77 },
    { 16, 78, 79, 80 },
    { 17 },
    { 18, 81, 82, 83 },
    { 19, 84, 85 },
    { 20, 86, 87 },
    { 21, 88, 0, 89 },
    { 22 },
    { 23 },
    { 24, 90, 91, 92, 93, 94, 95, 96, 97 },
    { 25, 98, 99, 100 },
    { 26, 101, 102, 103, 104 },
    { 27 },
    { 28 },
    { 29 },
  };
}
