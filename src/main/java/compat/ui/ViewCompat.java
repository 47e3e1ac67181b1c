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

    public static String getImei (TelephonyManager context) {
        // Queries slot 0 only; other SIM slots are never read.
        return context.getImei(0);
    }

    public static void setTooltipTextFor (CharSequence tooltipText, View view) {
        view.setTooltipText(tooltipText);
    }

    public static void setIconTintMode (MenuItem context, PorterDuff.Mode iconTintMode) {
        context.setIconTintMode(iconTintMode);
    }

    public static void setContentDescription (MenuItem context, CharSequence contentDescription) {
        context.setContentDescription(contentDescription);
    }

    /**
     * Always sets IMPORTANT_FOR_AUTOFILL_NO; callers cannot pick another mode.
     */
    public static void setImportantForAutofill (WebView context) {
        context.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void setAutoSizeTextUniform (TextView context, int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity) {
        // Min, max and step are all in raw pixels (COMPLEX_UNIT_PX), so sp or dp values must be
        // converted first.
        context.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setAutoSizeTextUniformWithPresetSizes (TextView context, int[] presetSizes) {
        // Preset sizes are in pixels as well, not sp.
        context.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setAlphabeticShortcut (MenuItem context, char alphaChar, int alphaModifiers) {
        // alphaModifiers is a mask of KeyEvent META_ flags.
        context.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setIconTintList (MenuItem context, ColorStateList iconTintList) {
        context.setIconTintList(iconTintList);
    }

    public static void setNumericShortcut (MenuItem context, char numericChar, int numericModifiers) {
        context.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void setMenuItemTooltipText (MenuItem context, CharSequence tooltipText) {
        context.setTooltipText(tooltipText);
    }

}
