/*
 * Holds a transition's duration, delay and direction. The static helpers choose a direction either
 * at random or from a number code, both using the same mapping, where codes 1 to 3 select a
 * direction and everything else means VERTICAL_DOWN.
 */
package unnamed;

public class TransitionConfig {
  long           duration;
  long           delay;
  TransitionType type;

  public static TransitionType randomTransition() {
    // Math.random() is in [0,1), so the cast yields 1 to 4, each about a quarter of the time; 4
    // falls to the default, VERTICAL_DOWN.
    switch ((int) (Math.random() * 4 + 1)) {
    case 1:
      return TransitionType.ANIMATION_VERTICAL_UP;
    case 2:
      return TransitionType.ANIMATION_HORIZONTAL_RIGHT;
    case 3:
      return TransitionType.ANIMATION_HORIZONTAL_LEFT;
    default:
      return TransitionType.ANIMATION_VERTICAL_DOWN;
    }
  }

  private static TransitionType transitionFor(Integer i) {
    // Replaced before the switch, which would throw on unboxing null; 0, like any code outside 1
    // to 3, maps to VERTICAL_DOWN.
    if (i == null) {
      i = 0;
    }
    switch (i) {
    case 1:
      return TransitionType.ANIMATION_VERTICAL_UP;
    case 2:
      return TransitionType.ANIMATION_HORIZONTAL_RIGHT;
    case 3:
      return TransitionType.ANIMATION_HORIZONTAL_LEFT;
    default:
      return TransitionType.ANIMATION_VERTICAL_DOWN;
    }
  }

  private TransitionConfig(long duration, TransitionType type) {
    // Delay defaults to 0.
    this(duration, 0L, type);
  }

  public TransitionConfig(long duration, long delay, TransitionType type) {
    this.duration = duration;
    this.delay = delay;
    this.type = type;
  }

  /**
   * Leaves duration and delay at 0 and type null.
   */
  public TransitionConfig() {
  }

  public enum TransitionType {
    ANIMATION_VERTICAL_UP,
    ANIMATION_VERTICAL_DOWN,
    ANIMATION_HORIZONTAL_LEFT,
    ANIMATION_HORIZONTAL_RIGHT
  }

  public final long getDuration() {
    return duration;
  }

  private void setDuration(long duration) {
    this.duration = duration;
  }

  public final long getDelay() {
    return delay;
  }

  private void setDelay(long delay) {
    this.delay = delay;
  }

  public final TransitionType getType() {
    return type;
  }

  private void setType(TransitionType type) {
    this.type = type;
  }

}
