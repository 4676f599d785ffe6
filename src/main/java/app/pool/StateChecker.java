package app.pool;

/**
 * Kept by a {@link ObjectPools.Poolable}: marked released while the object sits in the pool and
 * not released once it is taken out again.
 */
public interface StateChecker {
  /**
   * True as the object goes into the pool, false as it is handed out again.
   */
  void setReleased(boolean isReleased);
}
