/*
 * Two states telling whether a request is running or not.
 */
package com.sec.android.app.billing.iap.activity;

enum RequestState {
    STATE_NONE,
    STATE_RUNNING
}
