/*
 * Holds everything needed to show one popup marketing message: template type, body text, web URL,
 * two buttons with their link lists, visibility flags, alignment and colors, and the disturb flag.
 * PopupMarketingParser fills it through the setters, and getDisplayMeta flattens it into a Bundle
 * for display. Both filter stages inherited from Marketing also run a popup overlay and permission
 * check, and a failed check records a failure feedback. isSupportType also requires the template
 * type to be one that PopupConst accepts.
 */
package com.samsung.android.sdk.smp.marketing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;

/**
 * A class for holding marketing data for Popup display
 *
 */
class PopupMarketing extends Marketing {

    private static final String TAG = "PopupMarketing";
    /**
     * Template number, used 1-based: the parser indexes PopupConst.TXT_RES and IMG_RES with
     * templateType - 1. It is set from the style's "pop" value in parseUserData, and the text and
     * image parsing read it afterwards.
     */
    private int mTemplateType;
    private CharSequence mBodyText;
    private String mWebUrl;
    private String mButton1Text;
    private String mButton2Text;
    private String mMainImagePath;
    private ArrayList<MarketingLink> mButton1Links;
    private ArrayList<MarketingLink> mButton2Links;
    private boolean mIsBottomVisible;
    private boolean mIsCloseButtonVisible;
    private int mButtonAlign;
    /**
     * Colors are ARGB ints; when the style gives none, the parser's defaults apply, e.g.
     * 0xFFFAFAFA for the background.
     */
    private int mBackgroudColor;
    private int mBottomColor;
    private int mTextColor;
    private int mButtonTextColor;
    private int mLineColor;
    /**
     * True only when userdata "disturb" is 1 or the message is a test message; exported to the
     * display as "disturb".
     */
    private boolean mIsDisturbOn;

    protected PopupMarketing(String mid, String msgType, String marketingType, int displayId) {
        super(mid, msgType, marketingType, displayId);
    }

    @Override
    public boolean filterBeforeResourceDownload(Context context) {
        // The && short-circuits, so the overlay check, and its failure feedback, only happen when
        // the base filter has already passed.
        return super.filterBeforeResourceDownload(context)
                && isPopupOverlayAvailable(context);
    }

    @Override
    public boolean filterBeforeDisplay(Context context) {
        return super.filterBeforeDisplay(context)
                && isPopupOverlayAvailable(context);
    }

    @Override
    public Bundle getDisplayMeta() {
        // Extends the base class's display bundle, so keys set there are kept alongside the popup
        // keys.
        Bundle bundle = super.getDisplayMeta();

        bundle.putInt("template_type", getTemplateType());
        bundle.putBoolean("bottom_visible", isBottomVisible());
        bundle.putBoolean("close_visible", isCloseButtonVisible());
        bundle.putInt("btn_align", getButtonAlign());
        bundle.putInt("color_bg", getBackgroudColor());
        bundle.putInt("color_bottom", getBottomColor());
        bundle.putInt("color_btn_text", getButtonTextColor());
        bundle.putInt("color_body", getTextColor());
        bundle.putInt("color_line", getLineColor());
        bundle.putCharSequence("body_text", getBodyText());
        bundle.putString("web", getWebUrl());
        bundle.putString("btn1_text", getButton1Text());
        bundle.putString("btn2_text", getButton2Text());
        bundle.putString("img_main", getMainImagePath());

        // Gathers the non-empty link URIs of both buttons, button 1 first, for the "link_uris"
        // array.
        ArrayList<String> links = new ArrayList<>();
        if (getButton1Links() != null) {
            // At most five links per button are exported, under keys btn1_link0 to btn1_link4;
            // with 7 links, indexes 5 and 6 are dropped.
            for (int i = 0; i < 5 && i < getButton1Links().size(); i++) {
                MarketingLink marketingLink = getButton1Links().get(i);
                bundle.putBundle("btn1_link" + i, marketingLink.toBundle());

                String uri = marketingLink.getLinkUri();
                if (!TextUtils.isEmpty(uri)) {
                    links.add(uri);
                }
            }
        }
        if (getButton2Links() != null) {
            for (int i = 0; i < 5 && i < getButton2Links().size(); i++) {
                MarketingLink marketingLink = getButton2Links().get(i);
                bundle.putBundle("btn2_link" + i, marketingLink.toBundle());

                String uri = marketingLink.getLinkUri();
                if (!TextUtils.isEmpty(uri)) {
                    links.add(uri);
                }
            }
        }
        // "link_uris" is put only when at least one non-empty URI was found, so readers must
        // handle the key being absent.
        if (!links.isEmpty()) {
            String[] linkArr = links.toArray(new String[0]);
            bundle.putStringArray("link_uris", linkArr);
        }
        bundle.putBoolean("disturb", isDisturbOn());

        return bundle;
    }

