/*
 * Holds static helpers that share no state: sleeping or waiting without passing interruption on to
 * the caller, naming pooled threads and turning the current stack into text.
 */
package com.galdaro.mas.android.library.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtils {
    public static void silentSleep(long miliseconds){
        try {
            Thread.sleep(miliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The sleep is restarted with the full interval after each interruption, up to retries
     * attempts in total. With retries 3 and two interruptions, the third attempt sleeps the whole
     * interval; with retries 0 or less it returns at once without sleeping.
     */
    public static void silentSleep(long miliseconds, int retries){
        int i = 0;
        while (i < retries) {
            try {
                Thread.sleep(miliseconds);
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                i++;
            }
        }
    }
    
    public static String getId(){
        return String.valueOf(Thread.currentThread().getId());
    }
    
    /**
     * Blocks until another thread calls notify on the same lock object. An interruption ends the
     * wait quietly, and a null lock returns at once.
     */
    public static void silentWait(Object lock){
        if (lock != null) {
            try {
                synchronized (lock) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }        
    }
    
    public static String printStackTrace() {
        StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();
        String result = "";
        // Each frame becomes one line in the form "Class method() [File:line]".
        for (StackTraceElement ste : stackTraceElements) {
            result += ste.getClassName() + " " + ste.getMethodName() + "() "
                    + "[" + ste.getFileName() + ":" + ste.getLineNumber()
                    + "]\n";

        }
        return result;
    }

    /**
     * Wraps the executor's current factory so that each new thread keeps its original name behind
     * the given prefix, e.g. "net ~ pool-1-thread-2". Threads that already exist keep their old
     * names.
     */
    public static void setThreadNamesInPool(ThreadPoolExecutor executor, final String name){
        final ThreadFactory orig = executor.getThreadFactory();
        ThreadFactory tf = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = orig.newThread(runnable);
                t.setName(name + " ~ " +t.getName());
                return t;
            }
        };
        executor.setThreadFactory(tf);
    }
}
