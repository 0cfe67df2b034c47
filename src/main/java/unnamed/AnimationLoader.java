package unnamed;

/** SKELETON */
public class AnimationLoader {
  public static int[] getAnimationIds(int level) { return new int[0]; }
  public static int[] getReleasableIds(int level) { return new int[0]; }
  public static void load(String path, int[] ids, Animation[] animations, Animation[] shared) {}
  public static void prepare(Animation[] shared) {}
  public static void release(int[] ids, Animation[] animations, Animation[] shared) {}
}
