/*
 * Holds the content of one notification-style marketing message and turns it into display
 * metadata. A parser fills the fields through the protected setters and put methods.
 * getDisplayMeta then copies them into a Bundle under fixed keys, adding flipper, click-link and
 * button entries only when they are present. The filter overrides narrow the base decisions with a
 * notification-setting check and a check for whether the notification is already showing.
 * clearDisplayedMarketing records clicked or no-reaction feedback, depending on whether the posted
 * notification is still visible, before running the base cleanup.
 */
package com.samsung.android.sdk.smp.marketing;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;
import java.util.Arrays;

class NotificationMarketing extends Marketing {
    private static final String TAG = NotificationManager.class.getSimpleName();
    /**
     * Folded and expanded layout types, 1-based: the parser uses each value minus one as a row
     * index into the resource tables, so type 1 selects row 0.
     */
    private int mFoldedType;
    private int mExpandedType;
    private boolean mIcon;
    private String mTicker;
    private String mContentTitle;
    private String mContentText;
    private String mSubContentText;
    private String mSmallIconPath;
    private String mLargeIconPath;
    private String mBigPicturePath;
    private String mBannerPicturePath;
    /**
     * Flipper image paths in frame order. The lists are final and only appended to, so they start
     * empty and getDisplayMeta leaves out the flipper keys while a list is empty.
     */
    private final ArrayList<String> mFoldedFlipperPaths = new ArrayList<>();
    private final ArrayList<String> mExpandedFlipperPaths = new ArrayList<>();
    /**
     * Flip period and animation are set only for the flipping layout types and otherwise stay 0.
     */
    private int mFoldedFlipPeriod;
    private int mExpandedFlipPeriod;
    private int mFoldedFlipAnim;
    private int mExpandedFlipAnim;
    /**
     * Stay null until a setter runs, which is why getDisplayMeta checks both lists for null before
     * reading them.
     */
    private ArrayList<MarketingLink> mMarketingLinks;
    private ArrayList<MarketingButton> mButtonLinks;

    protected NotificationMarketing(String mid, String msgType, String marketingType, int displayId) {
        super(mid, msgType, marketingType, displayId);
    }

    /**
     * Returns false below Android M. Because filterBeforeDisplay negates this value, older devices
     * are never held back by the visibility check.
     */
    protected boolean checkNotificationVisible(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return DeviceInfoUtil.isNotificationVisible(context, getDisplayId());
    }

    @Override
    public void clearDisplayedMarketing(Context context) {
        // If the database cannot be opened, the method returns without adding feedback and without
        // running the base clear.
        DBHandler handler = DBHandler.open(context);
        if (handler == null) {
            SmpLog.e(TAG, "fail to clear. db open fail");
            return;
        }
        // Only a message whose stored state is DISPLAYED produces feedback. In any other state,
        // control goes straight to the base clear.
        if (MarketingState.DISPLAYED.equals(handler.getMarketingState(getMid()))) {
            // The visibility-based outcome needs both the app's target SDK and the device to be
            // Android 12 (S) or later. Otherwise every displayed message is counted as
            // NONE_REACTION.
            if (DeviceInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean isVisibleToUser = checkNotificationVisible(context);
                boolean isMarketingLandingRedirected = handler.isMarketingLandingRedirected(getMid());
                SmpLog.i(TAG, getMid(), "clearDisplayedMarketing. visible to user:"
                        + isVisibleToUser + ", isRedirected:" + isMarketingLandingRedirected);
                // A notification that is gone and was not redirected to its landing page counts as
                // CLICKED. One that is gone after a redirect adds no feedback here, and one still
                // showing counts as NONE_REACTION.
                if (!isVisibleToUser) {
                    if (!handler.isMarketingLandingRedirected(getMid())) {
                        FeedbackManager.addFeedback(context,
                                getMid(), FeedbackEvent.CLICKED, null);
                    }
                } else {
                    FeedbackManager.addFeedback(context,
                            getMid(), FeedbackEvent.NONE_REACTION, null);
                }
            } else {
                SmpLog.i(TAG, getMid(), "clearDisplayedMarketing. generate none_reaction feedback");
                FeedbackManager.addFeedback(context,
                        getMid(), FeedbackEvent.NONE_REACTION, null);
            }
        }
        // The base clear runs whether or not feedback was added, and the handler is closed only
        // after it.
        super.clearDisplayedMarketing(context);
        handler.close();
    }

