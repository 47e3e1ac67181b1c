/*
 * Wraps an action and an optional data bundle as a task whose integer id encodes its kind, and
 * serializes it to a Bundle for hand-off through jobs, services or alarms. fromBundle reverses
 * toBundle. Ids below the MarketingAction.BASIC base map to an exact CommonAction match. Larger
 * ids map to the MarketingAction whose 1000-wide block contains them, and SMarketingTask supplies
 * the mid.
 */
package com.samsung.android.sdk.smp.task;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

public class STask {
    private static final String EXTRA_TASKID = "EXTRA_TASKID";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Equals 9000000, the base that every CommonAction id adds a small offset to, so it never
     * collides with an actual action.
     */
    protected static final int DEFAULT_TASKID = 9000 * 1000;

    private final Action mAction;
    private final Bundle mData;

    public STask(Action action, Bundle data) {
        mAction = action;
        mData = data;
    }

    public Action getAction() {
        return mAction;
    }

    public Bundle getData() {
        return mData;
    }

    public int getTaskId(Context context) {
        if (mAction != null) {
            return mAction.id();
        }

        return DEFAULT_TASKID;
    }

    /**
     * Stores getTaskId rather than the action id, so an override such as SMarketingTask's controls
     * the stored id; the Context exists only for that lookup.
     */
    protected Bundle toBundle(Context context) {
        Bundle bundle = new Bundle();

        bundle.putInt(EXTRA_TASKID, getTaskId(context));
        if (mData != null) {
            bundle.putBundle(EXTRA_DATA, mData);
        }

        return bundle;
    }

    /**
     * Bundle.getInt yields 0 when the key is absent, so such a bundle takes the CommonAction
     * branch. An id with no matching action produces a task with a null action, which the
     * dispatcher's parameter checks reject.
     */
    public static STask fromBundle(Bundle bundle) {
        final int taskId = bundle.getInt(EXTRA_TASKID);
        final Bundle data = bundle.getBundle(EXTRA_DATA);

        if (taskId < MarketingAction.BASIC.id()) {
            return new STask(CommonAction.getAction(taskId), data);

        } else {
            final String mid = bundle.getString(SMarketingTask.EXTRA_MID);
            return new SMarketingTask(MarketingAction.getAction(taskId), data, mid);
        }
    }

    @Override
    public String toString() {
        return mAction != null ? mAction.toString() : "";
    }

    public interface Action {
        int id();
    }

    /**
     * Ids run from 9000002 to 9000015 with gaps, all below BASIC, and lookup requires an exact
     * match.
     */
    public enum CommonAction implements Action {
        UPLOAD_CLIENTS(9000 * 1000 + 2),
        SET_APPFILTER(9000 * 1000 + 3),
        CLEAR_ALL_APPFILTER(9000 * 1000 + 4),
        SEND_ACK(9000 * 1000 + 5),
        HANDLE_APP_UPDATE_EVENT(9000 * 1000 + 7),
        HANDLE_INCOMP_MARKETING_REQUESTS(9000 * 1000 + 8),
        SAVE_APP_USAGE(9000 * 1000 + 9),
        INITIALIZE(9000 * 1000 + 10),
        GDPR(9000 * 1000 + 11),
        HANDLE_BOOT_COMPLETED_EVENT(9000 * 1000 + 12),
        DEACTIVATE(9000 * 1000 + 13),
        FCM_SERVICE_COMPLEMENTARY_EVENT(9000 * 1000 + 14),
        UPLOAD_EXTERNAL_FEEDBACK(9000 * 1000 + 15);

        private final int id;

        CommonAction(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        private static CommonAction getAction(int id) {
            for (CommonAction action : EnumSet.allOf(CommonAction.class)) {
                if (action.id() == id) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Each action owns the 1000 ids starting at its base, so 9002345 resolves to CLEAR, while
     * 9003000 to 9003999 belong to no action and resolve to null.
     */
    public enum MarketingAction implements STask.Action {
        BASIC(9001 * 1000),
        CLEAR(9002 * 1000),
        CUSTOM_FEEDBACK(9004 * 1000),
        SCREEN_ON(9005 * 1000),
        CHECK_NOTIFICATION_CLEARED(9006 * 1000);

        private final int id;

        MarketingAction(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        private static MarketingAction getAction(int id) {
            for (MarketingAction action : EnumSet.allOf(MarketingAction.class)) {
                if (action.id() <= id && id < action.id() + 1000) {
                    return action;
                }
            }
            return null;
        }
    }
}
