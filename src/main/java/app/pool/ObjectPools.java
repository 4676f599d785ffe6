package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> A static factory class for creating instances of {@link Pool}.
 */
public final class ObjectPools {
  /**
   * Shared by every pool type: it ignores its argument, so this single instance can stand in for
   * any Resetter<T>.
   */
  private static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  /**
   * Object whose {@link StateChecker} is marked as released while it is in the pool
   * and as not released once it is taken out again.
   */
  public interface Poolable {
    StateChecker getStateVerifier();
  }

  /** Creates new instances of {@code T}. */
  public interface Factory<T> {
    T create();
  }

  /**
   * Resets state of an instance before it is returned to the pool.
   *
   * @param <T> The type of object whose state will be reset.
   */
  public interface Resetter<T> {
    /**
     * Reset state of the instance.
     *
     * @param object The instance to reset.
     */
    void reset(T object);
  }

  /**
   * Poolable objects get no resetter beyond the released flag that PoolImpl sets.
   */
  private static <T extends Poolable> Pool<T> createPool(
      Pool<T> pool, Factory<T> factory) {
    return createPoolWithResetter(pool, factory, ObjectPools.<T>getNoOpResetter());
  }

  private static <T> Pool<T> createPoolWithResetter(
      Pool<T> pool,
      Factory<T> factory,
      Resetter<T> resetter) {
    return new PoolImpl<>(pool, factory, resetter);
  }

  /**
   * The unchecked cast holds because NO_OP_RESETTER never touches the object it gets.
   */
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> getNoOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Creates a new {@link Pool} with given {@code poolSize} which
   * will use {@link Factory#create()} to create new instances.
   *
   * @param factory The {@link ObjectPools.Factory} to use to create new instances.
   * @param <T> The type of {@link ObjectPools.Poolable} to put in the pool.
   */
  public static <T extends ObjectPools.Poolable> Pool<T> createBoundedPool(int poolSize,
                                                                                    Factory<T> factory) {
    return createPool(/*poolSize*/ new SimplePool<T>(poolSize), factory);
  }

  private static final int DEFAULT_POOL_SIZE = 20;

  /**
   * Creates a new {@link Pool} for {@link List} objects.
   * Default size of the pool is 20.
   *
   * @param <T> The element type of the pooled lists.
   */
  public static <T> Pool<List<T>> createListPool() {
    return createBoundedListPool(DEFAULT_POOL_SIZE);
  }

  /**
   * Creates a new {@link Pool} for {@link List} objects.
   *
   * @param size The size of the pool.
   * @param <T> The element type of the pooled lists.
   */
  public static <T> Pool<List<T>> createBoundedListPool(int size) {
    return createPoolWithResetter(/*poolSize*/ new SimplePool<List<T>>(size),
        /*factory*/ new ObjectPools.Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        },
        /*resetter*/ new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Lists are emptied on recycle, so every list handed out by acquire starts empty.
            object.clear();
          }
        });
  }

  /**
   * Wraps a backing pool. It creates new instances when the pool is empty, and it resets and marks
   * instances on recycle.
   */
  private static final class PoolImpl<T> implements Pool<T> {
    private final Resetter<T> resetter;
    private final Factory<T> factory;
    private final Pool<T> pool;

    PoolImpl(Pool<T> pool,
             Factory<T> factory,
             Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public boolean release(T instance) {
      // The instance is marked released before the resetter runs and before the backing pool
      // decides whether to keep it. The result of pool.release is returned unchanged.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setReleased(/*isReleased=*/ true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }

    @Override
    public T acquire() {
      // A null here means the backing pool has nothing to hand out, so the factory makes a fresh
      // instance. Instances created this way are not counted here.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // This covers reused and newly created instances alike, so every Poolable leaves acquire
      // marked as not released.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setReleased(/*isReleased=*/ false);
      }
      return result;
    }
  }

  private static final String TAG = "FactoryPools";
}
