package aidl;

/**
 * Stand-in for the account app's constants class; the app only reads MARKER.
 */
public final class SAConstants {
    public static final int MARKER = 1;

    private SAConstants() {
    }
}
