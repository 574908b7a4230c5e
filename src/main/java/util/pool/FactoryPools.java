package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPools {
   public static final ResetCallback<Object> NO_OP_RESETTER = new ResetCallback<Object>() {
      @Override
      public void reset(Object object) {
      }
   };

   /**
    * Wraps a SynchronizedPool of the given size in a FactoryPool that never resets instances on release;
    * callers get objects built by the factory when the pool runs dry.
    */
   public static <T extends Poolable> Pools.Pool<T> create(int size, ObjectFactory<T> factory) {
      return new FactoryPool<>(new Pools.SynchronizedPool<>(size), factory, (ResetCallback) NO_OP_RESETTER);
   }

   public interface ObjectFactory<T> {
      T newInstance();
   }

   public interface ResetCallback<T> {
      void reset(T object);
   }

   public interface Poolable {
      PoolState getPoolState();
   }

   public static final class FactoryPool<T> implements Pools.Pool<T> {
      public final ObjectFactory<T> factory;
      public final Pools.Pool<T> pool;
      public final ResetCallback<T> resetter;

      public FactoryPool(Pools.Pool<T> pool, ObjectFactory<T> factory, ResetCallback<T> resetter) {
         this.pool = pool;
         this.factory = factory;
         this.resetter = resetter;
      }

      // Takes an instance from the pool, creating a new one when the pool is empty
      @Override
      public T acquire() {
         T t = this.pool.acquire();
         if (t == null) {
            t = this.factory.newInstance();
            if (Log.isLoggable("FactoryPools", 2)) {
               Log.v("FactoryPools", "Created new " + t.getClass());
            }
         }

         // Marks the instance as out of the pool; the cast assumes every Poolable here reports a
         // PoolState.Simple, otherwise this throws ClassCastException.
         if (t instanceof Poolable) {
            ((PoolState.Simple) ((Poolable) t).getPoolState()).inPool = false;
         }

         return t;
      }

      // Resets the instance and returns it to the pool
      @Override
      public boolean release(T t) {
         if (t instanceof Poolable) {
            ((PoolState.Simple) ((Poolable) t).getPoolState()).inPool = true;
         }

         // The flag is set before the reset and the hand-back, so the instance already reads as
         // pooled even if the inner pool declines it.
         this.resetter.reset(t);
         return this.pool.release(t);
      }
   }
}
