/*
 * Object pool with a fixed capacity of 12. Both release and pop synchronize on one lock, so
 * concurrent callers never interleave size and slot updates.
 */
package billing.vault;

public final class SyncVaultTask extends VaultTask {
    public final Object lock = new Object();

    public SyncVaultTask() {
        super(12);
    }

    @Override
    public final boolean release(Object target) {
        synchronized (lock) {
            return super.release(target);
        }
    }

    @Override
    public final Object pop() {
        synchronized (lock) {
            return super.pop();
        }
    }
}
