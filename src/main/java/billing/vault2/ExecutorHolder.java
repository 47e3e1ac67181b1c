/*
 * Holds one shared ExecutorHolder in a static field, whose executor runs submitted work one task
 * at a time. The static block builds a second instance that replaces the first and logs any
 * exception.
 */
package billing.vault2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.helpers.CommonHelpers;

public final class ExecutorHolder {

    public static ExecutorHolder instance = new ExecutorHolder();

    static {
        try {
            instance = new ExecutorHolder();
        } catch (Exception e) {
            CommonHelpers.logError(e.getMessage());
        }
    }

    public SingleThreadExecutor executor = new SingleThreadExecutor(TimeUnit.SECONDS, new LinkedBlockingQueue());

}
