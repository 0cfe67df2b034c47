package unnamed;

/** SKELETON */
public class ObjectActor extends Actor {
  public int ownerId = -1;
}
