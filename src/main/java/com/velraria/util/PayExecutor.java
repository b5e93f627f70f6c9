/*
 * Runs submitted tasks on a private thread pool whose threads are named "android_pay_" followed by
 * a running number. execute checks the task and then hands it to a ThreadPoolExecutor. That
 * executor is built from an unbounded queue and the naming factory.
 */
package com.velraria.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayExecutor implements Executor {

    // Sets the amount of time an idle thread waits before terminating
    private static final long keepAliveTime = 720L;
    // Sets the Time Unit to seconds
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private final BlockingQueue<Runnable> workQueue;
    private final ThreadFactory threadFactory;
    private final ThreadPoolExecutor executor;

    public PayExecutor() {
        super();
        workQueue = new LinkedBlockingQueue<Runnable>();
        threadFactory = new NamedThreadFactory();
        // Five core threads and a 720-second keep-alive. The queue is an unbounded
        // LinkedBlockingQueue, and ThreadPoolExecutor only adds threads beyond the core count when
        // the queue refuses a task. So in practice this pool stays at five threads, and extra
        // tasks wait in the queue.
        executor = new ThreadPoolExecutor(5, 10, keepAliveTime,
                keepAliveUnit, workQueue, threadFactory);
    }

    @Override
    public void execute(Runnable runnable) {
        // Gives callers a clear IllegalArgumentException instead of the pool's own null check.
        if (runnable == null) {
            throw new IllegalArgumentException(
                    "Runnable to execute cannot be null");
        }
        executor.execute(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        
        private int threadCount = 0;
        
        @Override
        public Thread newThread(Runnable runnable) {
            // The counter grows by one per thread: the first thread is "android_pay_0", the next
            // "android_pay_1".
            return new Thread(runnable, "android_pay_"
                    + threadCount++);
        }
    }
}
