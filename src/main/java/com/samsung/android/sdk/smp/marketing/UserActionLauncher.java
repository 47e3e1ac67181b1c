/*
 * Turns a user's click or dismissal on a displayed marketing message into an action and a feedback
 * event. onClick and onClickNotificationButton read up to five link bundles, "click_link0" to
 * "click_link4", from the intent and try them in order. Each link goes by type to an app launch, a
 * VIEW intent on a URL, or an explicit activity intent; the first one that starts ends the loop
 * with feedback. onClear clears the shown message and records it as ignored. Referrer strings from
 * the link are attached as intent extras or, for web and Play Store URLs, as query parameters.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.display.DisplayManager;

/**
 * A class to manage actions processing for user click
 *
 */

public class UserActionLauncher {
    private static final String TAG = "UserActionLauncher";

    /**
     * Uri.Builder keeps any existing query and appends the pair percent-encoded, so a value such
     * as "a=b" is sent as "a%3Db".
     */
    private static String appendReferrerQueryString(final String strUrl, final String key, final String value) {
        Uri url = Uri.parse(strUrl)
                .buildUpon()
                .appendQueryParameter(key, value)
                .build();
        return url.toString();
    }

    /**
     * An unknown link type returns false, which makes the callers try the next link.
     */
    private static boolean handleClickAction(final Context context, final String mid, final MarketingLink marketingLink) {

        if ("app".equals(marketingLink.getType())) {
            return launchApplication(context, mid, marketingLink);
        } else if ("url".equals(marketingLink.getType())) {
            return launchBrowserOrDeeplink(context, mid, marketingLink);
        } else if ("intent".equals(marketingLink.getType())) {
            return launchIntent(context, mid, marketingLink);
        }
        return false;
    }

    private static boolean isPlayStoreAppUri(final String url) {
        // Prefix checks are exact and case-sensitive, so other spellings of these schemes fall
        // through to the later branches.
        return url.startsWith("market://details?");
    }

    private static boolean isPlayStoreWebUrl(final String url) {
        return (url.startsWith("https://play.google.com/store/apps/details?")
                || url.startsWith("http://play.google.com/store/apps/details?"));
    }

    private static boolean isWebUrl(final String url) {
        return (url.startsWith("http://")
                || url.startsWith("https://"));
    }

    private static boolean launchApplication(final Context context, final String mid, final MarketingLink marketingLink) {
        if (TextUtils.isEmpty(marketingLink.getPackageName())) {
            SmpLog.w(TAG, mid, "fail to launch app. pkg null");
            return false;
        }

        // Returns null when the package is not installed or has no launchable activity, in which
        // case this link fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(marketingLink.getPackageName());
        if (intent == null) {
            SmpLog.w(TAG, mid, "fail to launch app : " + marketingLink.getPackageName());
            return false;
        }
        String referrer = marketingLink.getReferrerString(context, mid);
        if (!TextUtils.isEmpty(referrer)) {
            intent.putExtra("smpReferrer", referrer);
        }

        String appFilterReferrer = marketingLink.getReferrerAppfilterString(context);
        if (!TextUtils.isEmpty(appFilterReferrer)) {
            intent.putExtra("smpAppFilterReferrer", appFilterReferrer);
        }

        // NEW_TASK is needed because the context here may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SmpLog.w(TAG, mid, "fail to launch app : " + marketingLink.getPackageName() + ". " + e.toString());
            return false;
        }

