/*
 * Immutable holder whose fields match the ack table columns: request ID, request time, push type,
 * fail count, and the optional error code and message. All are set once by the constructor and
 * read back through getters.
 */
package com.samsung.android.sdk.smp.common.database.entity;

public class AckDataEntity {
    final private String mRequestId;
    final private long mTimestamp;
    final private long mFailCount;
    final private String mPushtype;
    final private String mErrorCode;
    final private String mErrorMsg;

    /**
     * The arguments follow the ack column order, except that failCount comes before pushtype.
     */
    public AckDataEntity(String rid, long timestamp, long failCount, String pushtype, String errorCode, String errorMsg) {
        this.mRequestId = rid;
        this.mTimestamp = timestamp;
        this.mFailCount = failCount;
        this.mPushtype = pushtype;
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public long getFailCount() {
        return mFailCount;
    }

    public String getPushtype() {
        return mPushtype;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
