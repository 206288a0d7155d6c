/*
 * Helpers that sleep or wait on the current thread without throwing on interruption, report the
 * current thread's id and stack as strings, and rename the threads of a pool.
 */
package com.galdaro.visor.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadUtils {

	public static void silentSleep(long millis) {

		try {
			Thread.sleep(millis);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each interrupted sleep starts a new full sleep; the loop ends after the first uninterrupted
	 * one, so retries 3 with one interrupt sleeps twice, and retries 0 never sleeps.
	 */
	public static void silentSleep(long millis, int retries) {

		for (int i = 0; i < retries; i++) {
			try {
				Thread.sleep(millis);
				break;

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getId() {

		return String.valueOf(Thread.currentThread().getId());
	}

	public static void silentWait(Object monitor) {
		
		if (monitor != null) {
			try {
				// wait() requires holding the monitor's lock; a null monitor returns at once.
				synchronized (monitor) {
					monitor.wait();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public static String printStackTrace() {
		String out = "";
        for(StackTraceElement t : Thread.currentThread().getStackTrace()){
        	out += t.getClassName() + " " + t.getMethodName() + "() [" + t.getFileName() + ":" + t.getLineNumber() + "]\n"; 
        }
		return out;
	}

    /**
     * Personaliza los nombres de los hilos del pool especificado
     * @param pool
     */
    public static void setThreadNamesInPool(ThreadPoolExecutor pool, final String name) {

		// The old factory still builds each thread, so only the name changes: "io" and
		// "pool-1-thread-2" give "io ~ pool-1-thread-2", for threads created after this call.
		final ThreadFactory prevFactory = pool.getThreadFactory();
        pool.setThreadFactory(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {

				Thread nt =  prevFactory.newThread(r);
				nt.setName(name + " ~ " + nt.getName());
				return nt;
			}
		});
    }
}
