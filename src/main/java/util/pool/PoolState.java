package util.pool;

/** The pooled mark of a {@link FactoryPools.Poolable}, set by its FactoryPool on acquire and release. */
public abstract class PoolState {

    public static final class Simple extends PoolState {
        /**
         * Volatile, so a write made on one thread is seen by reads on other threads.
         */
        public volatile boolean inPool;
    }
}
