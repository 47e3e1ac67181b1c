/*
 * Holds what is needed to send one SMS: the PaymentActivity as context, the default SmsManager,
 * two strings from the constructor, and fields for a sent PendingIntent, a callback and a
 * SmsSendingDialog, which this code leaves unset.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import androidx.appcompat.app.SmsSendingDialog;

import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

public final class SmsSender {
    public config.AirPayConfig smsCallback;
    public final Context context;
    public final SmsManager smsManager = SmsManager.getDefault();
    public PendingIntent sentIntent = null;
    public final String name;
    public final String tag;
    public final String message;
    public SmsSendingDialog dialog;

    /**
     * tag is always null with this constructor; sentIntent starts null, and smsCallback and dialog
     * keep their default null.
     */
    public SmsSender(PaymentActivity paymentActivity, String string, String string2) {
        this.context = paymentActivity;
        this.name = string;
        this.tag = null;
        this.message = string2;
    }
}
