/*
 * Static wrappers around runtime permission checks and requests, the app-ops lookup and drawable
 * layout direction, each forwarding to a single platform call. Check methods return the platform
 * result: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). Request methods fix the request code
 * per caller, 3 for the payment screen and 11 for the scan screen, so each activity's
 * onRequestPermissionsResult must test that same value.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.payment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

public abstract class PermissionHelper {
    public static int checkPrivilegedPhoneStatePermission(Application context) {
        return context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    public static int checkAccountsPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
    }

    public static int checkCameraPermission(CreditCardRegisterActivity context) {
        return context.checkSelfPermission(android.Manifest.permission.CAMERA);
    }

    public static int checkGuestCameraPermission(GuestCreditCardRegisterActivity context) {
        return context.checkSelfPermission(android.Manifest.permission.CAMERA);
    }

    /**
     * Returns the AppOpsManager typed as Object, so callers must cast it before use.
     */
    public static Object getAppOpsService(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static void setDrawableLayoutDirection(Drawable backgroundDrawable, int layoutDirection) {
        backgroundDrawable.setLayoutDirection(layoutDirection);
    }

    public static void requestPaymentPermissions(PaymentActivity context, String[] permissions) {
        context.requestPermissions(permissions, 3);
    }

    /**
     * The code 11 must equal QuramScanActivity.PERMISSION_REQUEST_ID, or the scan screen's result
     * handler will not mark the camera as granted.
     */
    public static void requestCameraPermissions(QuramScanActivity context, String[] permissions) {
        context.requestPermissions(permissions, 11);
    }

    public static boolean shouldShowCameraRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA);
    }

    public static int checkAccountsPrivilegedPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS_PRIVILEGED);
    }
}
