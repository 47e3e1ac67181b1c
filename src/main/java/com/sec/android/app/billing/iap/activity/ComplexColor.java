package com.sec.android.app.billing.iap.activity;

import app.dialog2.DialogClickListener;

/**
 * The result of an in-app purchase call: the status code returned to the caller and its error
 * text. Built with an activity and a code, it is the listener of that activity's error dialog,
 * which ends the activity with the code whichever button is pressed.
 */
public final class ComplexColor implements DialogClickListener {
    public int statusCode;
    public Object errorString;
    public final IapBaseActivity activity;

    public ComplexColor() {
        this.activity = null;
    }

    public ComplexColor(IapBaseActivity activity, int statusCode) {
        this.activity = activity;
        this.statusCode = statusCode;
    }

    public int getResultCode() {
        return statusCode;
    }

    public String getResultBody() {
        return (String) errorString;
    }

    public String describe() {
        return "StatusCode = " + statusCode + ", ErrorString = " + errorString;
    }

    @Override
    public void onButtonClick(int which) {
        activity.failWithErrorCode(statusCode, null);
    }
}
