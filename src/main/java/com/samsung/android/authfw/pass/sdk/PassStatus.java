package com.samsung.android.authfw.pass.sdk;

/**
 * Reads the raw state the pass service reports. The raw state is a set of flags; a negative value
 * means the service could not be asked.
 */
public final class PassStatus {
    /** The device secret key is missing. */
    public static final long FLAG_NO_DSK = 2L;
    /** No user has signed up to the pass service. */
    public static final long FLAG_NOT_SIGNED_UP = 8L;
    /** The device is rooted. */
    public static final long FLAG_ROOTED = 128L;
    /** The sign-up was withdrawn. */
    public static final long FLAG_SIGN_UP_WITHDRAWN = 256L;
    /** The device is locked remotely; two bits, both set. */
    public static final long FLAG_FMM_LOCKED = 1280L;
    /** The framework is being updated. */
    public static final long FLAG_UPDATING = 2048L;

    /** The service can be used, but this app has not set it up yet. */
    public static final int STATUS_AVAILABLE = 0;
    /** The device is locked remotely, so the service cannot be used now. */
    public static final int STATUS_LOCKED = 16;
    /** The device is rooted, so the service cannot be used. */
    public static final int STATUS_ROOTED = 17;
    /** The framework is being updated. */
    public static final int STATUS_UPDATING = 48;
    /** The device has no usable pass service. */
    public static final int STATUS_NOT_SUPPORTED = 255;

    private PassStatus() {
        throw new AssertionError();
    }

    private static boolean isOn(long state, long flag) {
        return (state & flag) == flag;
    }

    /**
     * True when the service answered and has a signed-up user on a device that is neither rooted,
     * locked nor updating, which every service operation needs.
     */
    public static boolean isActivated(long state) {
        return state >= 0
                && !isOn(state, FLAG_NO_DSK)
                && !isOn(state, FLAG_NOT_SIGNED_UP)
                && !isOn(state, FLAG_SIGN_UP_WITHDRAWN)
                && !isOn(state, FLAG_ROOTED)
                && !isOn(state, FLAG_FMM_LOCKED)
                && !isOn(state, FLAG_UPDATING);
    }

    public static int getStatus(long state) {
        if (state < 0) {
            return STATUS_NOT_SUPPORTED;
        }
        if (isOn(state, FLAG_UPDATING)) {
            return STATUS_UPDATING;
        }
        if (isOn(state, FLAG_ROOTED)) {
            return STATUS_ROOTED;
        }
        if (isOn(state, FLAG_FMM_LOCKED)) {
            return STATUS_LOCKED;
        }
        return STATUS_AVAILABLE;
    }
}
