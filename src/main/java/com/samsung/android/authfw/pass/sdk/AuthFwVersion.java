package com.samsung.android.authfw.pass.sdk;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class AuthFwVersion {
    /**
     * Encoded as major * 10000 + minor, so V2_11 = 20011 sorts above V2_9 = 20009 as a plain
     * integer.
     */
    public static final int V2_2 = 20002;

    public static final int V2_3 = 20003;

    public static final int V2_4 = 20004;

    public static final int V2_5 = 20005;

    public static final int V2_6 = 20006;

    public static final int V2_8 = 20008;

    public static final int V2_9 = 20009;

    public static final int V2_10 = 20010;

    public static final int V2_11 = 20011;

    @IntDef({V2_2, V2_3, V2_4, V2_5, V2_6, V2_8, V2_9, V2_10, V2_11})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Version {}

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private AuthFwVersion(){
        throw new AssertionError();
    }

    /**
     * Check if SDK version is greater than or equals to given VERSION
     * @param context Application Context
     * @param version version to compare
     * @return True if includes. Others, false.
     * */
    public static boolean isSupportVersion(final Context context, @Version int version){
        // Integer comparison, so 20010 (2.10) counts as newer than 20009 (2.9).
        return (ProcessPass.getVersion(context) >= version);
    }
}
