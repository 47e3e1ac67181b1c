/*
 * A ThreadPoolExecutor fixed at one worker thread, so queued tasks run one at a time in the
 * queue's order.
 */
package billing.vault2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SingleThreadExecutor extends ThreadPoolExecutor {

    public SingleThreadExecutor(TimeUnit unit, LinkedBlockingQueue queue) {
        super(1, 1, 60, unit, queue);
    }
}