    @Override
    public boolean isSupportType(Context context) {
        // Both the base support check and the popup template check must accept the message.
        return super.isSupportType(context) && MarketingConstants.PopupConst.isSupportType(mTemplateType);
    }

    /**
     * Below Android Q it always passes and records nothing. From Q on, a disallowed window overlay
     * fails. Otherwise the check passes on to the notification setting check only when the app
     * targets below P or holds FOREGROUND_SERVICE, and fails in any other case.
     */
    private boolean isPopupOverlayAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        } else if (!DeviceInfoUtil.isWindowOverlayOpAllowed(context)) {
            SmpLog.e(TAG, getMid(), "cannot show popup : disabled window overlay option");
        } else if (DeviceInfoUtil.getTargetSdkVersion(context) < Build.VERSION_CODES.P
                || PackageManager.PERMISSION_GRANTED
                == context.getPackageManager().checkPermission(Manifest.permission.FOREGROUND_SERVICE, context.getPackageName())) {
            // Returns directly, so a false from the notification setting check does not reach the
            // setToFail call below.
            return checkNotificationSettingOption(context, getChannelType());
        } else {
            SmpLog.e(TAG, getMid(), "cannot show popup : disabled fourground service");
        }

        // Reached only from the two logging branches; it marks the message failed with
        // DISABLE_POPUP_OPTION before rejecting it.
        setToFail(context, FeedbackEvent.DISABLE_POPUP_OPTION, null);
        return false;
    }

    protected int getBackgroudColor() {
        return mBackgroudColor;
    }

    protected CharSequence getBodyText() {
        return mBodyText;
    }

    protected int getBottomColor() {
        return mBottomColor;
    }

    /**
     * Returns the stored list itself, so changes made by callers affect this message.
     */
    protected ArrayList<MarketingLink> getButton1Links() {
        return mButton1Links;
    }

    protected String getButton1Text() {
        return mButton1Text;
    }

    protected ArrayList<MarketingLink> getButton2Links() {
        return mButton2Links;
    }

    protected String getButton2Text() {
        return mButton2Text;
    }

    protected int getButtonAlign() {
        return mButtonAlign;
    }

    protected int getButtonTextColor() {
        return mButtonTextColor;
    }

    protected int getLineColor() {
        return mLineColor;
    }

    protected String getMainImagePath() {
        return mMainImagePath;
    }

    protected int getTemplateType() {
        return mTemplateType;
    }

    protected int getTextColor() {
        return mTextColor;
    }

    protected String getWebUrl() {
        return mWebUrl;
    }

    protected boolean isBottomVisible() {
        return mIsBottomVisible;
    }

    protected boolean isCloseButtonVisible() {
        return mIsCloseButtonVisible;
    }

    protected boolean isDisturbOn() {
        return mIsDisturbOn;
    }

    protected void setBackgroudColor(final int backgroudColor) {
        mBackgroudColor = backgroudColor;
    }

    protected void setBodyText(final CharSequence bodyText) {
        mBodyText = bodyText;
    }

    protected void setBottomColor(final int bottomColor) {
        mBottomColor = bottomColor;
    }

    /**
     * May be null; getDisplayMeta then exports no button 1 links.
     */
    protected void setButton1Links(final ArrayList<MarketingLink> button1Links) {
        mButton1Links = button1Links;
    }

    protected void setButton1Text(final String button1Text) {
        mButton1Text = button1Text;
    }

    protected void setButton2Links(final ArrayList<MarketingLink> button2Links) {
        mButton2Links = button2Links;
    }

    protected void setButton2Text(final String button2Text) {
        mButton2Text = button2Text;
    }

    protected void setButtonAlign(final int buttonAlign) {
        mButtonAlign = buttonAlign;
    }

    protected void setButtonTextColor(final int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
    }

    protected void setIsBottomVisible(final boolean isBottomVisible) {
        mIsBottomVisible = isBottomVisible;
    }

    protected void setIsCloseButtonVisible(final boolean isCloseButtonVisible) {
        mIsCloseButtonVisible = isCloseButtonVisible;
    }

    protected void setIsDisturbOn(final boolean isDisturbOn) {
        mIsDisturbOn = isDisturbOn;
    }

    protected void setLineColor(final int lineColor) {
        mLineColor = lineColor;
    }

    protected void setMainImagePath(final String mainImagePath) {
        mMainImagePath = mainImagePath;
    }

    protected void setTemplateType(final int templateType) {
        mTemplateType = templateType;
    }

    protected void setTextColor(final int textColor) {
        mTextColor = textColor;
    }

    protected void setWebUrl(final String webUrl) {
        mWebUrl = webUrl;
    }
}
