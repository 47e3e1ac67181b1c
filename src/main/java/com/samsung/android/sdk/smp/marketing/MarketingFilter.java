/*
 * Plain holder for two pairs of values, a count plus a JSON array of package names for "install"
 * and the same for "not install", set and read through getters and setters. No member checks its
 * input, and nothing keeps a count equal to the length of its array.
 */
package com.samsung.android.sdk.smp.marketing;

import org.json.JSONArray;

public class MarketingFilter {
    private static final String TAG = "MarketingFilter";

    private int mInstallCount;
    /**
     * The setter stores the caller's array itself, so later changes to that array show through
     * getInstallPkg; the same holds for mNotInstallPkg.
     */
    private JSONArray mInstallPkg;
    private int mNotInstallCount;
    private JSONArray mNotInstallPkg;

    public int getInstallCount() {
        return this.mInstallCount;
    }

    public JSONArray getInstallPkg() {
        return this.mInstallPkg;
    }

    public int getNotInstallCount() {
        return this.mNotInstallCount;
    }

    public JSONArray getNotInstallPkg() {
        return this.mNotInstallPkg;
    }

    public void setInstallCount(int mInstallCount) {
        this.mInstallCount = mInstallCount;
    }

    public void setInstallPkg(JSONArray mInstallPkg) {
        this.mInstallPkg = mInstallPkg;
    }

    public void setNotInstallCount(int mNotInstallCount) {
        this.mNotInstallCount = mNotInstallCount;
    }

    public void setNotInstallPkg(JSONArray mNotInstallPkg) {
        this.mNotInstallPkg = mNotInstallPkg;
    }
}
