package com.galdaro.visor.pdfrender.threadpool;

import android.util.Log;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * es responsable de ejecutar las tareas encoladas al ThreadPool, que son {@link RenderTask objetos Tarea}. la tarea
 * representa una petición de un {@link com.galdaro.visor.pdfrender.Tile Tile}. Cada {@link RenderThread Thread del ThreadPool} ejecuta
 * una {@link RenderTask tarea}, y por tanto, pinta un Tile sobre un buffer del caché.
 *
 * <p>Al ejecutar una tarea con {@link #execute(RenderTask)}, se encola si su id no estaba ya encolado o si
 * está en ejecución. En otro caso no hay acción alguna.
 *
 * <p>El thread observador (WatchDog) reinicia los {@link RenderThread threads} que llevan más de 5 segundos
 * ejecutando una tarea de un {@link IndexPath} distinto al actual.
 */
public class RenderThreadPoolExecutor implements RenderThread.RenderThreadListener {

    private static final String LOG_TAG = "RenderTPE";
    private static final boolean verbose = false;
    private IndexPath mCurrentIndexPath;
    private final int mCorePoolSize;
    private final int TILE_WIDTH;
    private final int TILE_HEIGHT;
    protected RenderThread[] mThreads;
    protected RenderThread[] mPreThreads;

    private WatchDog mWatchDog;

    /**
     * Cola con prioridades de las tareas pendientes
     */
    private TileBlockingQueue mQueue;

    /**
     * Un conjunto de ids de tareas encoladas.
     * @see TileBlockingQueue
     */
    private HashSet<String> mTaskQueued;
    /**
     * Un conjunto de ids de tareas en ejecución.
     */
    private HashSet<String> mTaskExecuting;

    protected Object mIdsLock = new Object();

    /**
     * Starts corePoolSize worker threads, creates the same number of unstarted spares, and starts
     * the watchdog.
     */
    public RenderThreadPoolExecutor(int corePoolSize, final int tileWidth, final int tileHeight) {
        this.mCorePoolSize = corePoolSize;

        this.mQueue = new TileBlockingQueue();
        this.TILE_WIDTH = tileWidth;
        this.TILE_HEIGHT = tileHeight;
        this.mTaskQueued = new HashSet<String>();
        this.mTaskExecuting = new HashSet<String>();
        initThreads();
        mWatchDog = new WatchDog(this);
        mWatchDog.start();
    }

    private void initThreads() {
        mThreads = new RenderThread[mCorePoolSize];
        mPreThreads = new RenderThread[mCorePoolSize];
        for (int i = 0; i < mCorePoolSize; i++) {
            mThreads[i] = new RenderThread(mQueue, TILE_WIDTH, TILE_HEIGHT, this);
            mThreads[i].start();
            mPreThreads[i] = new RenderThread(mQueue, TILE_WIDTH, TILE_HEIGHT, this);
        }
    }

    private static void log(RenderTask task, String message) {
        Log.d(LOG_TAG, "Task ( " + task.getId() + " ): " + message);
    }

    private static void log( String taskId, String message) {
        Log.d(LOG_TAG, "Task ( " + taskId + " ): " + message);
    }

    public void execute(RenderTask task) {
        boolean enqueue ;
        synchronized (mIdsLock) {
            // An id not yet queued is enqueued. An id that is queued and also executing is
            // enqueued again, so a request made during rendering is redrawn. An id that is queued
            // but not executing is dropped as a duplicate.
            if (mTaskQueued.add(task.getId())) {
                enqueue = true;
            } else if (mTaskExecuting.contains(task.getId())) {
                enqueue = true;
            } else {
                enqueue = false;
            }
        }
        if (enqueue) {
            mQueue.offer(task);
        }
    }

    public boolean executing(String taskId) {
        boolean executing;
        synchronized (mIdsLock) {
            executing = mTaskExecuting.contains(taskId);
        }
        return executing;
    }

    /**
     * mueve el foco de este TPE al IndexPath dado como parámetro.
     * @param indexPath el indexPath hacia donde mover el TPE
     */
    public void moveTo(IndexPath indexPath) {
        // mCurrentIndexPath is written under mIdsLock because the watchdog reads it under the same
        // lock.
        mQueue.moveTo(indexPath);
        synchronized (mIdsLock) {
            mCurrentIndexPath = indexPath;
        }
    }

    /**
     * termina todos los threads y limpia el Queue y el conjunto de ids encolados.
     */
    public void destroy() {
        synchronized (mIdsLock) {
            for (int i = 0; i < mCorePoolSize; i++) {
                mThreads[i].terminate();
            }
            // terminate() only sets a flag. Threads finish their current task before they stop.
            mQueue.destroyAllPositions();
            mWatchDog.terminate();
            mWatchDog = null;
            mTaskQueued.clear();
        }
    }

    /**
     * elimina todas las tareas queued con el IndexPath dado
     * @param indexPath un IndexPath
     * @return el número de tareas eliminadas
     */
    public int destroyPosition(IndexPath indexPath) {
        synchronized (mIdsLock) {
            // The queue removal and the id removal happen under one lock, so execute() never sees
            // an id recorded as queued after its task is gone.
            Set<String> ids = mQueue.destroyPosition(indexPath);
            mTaskQueued.removeAll(ids);
            return ids.size();
        }
    }

    /**
     * elimina todas las tareas queued no prioritarias con el IndexPath dado
     * @param indexPath un IndexPath
     * @return el número de tareas eliminadas
     */
    public int destroyNonPriorTasksForPosition(IndexPath indexPath) {
        synchronized (mIdsLock) {
            Set<String> ids = mQueue.destroyNonPriorTasksForPosition(indexPath);
            mTaskQueued.removeAll(ids);
            return ids.size();
        }
    }

    @Override
    public void onRenderTaskStarted(RenderTask task, RenderThread thread) {
        synchronized (mIdsLock) {
            // The id moves from queued to executing under one lock, so execute() sees it in
            // exactly one of the two sets.
            mTaskQueued.remove(task.getId());
            mTaskExecuting.add(task.getId());
            thread.setThreadState(RenderThread.ThreadState.EXECUTING);
        }
    }

    @Override
    public void onRenderTaskFinished(RenderTask task, RenderThread thread) {
        synchronized (mIdsLock) {
            mTaskExecuting.remove(task.getId());
            thread.setThreadState(RenderThread.ThreadState.ITERATING);
        }
    }

    /**
     * Wakes about once a second. It replaces any worker that has spent more than 5 seconds on a
     * task whose IndexPath is not the current one. The replaced thread is flagged and given lower
     * priority, and it still finishes its task.
     */
    private static class WatchDog extends Thread {

        private final static String classSimpleName = "RenderThreadPoolExecutor$WatchDog";

        private RenderThreadPoolExecutor mRTPE;

        private volatile boolean running = true;

        public WatchDog(RenderThreadPoolExecutor rtpe) {
            super();
            mRTPE = rtpe;
        }

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                Thread.currentThread().setName("RenderThreadPool " + classSimpleName + "@" + Integer.toHexString(hashCode()));

                ThreadUtils.silentSleep(1000, 2);
                synchronized (mRTPE.mIdsLock) {
                    // Re-checked under the lock because destroy() stops the watchdog while holding
                    // the same lock.
                    if (!running) {
                        break;
                    }
                    for (int i = 0; i < mRTPE.mCorePoolSize; i++) {
                        RenderThread thread = mRTPE.mThreads[i];
                        if (thread.getThreadState() == RenderThread.ThreadState.EXECUTING) {

                            final long elapsedTimeSinceWorking = thread.getTimeElapsedSinceWorking();
                            if (elapsedTimeSinceWorking > 5 * 1000) {

                                if (!mRTPE.mCurrentIndexPath.equals(thread.getCurrentIndexPath())) { // check index path
                                    // Matar el thread actual
                                    mRTPE.mThreads[i].terminate();
                                    mRTPE.mThreads[i].setPriority(MIN_PRIORITY);

                                    // Resucitar un thread nuevo
                                    mRTPE.mThreads[i] = mRTPE.mPreThreads[i];
                                    mRTPE.mThreads[i].start();
                                    // Nulling the slot makes the loop below create a new spare.
                                    mRTPE.mPreThreads[i] = null;
                                }
                            }
                        }

                    }
                }
                // Runs outside the lock, because each new spare constructs a PDFRasterizer.
                for (int i = 0; i < mRTPE.mCorePoolSize; i++) {
                    if (mRTPE.mPreThreads[i] == null) {
                        mRTPE.mPreThreads[i] = new RenderThread(mRTPE.mQueue, mRTPE.TILE_WIDTH, mRTPE.TILE_HEIGHT, mRTPE);
                    }
                }
            }
            if (mRTPE.mThreads != null) {
                for (int i = 0; i < mRTPE.mCorePoolSize; i++) {
                    mRTPE.mThreads[i] = null;
                }
                mRTPE.mThreads = null;
            }
            if (mRTPE.mPreThreads != null) {
                for (int i = 0; i < mRTPE.mCorePoolSize; i++) {
                    // Spares were never started, so release() destroys their rasterizers.
                    mRTPE.mPreThreads[i].release();
                    mRTPE.mPreThreads[i] = null;
                }
                mRTPE.mPreThreads = null;
            }
            mRTPE = null;
        }
    }
}
