/*
 * Thin static wrappers, each passing its arguments to a single platform call. The permission
 * checks return PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. collectDeviceInfo uses its
 * fixed ID only when both phone-state checks return a value other than granted.
 */
package app.iap.util;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sec.android.app.billing.iap.service.GearService;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.QuramScanActivity;

public abstract class PlatformCompat {

    public static void clearEnterTransition(PopupWindow popupWindow) {
        popupWindow.setEnterTransition(null);
    }

    public static void clearExitTransition(PopupWindow popupWindow) {
        popupWindow.setExitTransition(null);
    }

    public static void setScrollIndicatorsFlags(ViewGroup viewGroup, int scrollIndicators) {
        // The mask limits the change to the top and bottom indicators, so only those bits of
        // scrollIndicators take effect and the other indicator bits stay as they were.
        viewGroup.setScrollIndicators(scrollIndicators, View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);
    }

    public static int checkReadPhoneStatePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static int checkReadPrivilegedPhoneStatePermission(Context context) {
        return context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    public static int checkBackgroundActivityPermission(GearService service) {
        return service.checkSelfPermission("android.permission.START_ACTIVITIES_FROM_BACKGROUND");
    }

    public static int checkCameraPermission(QuramScanActivity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
    }

    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int end, TextPaint paint, int width) {
        // The text range always starts at 0 and end is exclusive, so passing source.length() as
        // end lays out the whole text.
        return StaticLayout.Builder.obtain(source, 0, end, paint, width);
    }

    public static Object getUiModeManager(Context context) {
        // Returned as Object, so callers must cast it to UiModeManager.
        return context.getSystemService(UiModeManager.class);
    }

}
