/*
 * Holds pending RenderTask work for a thread pool. Tasks are grouped by IndexPath and split into a
 * prior bucket and a regular bucket, and only the tasks for the position set by moveTo are handed
 * out. Producers call add, offer or put, which file each task under its own path and signal one
 * waiter. Consumers call take, poll, peek or element, which look first in the prior bucket of the
 * current position and then in the regular one, and use the earliest inserted entry. The
 * ReentrantLock guards the shared maps and position, and destroyAllPositions empties everything
 * and makes every later take return null.
 */
package com.galdaro.visor.pdfrender.threadpool;

import android.util.SparseArray;

import com.galdaro.visor.pdfrender.IndexPath;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TileBlockingQueue implements BlockingQueue<Runnable> {

  /**
   * Set only by destroyAllPositions and never reset by the shown code; once true, take returns
   * null instead of blocking.
   */
  private boolean destroyed = false;
  private static final String LOG_TAG = "VPBQ";
  private static final boolean verbose = false;
  // nav logging
  private static final boolean verbose_nav = false;

  /**
   * Inner monitor held around each put, read and remove on a bucket map; every caller in this
   * class already holds lock when it takes it.
   */
  private Object mStacksLock = new Object();
  /**
   * Two-level index by IndexPath H and then V, leading to an insertion-ordered map of task id to
   * task for tasks whose isPrior is true; ZoomMap has the same shape for the other tasks.
   */
  private SparseArray<SparseArray<LinkedHashMap<String, RenderTask>>> PriorZoomMap = new SparseArray<>();
  private SparseArray<SparseArray<LinkedHashMap<String, RenderTask>>> ZoomMap = new SparseArray<>();
  /**
   * Position whose tasks are served, starting at (0, 0); tasks filed under any other path stay
   * queued, and size does not count them, until moveTo selects their path.
   */
  private IndexPath mCurrentIndexPath = IndexPath.createIndexPath(0, 0);

  private final ReentrantLock lock = new ReentrantLock(false);

  /**
   * Signalled once per added task and to all waiters by moveTo and destroyAllPositions; take waits
   * on it while the current position has no tasks.
   */
  private final Condition notEmpty = lock.newCondition();

  /**
   * Like peek, but throws NoSuchElementException when the current position has no task; the task
   * stays queued.
   */
  public RenderTask element() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      LinkedHashMap<String,RenderTask> toTarget = peekStack();
      if (toTarget == null || toTarget.size() <= 0) {
        throw new NoSuchElementException();
      }
      return firstElement(toTarget);
    } finally {
      lock.unlock();
    }
  }

  public RenderTask peek() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      LinkedHashMap<String,RenderTask> toTarget = peekStack();
      if (toTarget == null || toTarget.size() <= 0) {
        return null;
      } else {
        return firstElement(toTarget);
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Removes and returns the head for the current position, or returns null at once when it has
   * none.
   */
  public RenderTask poll() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      LinkedHashMap<String,RenderTask> toTarget = peekStack();
      if (toTarget == null || toTarget.size() <= 0) {
        return null;
      } else {
        return pop(toTarget);
      }
    } finally {
      lock.unlock();
    }
  }

  public RenderTask poll(long timeout, TimeUnit unit) throws InterruptedException {
    return poll();
  }

  @SuppressWarnings("WeakerAccess")
  public RenderTask remove() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      LinkedHashMap<String,RenderTask> toTarget = peekStack();
      if (toTarget == null || toTarget.size() <= 0) {
        throw new NoSuchElementException();
      } else {
        return pop(toTarget);
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Blocks until the current position has a task, then removes it; the position can change while
   * waiting, so the count is checked again after every wake-up.
   */
  public RenderTask take() throws InterruptedException {
    final ReentrantLock lock = this.lock;
    // thread interruption is relevant, so throw interrupted exception on lock
    lock.lockInterruptibly();
    try {
      if (destroyed) {
        return null; // break out of loop
      }
      while (sizeNotSynchronized() == 0) {
        try {
          notEmpty.await();
        } catch (InterruptedException e) {
            // Passes the signal on to another waiter so that a wake-up meant for this thread is
            // not lost when it leaves through the interrupt.
            notEmpty.signal();
          throw e;
        }
        if (destroyed) {
          return null; // break out of loop
        }
      }

        // The loop ended with a non-zero count under the same lock, so peekStack returns a
        // non-empty map here and pop finds an element.
        return pop(peekStack());

    } finally {
      lock.unlock();
    }
  }

  /**
   * Prior tasks win: with one prior and three regular tasks for the current position, the prior
   * bucket is returned. Null means both buckets are empty. The lookups create empty maps for a
   * path not seen before.
   */
  private LinkedHashMap<String, RenderTask> peekStack() {
    LinkedHashMap<String, RenderTask> ret
      = getPriorZoomMapStack(mCurrentIndexPath);
    if (ret.size() > 0) {
      return ret;
    }
    ret = getZoomMapStack(mCurrentIndexPath);
    if (ret.size() > 0) {
      return ret;
    }
    return null; // none
  }

  public boolean isEmpty() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      return sizeNotSynchronized() == 0;
    } finally {
      lock.unlock();
    }
  }

  public int size() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      return sizeNotSynchronized();
    } finally {
      lock.unlock();
    }
  }

  private int sizeNotSynchronized() {
      return sizeNotSynchronized(mCurrentIndexPath);
  }

  /**
   * Counts only the two buckets of the given position, not the whole queue.
   */
  private int sizeNotSynchronized(IndexPath idxp) {
    int ret = 0;
    ret += getPriorZoomMapStack(idxp).size();
    ret += getZoomMapStack(idxp).size();
    return ret;
  }

  /**
   * Throws ClassCastException for a Runnable that is not a RenderTask, and returns true otherwise
   * because the queue has no bound.
   */
  public boolean add(Runnable runnable) {
    if (runnable == null)
      throw new NullPointerException();

    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      RenderTask task = (RenderTask) runnable;
      push(task.getIndexPath(), task);
      notEmpty.signal();
    } finally {
      lock.unlock();
    }

    return true;
  }

  @SuppressWarnings("NullableProblems")
  public boolean addAll(Collection<? extends Runnable> runnables) {
    return false;
  }

  public void clear() {
    ReentrantLock lock = this.lock;
    lock.lock();
    try {
      PriorZoomMap.clear();
      ZoomMap.clear();
    } finally {
      lock.unlock();
    }
  }

  public boolean contains(Object o) {
    return false;
  }

  @SuppressWarnings("NullableProblems")
  public boolean containsAll(Collection<?> objects) {
    return false;
  }

  @SuppressWarnings("NullableProblems")
  public int drainTo(Collection<? super Runnable> runnables) {
    return 0;
  }

  @SuppressWarnings("NullableProblems")
  public int drainTo(Collection<? super Runnable> runnables, int i) {
    return 0;
  }

  @SuppressWarnings("NullableProblems")
  public Iterator<Runnable> iterator() {
    return null;
  }

  public int remainingCapacity() {
    return 0;
  }

  public boolean remove(Object o) {
    return false;
  }

  @SuppressWarnings("NullableProblems")
  public boolean removeAll(Collection<?> objects) {
    return false;
  }

  @SuppressWarnings("NullableProblems")
  public boolean retainAll(Collection<?> objects) {
    return false;
  }

  public Object[] toArray() {
    return null;
  }

  @SuppressWarnings("NullableProblems")
  public <T> T[] toArray(T[] ts) {
    return null;
  }

  /**
   * Same as add; put and the timed offer delegate here, so none of them blocks or rejects a task.
   */
  public boolean offer(Runnable runnable) {
    if (runnable == null)
      throw new NullPointerException();
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      RenderTask task = (RenderTask) runnable;
      push(task.getIndexPath(), task);
      notEmpty.signal();
    } finally {
      lock.unlock();
    }
    return true;
  }

  public boolean offer(Runnable runnable, long l, TimeUnit timeUnit) throws InterruptedException {
    return offer(runnable);
  }

  public void put(Runnable runnable) throws InterruptedException {
    offer(runnable);
  }

  /** Pushes an item onto this stack. */
  private void push(IndexPath p, RenderTask i) {
    // The bucket is chosen by isPrior and by the task's own path, which need not be the current
    // position. A task whose id is already queued replaces the old entry but keeps that entry's
    // place in the order, as LinkedHashMap does on re-insertion.
    LinkedHashMap<String, RenderTask> stack = i.isPrior()
      ? getPriorZoomMapStack(p)
      : getZoomMapStack(p);

      synchronized (mStacksLock) {
          stack.put(i.getId(), i);
      }
  }

    private RenderTask firstElement(LinkedHashMap<String, RenderTask> mapStack) {
        synchronized (mStacksLock) {
            // The caller must pass a non-empty map, or next() throws NoSuchElementException; the
            // first value is the earliest inserted.
            Iterator<RenderTask> it = mapStack.values().iterator();
            return it.next();
        }
    }

    /** Pops the oldest item of this stack. */
    private RenderTask pop(LinkedHashMap<String, RenderTask> mapStack) {
        synchronized (mStacksLock) {
            Iterator<RenderTask> it = mapStack.values().iterator();
            RenderTask task = it.next();
            // Removes by id; since ids are the map's keys, this drops exactly the entry being
            // returned.
            mapStack.remove(task.getId());
            return task;
        }
    }

    /**
     * Sets the current position so we can sort requests
     */
    public void moveTo(IndexPath mCurrentIndexPath) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            this.mCurrentIndexPath = mCurrentIndexPath;
            // Wakes every blocked take so each rechecks the new position.
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /*
     * remove all tasks for this position
     */
    public Set<String> destroyPosition(IndexPath p) {
        ReentrantLock lock = this.lock;
        // Returns the ids removed from both buckets of p, so the caller learns which tasks were
        // dropped; an empty set means nothing was queued there.
        Set<String> existingTaskIDs = new HashSet<>();
        lock.lock();
        try {
            LinkedHashMap<String, RenderTask> stack = getPriorZoomMapStack(p);
            existingTaskIDs.addAll(stack.keySet());
            stack.clear();
            stack = getZoomMapStack(p);
            existingTaskIDs.addAll(stack.keySet());
            stack.clear();
            return existingTaskIDs;
        } finally {
            lock.unlock();
        }
    }

    /*
     * destroy all non-prior tasks for this position
     */
    public Set<String> destroyNonPriorTasksForPosition(IndexPath indexPath) {
        ReentrantLock lock = this.lock;
        Set<String> existingTaskIDs = new HashSet<>();
        lock.lock();
        try {
            // Only the regular bucket is emptied, so the prior tasks of this position stay queued.
            LinkedHashMap<String, RenderTask> stack = getZoomMapStack(indexPath);
            existingTaskIDs.addAll(stack.keySet());
            stack.clear();
        } finally {
            lock.unlock();
        }
        return existingTaskIDs;
    }

    /**
     * Unlike clear, this also sets destroyed and wakes every waiting take, and each of those then
     * returns null.
     */
    public void destroyAllPositions() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            PriorZoomMap.clear();
            ZoomMap.clear();
            destroyed = true;
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private LinkedHashMap<String, RenderTask> getPriorZoomMapStack(IndexPath p) {
        return getStackFromMap(p, PriorZoomMap);
    }

    private LinkedHashMap<String, RenderTask> getZoomMapStack(IndexPath p) {
        return getStackFromMap(p, ZoomMap);
    }

    /**
     * Get-or-create: missing levels are inserted, so the result is never null and later pushes to
     * the same path reach the same map. Example: path H=2, V=5 on empty maps adds zoomMap[2] and
     * then an empty map at zoomMap[2][5].
     */
    private LinkedHashMap<String, RenderTask> getStackFromMap(IndexPath p,
          SparseArray<SparseArray<LinkedHashMap<String, RenderTask>>> zoomMap) {

        SparseArray<LinkedHashMap<String, RenderTask>> h = zoomMap.get(p.getH());
        if (h == null) {
            h = new SparseArray<>();
            zoomMap.put(p.getH(), h);
        }
        LinkedHashMap<String, RenderTask> v = h.get(p.getV());
        if (v == null) {
            v = new LinkedHashMap<>();
            h.put(p.getV(), v);
        }
        return v;
    }
}
