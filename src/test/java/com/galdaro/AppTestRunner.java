package com.galdaro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The one runner of every test. The org.apache.http classes come from httpclient 4.5, not from
 * android-all's old copies. As on a device, the manifest's content providers are created before
 * the Application's onCreate (Robolectric otherwise creates them at their first use), and a
 * thread's uncaught exception reaches a default handler, which the app's own crash handler hands
 * on to; here it is printed. A device runs one app per process, so when a test ends its app's
 * metric processors are stopped before the next test's app is created.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> exception.printStackTrace());
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class<?> metrics = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.galdaro.visor.metric.MetricManager");
            metrics.getMethod("terminatedProcess").invoke(metrics.getMethod("getInstance").invoke(null));
            // each processor thread ends, or stays parked for a page that its WebView never loads here
            long end = System.currentTimeMillis() + 10000;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                while (thread.getName().equals("ProcessEventGoogle") && thread.isAlive() && !waitsForAPage(thread)
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    private static boolean waitsForAPage(Thread thread) {
        return thread.getState() == Thread.State.WAITING && Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("processWebViewOnBackground"));
    }
}
