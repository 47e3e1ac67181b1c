/*
 * Runs push-handling tasks one at a time on a single worker thread shared by the whole process.
 * The static initializer creates the instance when the class loads, and getInstance returns it.
 * Tasks go into an unbounded FIFO queue, so they run in the order they were submitted.
 */
package com.sec.android.app.billing.unifiedpayment.push;

import com.sec.android.app.billing.util.BillingLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushEventExecutor {
    private static PushEventExecutor instance = null;

    private PushEventExecutor.PushThreadPoolExecutor threadExecutor;

    static {
        instance = new PushEventExecutor();

        try {
            instance = new PushEventExecutor();
        } catch (Exception e) {
            BillingLogger.warning(e.getMessage());
        }

    }

    PushEventExecutor() {
        // The core and maximum pool sizes are both 1, so the 60-second keep-alive never removes
        // that worker. The unbounded LinkedBlockingQueue means execute never rejects a task for
        // lack of space.
        this.threadExecutor = new PushThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static PushEventExecutor getInstance() {
        return instance;
    }

    /**
     * The pool is recreated if the field is null. The task's class name is logged before the task
     * is queued.
     */
    public void execute(Runnable r) {
        if (this.threadExecutor == null) {
            this.threadExecutor = new PushThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        BillingLogger.e("[PushEventExecutor] Start push task : " + r.getClass().getSimpleName());
        this.threadExecutor.execute(r);
    }

    /**
     * Passes its arguments straight to ThreadPoolExecutor and overrides no hooks.
     */
    static class PushThreadPoolExecutor extends ThreadPoolExecutor {
        public PushThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }
    }
}
