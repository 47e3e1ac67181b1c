package com.samsung.android.sdk.smp.common.constants;

/**
 * Time spans shared by the SDK's scheduling code, in milliseconds.
 */
public class Constants {
    public static final long SECMILLIS = 1000L;
    public static final long MINMILLIS = 60000L;
    public static final long HOURMILLIS = 3600000L;
    public static final long DAYMILLIS = 86400000L;

    /** Least gap between two upload alarms that init sets. */
    public static final long UPLOAD_ALARM_COOLING_MILLIS = HOURMILLIS;
    /** Delay of the upload alarm that init sets once the first upload is done. */
    public static final long UPLOAD_ALARM_FOR_INIT_MILLIS = MINMILLIS;
    /** Delay before a failed clients upload is tried again. */
    public static final long UPLOAD_RETRY_DELAY_MILLIS = HOURMILLIS;
    /** An app start this soon after a marketing click counts as a direct start. */
    public static final long DIRECT_TIME_BOUNDARY = 10 * MINMILLIS;
    /** An app start this soon after a marketing display counts as an indirect start. */
    public static final long INDIRECT_TIME_BOUNDARY = DAYMILLIS;
    /** Feedback older than this is no longer retried. */
    public static final long FEEDBACK_RETRY_DEADLINE_MILLIS = 7 * DAYMILLIS;
    /** Delay of the task that completes work the FCM service could not finish. */
    public static final long FCM_SERVICE_COMPLEMENTARY_MILLIS = MINMILLIS;
    /** Delay before failed acks are sent again. */
    public static final long ACK_RETRY_DELAY_MILLIS = HOURMILLIS;
}