    @Override
    public boolean filterBeforeDisplay(Context context) {
        // Display proceeds only if all three conditions hold: the base filter passes, the
        // channel's notification setting passes, and no notification with this display id is
        // already showing. For example, a message whose notification is still posted returns
        // false.
        boolean shouldIgnore = super.filterBeforeDisplay(context);
        return shouldIgnore
                && checkNotificationSettingOption(context, getChannelType())
                && !checkNotificationVisible(context);
    }

    @Override
    public boolean filterBeforeGetMarketingStatus(Context context) {
        return super.filterBeforeGetMarketingStatus(context);
    }

    @Override
    public boolean filterBeforeResourceDownload(Context context) {
        // Resources are downloaded only when the base filter allows it and the channel's
        // notification setting check passes.
        boolean shouldDownload = super.filterBeforeResourceDownload(context);
        return shouldDownload && checkNotificationSettingOption(context, getChannelType());
    }

    protected String getBannerPicturePath() {
        return mBannerPicturePath;
    }

    protected String getBigPicturePath() {
        return mBigPicturePath;
    }

    protected String getContentText() {
        return mContentText;
    }

    protected String getContentTitle() {
        return mContentTitle;
    }

    @Override
    public Bundle getDisplayMeta() {
        Bundle bundle = super.getDisplayMeta();
        bundle.putString("ticker", getTicker());
        bundle.putInt("f_type", getFoldedType());
        bundle.putInt("e_type", getExpandedType());
        bundle.putString("content_title", getContentTitle());
        bundle.putString("content_text", getContentText());
        bundle.putString("sub_content_text", getSubContentText());
        bundle.putString("small_icon", getSmallIconPath());
        bundle.putString("large_icon", getLargeIconPath());
        bundle.putString("big_picture", getBigPicturePath());
        bundle.putString("banner", getBannerPicturePath());
        bundle.putBoolean("noti_big_icon", getIcon());

        // Each flipper group is written only when it has at least one path, and its period and
        // animation travel with it.
        if (!getFoldedFlipperPaths().isEmpty()) {
            bundle.putStringArrayList("f_flip_path", getFoldedFlipperPaths());
            bundle.putInt("f_flip_period", getFoldedFlipPeriod());
            bundle.putInt("f_flip_anim", getFoldedFlipAnim());
        }
        if (!getExpandedFlipperPaths().isEmpty()) {
            bundle.putStringArrayList("e_flip_path", getExpandedFlipperPaths());
            bundle.putInt("e_flip_period", getExpandedFlipPeriod());
            bundle.putInt("e_flip_anim", getExpandedFlipAnim());
        }

        // At most five click links are written, as click_link0 to click_link4, and any further
        // links are ignored. A link with an empty URI still gets its bundle but adds nothing to
        // link_uris. For example, seven links give five bundles.
        if (getMarketingLinks() != null) {
            int count = 5;
            ArrayList<String> links = new ArrayList<>();
            for (int index = 0; index < count && index < getMarketingLinks().size(); index++) {
                MarketingLink marketingLink = getMarketingLinks().get(index);
                bundle.putBundle("click_link" + index, marketingLink.toBundle());
                String landingUrl = marketingLink.getLinkUri();
                if (!TextUtils.isEmpty(landingUrl)) {
                    links.add(landingUrl);
                }
            }
            if (!links.isEmpty()) {
                bundle.putStringArray("link_uris", links.toArray(new String[0]));
            }
        }

        // At most three buttons are written, as noti_button0 to noti_button2. Every link of each
        // written button contributes its non-empty URI, with no per-button limit.
        if (getMarketingButton() != null) {
            int count = 3;
            ArrayList<String> links = new ArrayList<>();
            for (int index = 0; index < count && index < getMarketingButton().size(); index++) {
                MarketingButton marketingButton = getMarketingButton().get(index);
                bundle.putBundle("noti_button" + index, marketingButton.toBundle());
                for (int landingIndex = 0; landingIndex < marketingButton.getMarketingLinks().size(); landingIndex++) {
                    String landingUrl = marketingButton.getMarketingLinks().get(landingIndex).getLinkUri();
                    if (!TextUtils.isEmpty(landingUrl)) {
                        links.add(landingUrl);
                    }
                }
            }
            // Button URIs follow the click links' URIs in link_uris.
            if (!links.isEmpty()) {
                // The click-link URIs go in front of the button URIs. For example, click URIs [a,
                // b] and button URIs [c] give link_uris [a, b, c]. If no click link had a URI,
                // only the button URIs are stored.
                String[] linkUris = bundle.getStringArray("link_uris");
                if (linkUris != null) {
                    links.addAll(0, Arrays.asList(linkUris));
                }
                bundle.putStringArray("link_uris", links.toArray(new String[0]));
            }
        }
        return bundle;
    }