        SmpLog.d(TAG, mid, "success to launch app : " + marketingLink.getPackageName());
        return true;
    }

    private static boolean launchBrowserOrDeeplink(final Context context, final String mid,
                                                   final MarketingLink marketingLink) {
        if (TextUtils.isEmpty(marketingLink.getUrl())) {
            SmpLog.w(TAG, mid, "fail to launch url. url null");
            return false;
        }

        // Referrers are applied before setData because setReferrerData may rewrite the link's URL,
        // and the rewritten URL is the one opened.
        String referrer = marketingLink.getReferrerString(context, mid);
        String appFilterReferrer = marketingLink.getReferrerAppfilterString(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(referrer)) {
            setReferrerData(marketingLink, intent, referrer, "smpReferrer");
        }
        if (!TextUtils.isEmpty(appFilterReferrer)) {
            setReferrerData(marketingLink, intent, appFilterReferrer, "smpAppFilterReferrer");
        }
        intent.setData(Uri.parse(marketingLink.getUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SmpLog.w(TAG, mid, "fail to launch browser:" + e.toString());
            return false;
        }

        SmpLog.d(TAG, mid, "success to launch browser : " + marketingLink.getUrl());
        return true;
    }

    private static boolean launchIntent(final Context context, final String mid, final MarketingLink marketingLink) {
        if (TextUtils.isEmpty(marketingLink.getPackageName())) {
            SmpLog.w(TAG, mid, "fail to launch intent. pkg null");
            return false;
        }

        Intent intent = new Intent();
        intent.setPackage(marketingLink.getPackageName());

        // Data implies ACTION_VIEW, but an explicit action from the link, set next, overrides it.
        if (!TextUtils.isEmpty(marketingLink.getData())) {
            intent.setData(Uri.parse(marketingLink.getData()));
            intent.setAction(Intent.ACTION_VIEW);
        }

        if (!TextUtils.isEmpty(marketingLink.getAction())) {
            intent.setAction(marketingLink.getAction());
        }

        // With a class name the intent is explicit to that component; without one only the package
        // restricts resolution.
        if (!TextUtils.isEmpty(marketingLink.getClassName())) {
            intent.setComponent(new ComponentName(marketingLink.getPackageName(), marketingLink.getClassName()));
        }

        if (marketingLink.getExtra() != null && !marketingLink.getExtra().isEmpty()) {
            intent.putExtras(marketingLink.getExtra());
        }
        String referrer = marketingLink.getReferrerString(context, mid);
        if (!TextUtils.isEmpty(referrer)) {
            intent.putExtra("smpReferrer", referrer);
        }
        String appFilterReferrer = marketingLink.getReferrerAppfilterString(context);
        if (!TextUtils.isEmpty(appFilterReferrer)) {
            intent.putExtra("smpAppFilterReferrer", appFilterReferrer);
        }

        try {
            // component type 1: activity
            if (marketingLink.getComponent() == 1) {
                // Any other component value returns false without starting anything, so the next
                // link is tried.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                SmpLog.w(TAG, mid, "fail to launch intent. invalid component");
                return false;
            }

        } catch (Exception e) {
            SmpLog.w(TAG, mid, "fail to launch intent. " + e.toString());
            return false;
        }

        SmpLog.d(TAG, mid, "success to launch intent");
        return true;
    }

    /**
     * Called when user dismiss the message on the UI, e.g Popup or Notification.
     *
     * @param context the context calling this method to retrieve context.
     * @param intent  the intent for Notification
     */
    public static void onClear(final Context context, final Intent intent) {
        // Without a mid nothing is cleared and no feedback is recorded.
        String mid = intent.getStringExtra("mid");
        if (TextUtils.isEmpty(mid)) {
            SmpLog.e(TAG, "fail to handle clear. mid null");
            return;
        }

        String smpType = intent.getStringExtra("marketingType");
        // The display is cleared only when a display manager exists for the type and a positive
        // display id was passed; the default of -1 skips clearing.
        int displayId = intent.getIntExtra("display_id", -1);
        SmpLog.i(TAG, mid, "onClear. type:" + smpType + ", displayId : " + displayId);

        DisplayManager manager = DisplayManager.getDisplayManager(smpType);
        if (manager != null && displayId > 0) {
            manager.clear(context, displayId);
        }
        // The message is marked gone and IGNORED is recorded even when no display was cleared.
        Marketing.setToGone(context, mid, false);
        FeedbackManager.addFeedback(context, mid, FeedbackEvent.IGNORED, null);
    }

    /**
     * Called when user touches the message on the UI, e.g Popup or Notification.
     *
     * @param context the context calling this method to retrieve context.
     * @param intent  the intent for Notification
     */
    public static void onClick(final Context context, final Intent intent) {
        String mid = intent.getStringExtra("mid");
        if (TextUtils.isEmpty(mid)) {
            SmpLog.e(TAG, "fail to handle click event. mid null");
            return;
        }

        // The message is marked gone before any link is tried, so it happens even if every link
        // fails.
        Marketing.setToGone(context, mid, true);

        // Links are tried in order until one starts; e.g. if link 0 is an app that isn't installed
        // and link 1 is a URL that opens, feedback is CLICKED with "url".
        for (int i = 0; i < 5; i++) {
            Bundle bundle = intent.getBundleExtra("click_link" + i);
            if (bundle == null) {
                break;
            }
            MarketingLink marketingLink = MarketingLink.parse(bundle);

            // An "ignore" link stops the loop and records IGNORED instead of a click.
            if ("ignore".equals(marketingLink.getType())) {
                FeedbackManager.addFeedback(context, mid, FeedbackEvent.IGNORED, null);
                return;
            }

            if (handleClickAction(context, mid, marketingLink)) {
                FeedbackManager.addFeedback(context, mid, FeedbackEvent.CLICKED, marketingLink.getType());
                return;
            }
        }
        // Reached when the links run out or none could be started.
        FeedbackManager.addFeedback(context, mid, FeedbackEvent.CLICKED, "fail_to_connect_target");
    }

    /**
     * Called when user touches the button on the UI, e.g Notification.
     *
     * @param context the context calling this method to retrieve context.
     * @param intent  the intent for Notification
     */
    public static void onClickNotificationButton(final Context context, final Intent intent) {
        // Unlike onClick, this does not mark the message gone, and the feedback event comes from
        // the intent rather than always being CLICKED.
        String mid = intent.getStringExtra("mid");
        if (TextUtils.isEmpty(mid)) {
            SmpLog.e(TAG, "fail to handle click event. mid null");
            return;
        }

        FeedbackEvent feedbackEvent =
                FeedbackEvent.fromInt(intent.getIntExtra("feedback_event", 0));

        for (int i = 0; i < 5; i++) {
            Bundle bundle = intent.getBundleExtra("click_link" + i);
            if (bundle == null) {
                break;
            }
            MarketingLink marketingLink = MarketingLink.parse(bundle);

            if ("ignore".equals(marketingLink.getType())) {
                FeedbackManager.addFeedback(context, mid, FeedbackEvent.IGNORED, null);
                return;
            }

            if (handleClickAction(context, mid, marketingLink)) {
                FeedbackManager.addFeedback(context, mid, feedbackEvent, marketingLink.getType());
                return;
            }
        }
        FeedbackManager.addFeedback(context, mid, feedbackEvent, "fail_to_connect_target");
    }

    private static void setReferrerData(final MarketingLink marketingLink, final Intent intent,
                                        final String referrer, final String referrerKey) {
        // The referrer is Base64-encoded with the URL-safe alphabet for the two URL branches,
        // while the extra branch passes it unencoded.
        String base64Referrer = Base64.encodeToString(referrer.getBytes(), Base64.URL_SAFE);
        // Play Store links carry it inside the 'referrer' parameter, other web links as their own parameter,
        // anything else gets the plain referrer as an intent extra.
        if (isPlayStoreAppUri(marketingLink.getUrl()) || isPlayStoreWebUrl(marketingLink.getUrl())) {
            // For Play Store links the pair "key=base64" becomes the value of the "referrer"
            // parameter, so its '=' is percent-encoded by the builder.
            String referrerQueryString = referrerKey + "=" + base64Referrer;
            String encodedUrl = appendReferrerQueryString(marketingLink.getUrl(), "referrer", referrerQueryString);
            // The link's URL is replaced, so when both referrers are present the second call
            // appends to the URL already rewritten by the first.
            marketingLink.setUrl(encodedUrl);
        } else if (isWebUrl(marketingLink.getUrl())) {
            String encodedUrl = appendReferrerQueryString(marketingLink.getUrl(), referrerKey, base64Referrer);
            marketingLink.setUrl(encodedUrl);
        } else {
            intent.putExtra(referrerKey, referrer);
        }
    }
}
