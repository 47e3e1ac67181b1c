/*
 * Subclass of SamsungAccount that adds no fields or behaviour; lint's Parcelable CREATOR check is
 * suppressed for it.
 */
package com.samsung.android.sps.sdk;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class SpayAccount extends SamsungAccount {
}
