/*
 * Static wrappers, each forwarding to one view, menu item, web view or telephony call. getImei
 * backs the IMEI step of collectDeviceInfo on API 26 and later.
 */
package compat.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public abstract class ViewCompat {

    public static String getImei (TelephonyManager telephonyManager) {
        // Reads slot 0 only. A missing phone-state permission surfaces as SecurityException, which
        // collectDeviceInfo catches.
        return telephonyManager.getImei(0);
    }

    public static void setTooltipTextFor (CharSequence tooltipText, View view) {
        view.setTooltipText(tooltipText);
    }

    public static void setIconTintMode (MenuItem menuItem, PorterDuff.Mode iconTintMode) {
        menuItem.setIconTintMode(iconTintMode);
    }

    public static void setContentDescription (MenuItem menuItem, CharSequence contentDescription) {
        menuItem.setContentDescription(contentDescription);
    }

    public static void setImportantForAutofill (WebView webView) {
        // Always sets IMPORTANT_FOR_AUTOFILL_NO, so this web view itself is left out of autofill,
        // and callers cannot pass another mode.
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void setAutoSizeTextUniform (TextView textView, int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity) {
        // Sizes are taken in pixels, so callers must convert dp or sp first. For example, min 24,
        // max 96 and step 8 allow the sizes 24, 32, and so on up to 96 px.
        textView.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setAutoSizeTextUniformWithPresetSizes (TextView textView, int[] presetSizes) {
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setAlphabeticShortcut (MenuItem menuItem, char alphaChar, int alphaModifiers) {
        // Modifiers are KeyEvent meta-state flags such as META_CTRL_ON.
        menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setIconTintList (MenuItem menuItem, ColorStateList iconTintList) {
        menuItem.setIconTintList(iconTintList);
    }

    public static void setNumericShortcut (MenuItem menuItem, char numericChar, int numericModifiers) {
        menuItem.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void setMenuItemTooltipText (MenuItem menuItem, CharSequence tooltipText) {
        menuItem.setTooltipText(tooltipText);
    }

}
