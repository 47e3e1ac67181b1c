/*
 * Static helpers shared by client and SDK: choosing the client type from the package name, reading
 * the app version, checking connectivity, and loading card art from assets. loadSpsDefaultCardArt
 * maps a brand code to a file name and passes the built asset path to loadDrawableFromAssets,
 * which swallows every error and returns null instead. makeCardNumberSpannableWithDot covers the
 * masking characters of a card number with image spans drawn by VerticalCenterImageSpan. No state
 * is kept between calls.
 */
package com.samsung.android.sps.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sps.common.VerticalCenterImageSpan;

import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *   Support useful common functions for SPS Client and SPS SDK
 */

@SuppressWarnings("SameParameterValue")
public class SpsCommonUtils {


    /* To differentiate two types of sps client
     * applications with merchants perspective
     */
    public static String getSpsClientType(Context iClientContext) {

        // A null context counts as the spay client rather than failing.
        if (iClientContext == null) {
            // Default value
            return SpsCommonConstants.SPS_CLIENT_TYPE_SPAY;
        }

        String clientPackageName = iClientContext.getPackageName();
        // This is a substring test, not equality: any package name containing spay anywhere counts
        // as spay, and every other name counts as billing.
        if (clientPackageName.contains(SpsCommonConstants.SPS_CLIENT_TYPE_SPAY)) {
            return SpsCommonConstants.SPS_CLIENT_TYPE_SPAY;
        } else {
            return SpsCommonConstants.SPS_CLIENT_TYPE_BILLING;
        }
    }

    public static String getSpsClientVersionName(Context iClientContext) {
        if (iClientContext != null) {
            // The version is read for the application's own package; null comes back when the
            // context is null or the package lookup fails.
            Context appContext = iClientContext.getApplicationContext();

            String packageName = appContext.getPackageName();
            PackageManager pm = appContext.getPackageManager();
            try {
                PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
                return pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /* To check network connection
     */
    public static boolean isInternetConnected(Context iClientContext) {
        // The context must be non-null. The method returns false when there is no active network,
        // and true only if the active network is both available and connected;
        // getActiveNetworkInfo is queried again for each test.
        ConnectivityManager cm =
                (ConnectivityManager) iClientContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    // for loading images from assets
    public static Drawable loadDrawableFromAssets(Context context, String fileName) {
        Drawable drawable = null;
        InputStream is = null;
        // Any failure, such as a missing asset or an image that cannot be decoded, leaves drawable
        // null, so callers get null rather than an exception; the finally block closes the stream
        // whether or not decoding succeeded.
        try {
            is = context.getAssets().open(fileName);
            drawable = Drawable.createFromStream(is, null);
        }
        catch (Exception ignored) {
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception ignored) {}
        }

        return drawable;
    }

    // Loads the default card art of a card brand from the given assets folder.
    public static Drawable loadSpsDefaultCardArt(Context context, String brandString, String folderPath) {
        Drawable result = null;
        if (!TextUtils.isEmpty(brandString) && context != null) {
            Log.d("loadSpsDefaultCardArt", "brand = " + brandString + " , folder = " + folderPath);
            String fileName = "";

            // Upper-casing with Locale.ROOT makes the match case-insensitive and independent of
            // device language, so vi, Visa and VISA all pick the VISA file.
            switch (brandString.toUpperCase(Locale.ROOT)) {
                case "VI":
                case "VISA":
                    fileName = "VISA";
                    break;
                case "VISA_ELECTRON":
                    fileName = "VISA_ELECTRON";
                    break;
                case "MC":
                case "MASTERCARD":
                case "MASTER":
                    fileName = "MASTER";
                    break;
                case "MASTERO":
                    fileName = "MASTERO";
                    break;
                case "AMEX":
                case "AX":
                case "AMERICANEXPRESS":
                    fileName = "AMEX";
                    break;
                case "DISCOVER":
                case "DS":
                    fileName = "DISCOVER";
                    break;
                case "JCB":
                    fileName = "JCB";
                    break;
                case "DINERS_CLUB":
                    fileName = "DINERS_CLUB";
                    break;
                default:
                    break;
            }
            // An unknown brand leaves fileName empty, so nothing is loaded and null is returned.
            if (TextUtils.isEmpty(fileName)) {
                Log.e("loadSpsDefaultCardArt", "File name is empty");
            } else {
                // folderPath is joined without adding a separator, so it must end with one: folder
                // cards/ with brand mc gives cards/MASTER.png.
                result = loadDrawableFromAssets(context, folderPath + fileName + ".png");
            }
        }
        return result;
    }

    /*
    Use to change card number into vertical dots.
    *
    * Every character other than digits, whitespace and '/' is replaced by the dot drawable.
    * */
    public static SpannableStringBuilder makeCardNumberSpannableWithDot(Context iContext, String iString,
                                                                        int iDotString, float tspanAlignRatio,
                                                                        float spanSizeRatio) {
        SpannableStringBuilder strBuilder = null;
        if (!TextUtils.isEmpty(iString)) {
            Drawable artwork_cardNumber_asterisk_white_b = null;

            // The getDrawable overload that takes a theme exists from API 21; older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                artwork_cardNumber_asterisk_white_b = iContext.getResources().getDrawable(iDotString,
                        iContext.getTheme());
            } else {
                artwork_cardNumber_asterisk_white_b = iContext.getResources().getDrawable(iDotString);
            }

            // Ratios above 1 are capped, so the dot is never drawn larger than its intrinsic size;
            // there is no lower bound.
            if (spanSizeRatio >= 1.0f) {
                spanSizeRatio = 1.0f;
            }

            // Example: a 24 by 24 drawable with ratio 0.5 gets 12 by 12 bounds; the int cast
            // truncates, so a ratio of 0.3 gives 7.
            int h = (int)(artwork_cardNumber_asterisk_white_b.getIntrinsicHeight() * spanSizeRatio);
            int w = (int)(artwork_cardNumber_asterisk_white_b.getIntrinsicWidth() * spanSizeRatio);
            artwork_cardNumber_asterisk_white_b.setBounds(0, 0, w, h);
            // After trimming, hyphens become spaces, so they count as separators and stay visible
            // as text.
            iString = iString.trim().replace("-", " ");

            // Only the first caret negates the class, so it matches any single character except
            // digits, whitespace, '/', '|' and '^'. For XXXX-1234 the text becomes XXXX 1234, and
            // each of the four X characters gets its own span.
            String pattern = "[^\\d|^\\s|^/]";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(iString);

            strBuilder = new SpannableStringBuilder(iString);
            while (m.find()) {
                // Every span shares the one bounded Drawable, so all dots have the same size;
                // characters that do not match remain plain text.
                strBuilder.setSpan(new VerticalCenterImageSpan(iContext, artwork_cardNumber_asterisk_white_b,
                                tspanAlignRatio), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Null for null or empty input; otherwise the builder holds the trimmed, hyphen-free text
        // rather than the original.
        return strBuilder;
    }
}
