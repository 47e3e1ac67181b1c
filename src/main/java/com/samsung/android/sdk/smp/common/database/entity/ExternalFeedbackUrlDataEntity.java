/*
 * Immutable holder for one externalfeedback row: the feedback or share URL path, its fail count
 * and its timestamp.
 */
package com.samsung.android.sdk.smp.common.database.entity;

public class ExternalFeedbackUrlDataEntity {
    final private String mPath;
    final private long mTimestamp;
    final private int mFailCount;

    /**
     * The fail count comes before the timestamp here.
     */
    public ExternalFeedbackUrlDataEntity(String path, int fail, long timestamp) {
        this.mPath = path;
        this.mFailCount = fail;
        this.mTimestamp = timestamp;
    }

    public int getFailCount() {
        return mFailCount;
    }

    public String getPath() {
        return mPath;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
