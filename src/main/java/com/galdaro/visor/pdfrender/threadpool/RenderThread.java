/*
 * Runs a worker loop that takes render tasks from a shared blocking queue and executes them one at
 * a time, using a rasterizer and pixel array owned by this thread. Around each task it notifies a
 * listener before and after, and it records the task's index path and start time so an observer
 * can tell what the thread is working on and for how long. terminate() only clears a flag, so the
 * loop ends once the current take or task returns. The rasterizer is then destroyed on this
 * thread, while release() destroys it for a thread that is not alive.
 */
package com.galdaro.visor.pdfrender.threadpool;

import android.util.Log;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFRasterizer;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ThreadUtils;

public class RenderThread extends Thread {
    private static final String LOG_TAG = "RenderThread";

    private IndexPath mCurrentIndexPath;
    /**
     * Set just before each task runs; before the first task it is 0, so the elapsed time then
     * equals the current epoch milliseconds.
     */
    private long mWorkStartedAt;

    public enum ThreadState {
        EXECUTING,
        WAITING,
        ITERATING,
        STOPPED,
        STARTED
    }

    private PDFRasterizer mRasterizer;
    private ThreadState mState;
    /**
     * Guards mState, which the pool's listener callbacks write and an observer thread reads.
     */
    private Object mStateLock = new Object();
    private RenderTask mCurrentTask;
    private int[] mPixels;

    private TileBlockingQueue mBlockingQueue;
    /**
     * The tile size decides the length of the pixel array allocated in run(). If creating the
     * rasterizer fails, the error is only printed and mRasterizer stays null.
     */
    public RenderThread(TileBlockingQueue queue, final int tileWidth, final int tileHeight, RenderThreadListener listener) {
        super();
        mTileWidth = tileWidth;
        mTileHeight = tileHeight;
        mBlockingQueue = queue;
        mListener = listener;
        try {
            mRasterizer = new PDFRasterizer();
            mRasterizer.setCaching(true);
                mRasterizer.setImageSmoothing(true);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

    }
    private int mTileWidth;
    private int mTileHeight;

    /**
     * Volatile so that a terminate() call from another thread is seen by the loop.
     */
    private volatile boolean running = true;

    private RenderThreadListener mListener;

    public void terminate() {
        running = false;
    }

    public void release() {
        // Only acts when the thread is not alive, so the rasterizer is never destroyed while run()
        // might still use it.
        if (!isAlive() && mRasterizer != null) {
            try {
                mRasterizer.destroy();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
            mRasterizer = null;
        }
    }

    public ThreadState getThreadState() {

        synchronized (mStateLock) {
            return mState;
        }
    }

    public void setThreadState(ThreadState state) {
        synchronized (mStateLock) {
            mState = state;
        }
    }

    public long getTimeElapsedSinceWorking() {
        return System.currentTimeMillis() - mWorkStartedAt;
    }

    public IndexPath getCurrentIndexPath() {
        return mCurrentIndexPath;
    }

    /**
     * callback de la clase {@link RenderThread} para comunicar al ThreadPool eventos propios.
     */
    public interface RenderThreadListener {
        void onRenderTaskStarted(RenderTask renderTask, RenderThread thread);

        void onRenderTaskFinished(RenderTask renderTask, RenderThread thread);
    }

    @Override
    public void run() {
        Thread.currentThread().setName(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));

        // Allocated on the worker thread and shared by every task this thread runs.
        mPixels = new int[mTileWidth * mTileHeight];

        Log.d(LOG_TAG, " [ " + ThreadUtils.getId() + " ] Empieza");
        while (running) {
            setThreadState(ThreadState.WAITING);
            // The state is set to WAITING before the blocking take, so observers see the thread as
            // idle while it waits.
            mCurrentTask = retrieveTaskWaiting();
            if (mCurrentTask == null) continue; // Retorna la espera interruptible cuando el thread necesita cambio de estado
            mListener.onRenderTaskStarted(mCurrentTask, this);

            mCurrentIndexPath = mCurrentTask.getIndexPath();

            mWorkStartedAt = System.currentTimeMillis();
            // The task runs on this thread with this thread's rasterizer and pixel buffer; the
            // finished callback fires only after it returns.
            mCurrentTask.run(mRasterizer, mPixels);

            mListener.onRenderTaskFinished(mCurrentTask, this);
        }
        Log.d(LOG_TAG, " [ " + ThreadUtils.getId() + " ] Termina");

        // Cleanup of the thread's own resources once the loop exits, after which the references
        // are dropped.
        try {
            if (mRasterizer != null) mRasterizer.destroy();
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        mPixels = null;
        mRasterizer = null;
        mListener = null;
        mBlockingQueue = null;
        mCurrentTask = null;
    }

    /**
     * retorna la tarea más prioritaria encolada. Este método es bloqueante.
     * @return una tarea
     */
    private RenderTask retrieveTaskWaiting() {
        RenderTask task = null;
        try {
            // Blocks until a task is available; an interrupt yields null, which sends the loop
            // back to recheck the running flag.
            task = mBlockingQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return task;
    }
}
