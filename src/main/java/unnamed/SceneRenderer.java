package unnamed;

/** SKELETON */
public class SceneRenderer extends Actor {
}
