package com.samsung.android.desktopmode;

/**
 * Stand-in for the device maker's desktop-mode service (system service "desktopmode"). This
 * device has no desktop mode: the service is absent (getSystemService gives null) and the static
 * check says no.
 */
public class SemDesktopModeManager {
    /** Enabled value of a state whose desktop mode is on. */
    public static final int ENABLED = 4;

    public static boolean isDesktopMode() {
        return false;
    }

    public DesktopModeState getDesktopModeState() {
        return new DesktopModeState(0);
    }

    public static class DesktopModeState {
        private final int enabled;

        public DesktopModeState(int enabled) {
            this.enabled = enabled;
        }

        public int getEnabled() {
            return enabled;
        }
    }
}
