/*
 * Turns a message's stored link bundles into the Intent to launch when the notification or one of
 * its buttons is clicked. getClickIntent parses the bundles into links in order and hands each to
 * a per-type builder ("app", "url", "intent"). The first builder that returns an intent decides
 * the result, while an "ignore" link reached first switches the result to a delete intent.
 * Builders set NEW_TASK and CLEAR_TOP, and for non-button clicks they add feedback extras taken
 * from preferences. A URL link may be swapped for a redirection URL carrying the web id, and that
 * choice is recorded in the database under the message id.
 */
package com.samsung.android.sdk.smp.marketing;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(31)
public class MarketingLinkProcessor {
    /**
     * Compared with the SDK version reported for the intent's target package: 3020199 or lower
     * sends the webid, 3020200 or higher sends the smpid.
     */
    private static final int MIN_SMP_SDK_VERSION_CLICK_EVENT_FOR_S = 3020200;
    private static final String TAG = "MarketingLinkProcessor";

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String PARAM_REDIRECT_WEB_ID = "webid";

    /**
     * Result of getClickIntent. When needDeleteIntent is true the intent is null, and isLaunchable
     * is false only for the fallback intent built without the launchability check.
     */
    public static class ClickIntent {
        private Intent mClickIntent;
        private boolean mIsLaunchable;
        private boolean mNeedDeleteIntent;

        public ClickIntent(Intent intent, boolean isLaunchable, boolean needDeleteIntent) {
            this.mClickIntent = intent;
            this.mIsLaunchable = isLaunchable;
            this.mNeedDeleteIntent = needDeleteIntent;
        }

        public Intent getClickIntent() {
            return this.mClickIntent;
        }

        public boolean isLaunchable() {
            return this.mIsLaunchable;
        }

        public boolean needDeleteIntent() {
            return this.mNeedDeleteIntent;
        }
    }

    /**
     * Bundles must not be null. An empty list leaves failLink null, so the fallback call returns
     * null and the method throws. Links are tried in order. For example, with [url whose custom
     * scheme nothing handles, installed app], the first fails the check and the app intent is
     * returned as launchable. An "ignore" link placed after a working link is never reached.
     */
    @TargetApi(31)
    public static ClickIntent getClickIntent(Context context, String mid, ArrayList<Bundle> bundles, boolean isButton) throws InternalException.WrongMarketingDataException {
        SmpLog.i(TAG, mid, "get click intent. isButton: " + isButton);
        MarketingLink failLink = null;
        Intent intent;
        Iterator it = bundles.iterator();
        while (it.hasNext()) {
            MarketingLink link = MarketingLink.parse((Bundle) it.next());
            if (needDeleteIntent(link.getType())) {
                SmpLog.i(TAG, mid, "click intent : switch to delete intent. link type:" + link.getType());
                return new ClickIntent(null, true, true);
            }
            intent = getClickIntentByLinkType(context, mid, link, true, isButton);
            if (intent != null) {
                return new ClickIntent(intent, true, false);
            }
            // Only the first failing link is kept, so the fallback retries that one and never any
            // later link.
            if (failLink == null) {
                failLink = link;
            }
        }
        // No link is launchable; fall back to the first one without the launchable check
        intent = getClickIntentByLinkType(context, mid, failLink, false, isButton);
        if (intent != null) {
            SmpLog.w(TAG, mid, "landing page may not be launchable");
            return new ClickIntent(intent, false, false);
        }
        SmpLog.e(TAG, mid, "fail to get click intent. nothing supported");
        throw new InternalException.WrongMarketingDataException("landing_page_error");
    }

