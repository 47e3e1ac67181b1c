/*
 * Fetches the Firebase Cloud Messaging token and reports the outcome to PushHelper under the "fcm"
 * type. register first checks Google Play services, then asks getFcmToken for the token task and
 * attaches success and failure listeners. The outcome is reported later from those listeners,
 * after register has returned. Exceptions thrown while starting the task go through the same
 * failure path with code SMP_0001.
 */
package com.samsung.android.sdk.smp.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.samsung.android.sdk.smp.common.util.SmpLog;

public class FcmRegister implements PushPlatformRegistrable {
    private static final String TAG = FcmRegister.class.getSimpleName();

    @Override
    public void register(final Context context) {
        int googlePlayServiceStatus =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        SmpLog.hi(TAG, "google service status : " + googlePlayServiceStatus);
        // Only SERVICE_MISSING ends the attempt early with SMP_0002. Any other non-success status,
        // such as an update being required, still goes on to request the token.
        if (ConnectionResult.SERVICE_MISSING == googlePlayServiceStatus) {
            SmpLog.hi(TAG, "google service is missing on this device");
            PushHelper.handlePushRegistrationFail(context, "fcm",
                    "SMP_0002",
                    "Google play service is missing on this device");
            return;
        }
        try {
            Task<String> fcmTokenTask = getFcmToken(context);
            fcmTokenTask.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    // isEmpty covers both null and "", so an absent token is reported as failure
                    // SMP_0003 rather than saved.
                    if (TextUtils.isEmpty(token)) {
                        PushHelper.handlePushRegistrationFail(context, "fcm",
                                "SMP_0003",
                                "FCM error. FCM token is empty");
                    } else {
                        PushHelper.handlePushRegistrationSuccess(context, "fcm",
                                token);
                    }
                }
            });
            fcmTokenTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    PushHelper
                            .handlePushRegistrationFail(context, "fcm",
                                    "SMP_0001", e.getClass()
                                            .getSimpleName() + ":" + e.getMessage());
                }
            });
        } catch (Exception | Error e) {
            PushHelper.handlePushRegistrationFail(context, "fcm",
                    "SMP_0001",
                    e.getClass().getSimpleName() + ":" + e.getMessage());
        }
    }

    /**
     * If getInstance or getToken throws, FirebaseApp is initialized with the given context and the
     * call is retried once. A second failure is not caught here and reaches the catch block in
     * register.
     */
    private Task<String> getFcmToken(Context context) {
        Task<String> fcmTokenTask;
        try {
            fcmTokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (Exception | Error e) {
            SmpLog.w(TAG, "getToken Error : " + e.toString());
            SmpLog.w(TAG, "initialize FirebaseApp and re-try getToken");
            FirebaseApp.initializeApp(context);
            fcmTokenTask = FirebaseMessaging.getInstance().getToken();
        }
        return fcmTokenTask;
    }
}