    protected int getExpandedFlipAnim() {
        return mExpandedFlipAnim;
    }

    protected int getExpandedFlipPeriod() {
        return mExpandedFlipPeriod;
    }

    /**
     * Returns the list field itself, so any change a caller makes is seen by this object and by
     * later getDisplayMeta calls.
     */
    protected ArrayList<String> getExpandedFlipperPaths() {
        return mExpandedFlipperPaths;
    }

    protected int getExpandedType() {
        return mExpandedType;
    }

    protected int getFoldedFlipAnim() {
        return mFoldedFlipAnim;
    }

    protected int getFoldedFlipPeriod() {
        return mFoldedFlipPeriod;
    }

    protected ArrayList<String> getFoldedFlipperPaths() {
        return mFoldedFlipperPaths;
    }

    protected int getFoldedType() {
        return mFoldedType;
    }

    protected boolean getIcon() {
        return mIcon;
    }

    protected String getLargeIconPath() {
        return mLargeIconPath;
    }

    protected ArrayList<MarketingButton> getMarketingButton() {
        return this.mButtonLinks;
    }

    protected ArrayList<MarketingLink> getMarketingLinks() {
        return mMarketingLinks;
    }

    protected String getSmallIconPath() {
        return mSmallIconPath;
    }

    protected String getSubContentText() {
        return mSubContentText;
    }

    protected String getTicker() {
        return mTicker;
    }

    @Override
    public boolean isSupportType(Context context) {
        // The base support check and NotificationConst's check of this folded and expanded type
        // pair must both pass.
        boolean isSupport = super.isSupportType(context);
        return isSupport && MarketingConstants.NotificationConst.isSupportType(
                context, mFoldedType, mExpandedType);
    }

    /**
     * Appends, so the order of calls sets the frame order of the expanded flipper.
     */
    protected void putExpandedFlipperPaths(String path) {
        mExpandedFlipperPaths.add(path);
    }

    protected void putFoldedFlipperPaths(String path) {
        mFoldedFlipperPaths.add(path);
    }

    protected void setBannerPicturePath(String bannerPicturePath) {
        this.mBannerPicturePath = bannerPicturePath;
    }

    protected void setBigPicturePath(String bigPicturePath) {
        this.mBigPicturePath = bigPicturePath;
    }

    protected void setContentText(String marketingContent) {
        this.mContentText = marketingContent;
    }

    protected void setContentTitle(String marketingTitle) {
        this.mContentTitle = marketingTitle;
    }

    protected void setExpandedFlipAnim(int expandedFlipAnim) {
        this.mExpandedFlipAnim = expandedFlipAnim;
    }

    protected void setExpandedFlipPeriod(int expandedFlipPeriod) {
        this.mExpandedFlipPeriod = expandedFlipPeriod;
    }

    protected void setExpandedType(int expandedType) {
        this.mExpandedType = expandedType;
    }

    protected void setFoldedFlipAnim(int foldedFlipAnim) {
        this.mFoldedFlipAnim = foldedFlipAnim;
    }

    protected void setFoldedFlipPeriod(int foldedFlipPeriod) {
        this.mFoldedFlipPeriod = foldedFlipPeriod;
    }

    protected void setFoldedType(int foldedType) {
        this.mFoldedType = foldedType;
    }

    protected void setIcon(boolean icon) {
        this.mIcon = icon;
    }

    protected void setLargeIconPath(String largeIconUrl) {
        this.mLargeIconPath = largeIconUrl;
    }

    protected void setMarketingButtons(ArrayList<MarketingButton> button) {
        this.mButtonLinks = button;
    }

    protected void setMarketingLinks(ArrayList<MarketingLink> marketingLinks) {
        this.mMarketingLinks = marketingLinks;
    }

    protected void setSmallIconPath(String smallIconUrl) {
        this.mSmallIconPath = smallIconUrl;
    }

    protected void setSubContentText(String subContentText) {
        this.mSubContentText = subContentText;
    }

    protected void setTicker(String tickerText) {
        this.mTicker = tickerText;
    }
}