    /**
     * checkLaunchable reaches only the "url" and "intent" builders. An "app" link depends on
     * getLaunchIntentForPackage, so it fails the same way in both passes.
     */
    private static Intent getClickIntentByLinkType(Context context, String mid, MarketingLink link, boolean checkLaunchable, boolean isButton) {
        if (link == null) {
            SmpLog.e(TAG, mid, "fail to get click intent. link is null");
            return null;
        } else if ("app".equals(link.getType())) {
            return getClickIntentForApp(context, mid, link, isButton);
        } else {
            if ("url".equals(link.getType())) {
                return getClickIntentForUrl(context, mid, link, checkLaunchable, isButton);
            }
            if ("intent".equals(link.getType())) {
                return getClickIntentForIntent(context, mid, link, checkLaunchable, isButton);
            }
            SmpLog.e(TAG, mid, "fail to get click intent. invalid type : " + link.getType());
            return null;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launch activity that can be
     * found, and that is treated as a failure.
     */
    private static Intent getClickIntentForApp(Context context, String mid, MarketingLink link, boolean isButton) {
        if (TextUtils.isEmpty(link.getPackageName())) {
            SmpLog.w(TAG, mid, "fail to get click intent(type:app). pkg null");
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(link.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            putSmpClickFeedbackPathToExtra(context, mid, intent, link.getType(), isButton);
            SmpLog.i(TAG, mid, "click intent : app");
            return intent;
        } else {
            SmpLog.w(TAG, mid, "fail to get click intent(type:app) : " + link.getPackageName());
            return null;
        }
    }

    private static Intent getClickIntentForIntent(Context context, String mid, MarketingLink link, boolean checkLaunchable, boolean isButton) {
        if (TextUtils.isEmpty(link.getPackageName())) {
            SmpLog.w(TAG, mid, "fail to launch intent(type:intent). pkg null");
            return null;
        } else if (link.getComponent() != 1) {
            SmpLog.w(TAG, mid, "fail to launch intent(type:intent). invalid component");
            return null;
        } else {
            Intent intent = new Intent();
            intent.setPackage(link.getPackageName());
            // VIEW is set here so that data alone gives a view intent, and the action check after
            // it can still replace VIEW with an explicit action; reversing the two steps would
            // make data always override the action.
            if (!TextUtils.isEmpty(link.getData())) {
                intent.setData(Uri.parse(link.getData()));
                intent.setAction("android.intent.action.VIEW");
            }
            if (!TextUtils.isEmpty(link.getAction())) {
                intent.setAction(link.getAction());
            }
            // A class name makes the intent explicit within the package; without one, any activity
            // of that package that matches the action and data may resolve it.
            if (!TextUtils.isEmpty(link.getClassName())) {
                intent.setComponent(new ComponentName(link.getPackageName(), link.getClassName()));
            }
            if (link.getExtra() != null && !link.getExtra().isEmpty()) {
                intent.putExtras(link.getExtra());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The check runs after extras and flags are set, so the intent being queried is the
            // one that will be launched. Feedback extras are added only once the check passes or
            // is skipped.
            if (checkLaunchable && !isIntentLaunchable(context, intent)) {
                SmpLog.w(TAG, mid, "fail to get click intent(type:intent). " + link.getPackageName() + " is not launchable");
                return null;
            } else {
                SmpLog.i(TAG, mid, "click intent : intent");
                putSmpClickFeedbackPathToExtra(context, mid, intent, link.getType(), isButton);
                return intent;
            }
        }
    }

    /**
     * Uri.parse does not validate, so a malformed URL still produces an intent here and fails only
     * at resolution or launch.
     */
    private static Intent getClickIntentForOriginalUrl(MarketingLink link) {
        Intent clickIntent = new Intent("android.intent.action.VIEW");
        clickIntent.setData(Uri.parse(link.getUrl()));
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return clickIntent;
    }

    /**
     * The caller passes true only for URLs that are not http(s), and only then must the original
     * URL resolve with BROWSABLE added before redirecting. The method needs a redirection URL and
     * a web id; without either it returns null and the caller keeps the original intent. The web
     * id is appended as a query parameter, so "/land?a=1" becomes "/land?a=1&webid=W". Building
     * the intent marks the message as redirected in the database, whether or not it is ever
     * launched; if the database cannot be opened, that step is skipped.
     */
    private static Intent getClickIntentForRedirectionUrl(Context context, String mid, MarketingLink link, boolean appLinkOrWebUrl) {
        if (TextUtils.isEmpty(link.getRedirectionUrl())) {
            return null;
        }
        String webId = PrefManager.getInstance(context).getWebId();
        if (TextUtils.isEmpty(webId)) {
            SmpLog.w(TAG, mid, "fail to get redirection intent. webid is null");
            return null;
        } else if (!appLinkOrWebUrl || isIntentLaunchableWithBrowsable(context, getClickIntentForOriginalUrl(link))) {
            Uri urlLink = Uri.parse(link.getRedirectionUrl()).buildUpon().appendQueryParameter(PARAM_REDIRECT_WEB_ID, webId).build();
            SmpLog.v(TAG, "redirection url : " + urlLink.toString());
            Intent clickIntent = new Intent("android.intent.action.VIEW");
            clickIntent.setData(urlLink);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler != null) {
                dbHandler.updateMarketingLandingRedirected(mid, Boolean.valueOf(true));
                dbHandler.close();
            }
            return clickIntent;
        } else {
            SmpLog.w(TAG, mid, "fail to get redirection intent. not launchable when adding browsable category");
            return null;
        }
    }

    private static Intent getClickIntentForUrl(Context context, String mid, MarketingLink link, boolean checkLaunchable, boolean isButton) {
        if (TextUtils.isEmpty(link.getUrl())) {
            SmpLog.w(TAG, mid, "fail to get click intent(type:url). url null");
            return null;
        }
        Intent originalIntent = getClickIntentForOriginalUrl(link);
        boolean isCustomDeeplink = !isAppLinkOrWebUrl(link.getUrl());
        if (isCustomDeeplink) {
            if (!checkLaunchable || isIntentLaunchable(context, originalIntent)) {
                putSmpClickFeedbackPathToExtra(context, mid, originalIntent, link.getType(), isButton);
            } else {
                SmpLog.w(TAG, mid, "fail to get click intent(type:url). " + link.getUrl() + " is not launchable");
                return null;
            }
        }
        Intent redirectIntent = getClickIntentForRedirectionUrl(context, mid, link, isCustomDeeplink);
        if (redirectIntent == null) {
            SmpLog.i(TAG, mid, "click intent : url (original)");
            return originalIntent;
        }
        SmpLog.i(TAG, mid, "click intent : url (redirect)");
        return redirectIntent;
    }

    private static boolean isAppLinkOrWebUrl(String url) {
        url = url.toLowerCase();
        if (url.startsWith(HTTP) || url.startsWith(HTTPS)) {
            return true;
        }
        return false;
    }

    /**
     * Queries with no match flags, so any matching activity counts as launchable.
     */
    private static boolean isIntentLaunchable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Adds the category to the given intent itself; the only caller passes a freshly built intent,
     * so the intent actually returned elsewhere is not changed.
     */
    private static boolean isIntentLaunchableWithBrowsable(Context context, Intent intent) {
        intent.addCategory("android.intent.category.BROWSABLE");
        return isIntentLaunchable(context, intent);
    }

    private static boolean needDeleteIntent(String type) {
        return "ignore".equals(type);
    }

    /**
     * Does nothing for button clicks. An empty aid, or an empty id of the kind chosen by SDK
     * version, makes the method return before any extra is added, so the intent goes out with no
     * feedback extras rather than a partial set. The path gets the segments "v3" and "feedback"
     * and then the aid and mid query parameters, followed by either webid or smpid.
     */
    private static void putSmpClickFeedbackPathToExtra(Context context, String mid, Intent intent, String linkType, boolean isButton) {
        if (isButton) {
            return;
        }
        PrefManager pref = PrefManager.getInstance(context);
        String aid = pref.getAID();
        if (TextUtils.isEmpty(aid)) {
            SmpLog.e(TAG, "fail to put click feedback path. aid is null");
            return;
        }
        String feedbackStr = "";
        Uri.Builder feedbackPathBuilder = Uri.parse(feedbackStr).buildUpon();
        feedbackPathBuilder.appendPath("v3");
        feedbackPathBuilder.appendPath("feedback");
        feedbackPathBuilder.appendQueryParameter("aid", aid);
        feedbackPathBuilder.appendQueryParameter("mid", mid);
        int sdkVer = DeviceInfoUtil.getSmpSdkVersionInt(context, intent.getPackage());
        SmpLog.i(TAG, "sdk version of " + intent.getPackage() + " : " + sdkVer);
        // Older SDKs on the target side identify the device by webid, newer ones by smpid
        if (sdkVer < MIN_SMP_SDK_VERSION_CLICK_EVENT_FOR_S) {
            feedbackStr = pref.getWebId();
            if (TextUtils.isEmpty(feedbackStr)) {
                SmpLog.e(TAG, "fail to put click feedback path. webid is null");
                return;
            }
            feedbackPathBuilder.appendQueryParameter("webid", feedbackStr);
        } else {
            feedbackStr = pref.getSmpID();
            if (TextUtils.isEmpty(feedbackStr)) {
                SmpLog.e(TAG, "fail to put click feedback path. smpid is null");
                return;
            }
            feedbackPathBuilder.appendQueryParameter("smpid", feedbackStr);
        }
        String feedbackPath = feedbackPathBuilder.toString();
        SmpLog.i(TAG, "put click feedback path extra : " + feedbackPath);
        // These four extras are written together only after every id was found, so a receiver sees
        // all of them or none.
        intent.putExtra("com.samsung.android.sdk.smp.EXTRA_FEEDBACK_PATH", feedbackPath);
        intent.putExtra("com.samsung.android.sdk.smp.EXTRA_SENDER_PACKAGE", context.getPackageName());
        intent.putExtra("com.samsung.android.sdk.smp.EXTRA_MID", mid);
        intent.putExtra("com.samsung.android.sdk.smp.LINK_TYPE", linkType);
    }
}
