/*
 * Task that carries a marketing message id (mid). It derives its task id from that message's
 * display id in the database. It adds the mid to the bundle that STask builds, so STask.fromBundle
 * can restore it as an SMarketingTask.
 */
package com.samsung.android.sdk.smp.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.database.DBHandler;

public class SMarketingTask extends STask {
    /**
     * Bundle key that STask.fromBundle reads back when it rebuilds a marketing task.
     */
    protected static final String EXTRA_MID = "EXTRA_MID";
    private final String mMid;

    public SMarketingTask(STask.MarketingAction action, Bundle data, String mid) {
        super(action, data);
        mMid = mid;
    }

    public String getMid() {
        return mMid;
    }

    /**
     * The id is the action's base plus the last three digits of the display id, e.g. BASIC 9001000
     * with display id 12345 gives 9001345. With no action, no database handle or a display id of
     * -1, it falls back to DEFAULT_TASKID.
     */
    @Override
    public int getTaskId(Context context) {
        if (getAction() != null) {
            final DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler != null) {
                final int displayId = dbHandler.getMarketingDisplayId(mMid);
                dbHandler.close();

                if (displayId != -1) {
                    return getAction().id() + displayId % 1000;
                }
            }
        }

        return DEFAULT_TASKID;
    }

    @Override
    protected Bundle toBundle(Context context) {
        Bundle bundle = super.toBundle(context);
        if (mMid != null) {
            bundle.putString(EXTRA_MID, mMid);
        }

        return bundle;
    }

    @Override
    public String toString() {
        String subAction = null;
        Bundle data = getData();
        if (data != null) {
            subAction = data.getString("marketing_sub_action");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());

        if (TextUtils.isEmpty(subAction)) {
            sb.append("-").append(mMid);
        } else {
            sb.append(":").append(subAction).append("-").append(mMid);
        }
        return sb.toString();
    }

    /**
     * True only for ids 9001000 through 9001999, the range from BASIC up to CLEAR.
     */
    public static boolean isBasicMarketingTask(int id) {
        return MarketingAction.BASIC.id() <= id && id < MarketingAction.CLEAR.id();
    }
}
