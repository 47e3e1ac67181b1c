package com.samsung.android.sdk.smp.common.constants;

/**
 * State of a marketing message, stored by name in the card table's state column.
 */
public enum MarketingState {
    INCOMP_RESOURCE,
    INCOMP_GET_STATUS_API,
    INCOMP_DISPLAY,
    DISPLAYED,
    GONE,
    FAILED,
    CANCELED;

    /**
     * Returns null for null or an unknown name.
     */
    public static MarketingState fromString(String name) {
        for (MarketingState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
