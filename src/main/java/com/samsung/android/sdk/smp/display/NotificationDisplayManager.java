/*
 * Builds and posts marketing notifications from a data Bundle, and cancels them by display id.
 * display checks the display id, and getNotification checks the types, mid, ticker and click
 * links. buildNotificationWithBuilder then fills a Notification.Builder with a channel, small
 * icon, basic, big picture or big text style, group key and action buttons, plus custom
 * RemoteViews for banner or view-flipper formats. After the build, the click and delete
 * PendingIntents are attached. setNotificationConfigs applies auto-cancel, color and, when no
 * channel governs the notification, priority, vibration and sound from preferences, and the
 * NotificationManager then posts it under the display id. Checked failures are InternalException
 * subtypes that display maps to FeedbackEvent values, and the static flag mIsClickIntentLaunchable
 * carries the click intent's launchability from the build to the success report.
 */
package com.samsung.android.sdk.smp.display;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.samsung.android.sdk.smp.R;
import com.samsung.android.sdk.smp.SmpConfiguration;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.marketing.MarketingLinkProcessor;

import java.util.ArrayList;

public class NotificationDisplayManager extends DisplayManager {
    private static final String TAG = NotificationDisplayManager.class.getSimpleName();
    /**
     * Written by getClickPendingIntent on every build: forced true on the broadcast path, and
     * taken from ClickIntent.isLaunchable on the Android 12 activity path. display reads it right
     * after notify to choose the success hint. Being static, it is shared by every instance and
     * holds the value from the most recent build.
     */
    private static boolean mIsClickIntentLaunchable;

    /**
     * Steps run in a fixed order on one builder: icon, then the fType 1 basic text, then the eType
     * 2 or 4 style, then the group and buttons, and last the custom views. Pending intents are not
     * set here; getNotification assigns them onto the built Notification.
     */
    private Notification buildNotificationWithBuilder(Context context, int fType, int eType, int smallIconResId,
                                                      String smallIconPath, String ticker, Bundle data, int displayId)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.IllegalPushChannelException, InternalException.AppIconNotfoundException,
            InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException {
        Notification.Builder notificationBuilder = getNotificationBuilder(context, data);
        notificationBuilder.setOngoing(false)
                .setTicker(ticker);

        // Icon.createWithBitmap needs API 23, so the "small_icon" file only overrides the resource
        // id there. getNotification also leaves smallIconPath null below M, so older devices
        // always take the resource id branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(smallIconPath)) {
            Bitmap smallIconBitmap = DisplayManager.decodeFile(smallIconPath);
            Icon smallIcon = Icon.createWithBitmap(smallIconBitmap);
            notificationBuilder.setSmallIcon(smallIcon);
        } else {
            notificationBuilder.setSmallIcon(smallIconResId);
        }

        // format type 1: basic
        if (fType == 1) {
            setBasicBuilder(context, notificationBuilder, data);
        }

        // extend type 2: big picture, 4: big text
        switch (eType) {
            case 2:
                setBigPictureBuilder(context, notificationBuilder, data);
                break;
            case 4:
                setBigTextBuilder(context, notificationBuilder, data);
                break;
        }

        // Above KITKAT means API 20 or later, matching the TargetApi on getNotificationGroupKey;
        // an empty stored group leaves the notification ungrouped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String groupKey = getNotificationGroupKey(context);
            if (!TextUtils.isEmpty(groupKey)) {
                notificationBuilder.setGroup(groupKey);
            }
        }

        setNotificationButtonBuilder(notificationBuilder, data, displayId, context);

        // Either view is null when the type has no custom layout, and
        // getCustomContentViewNotification then leaves the standard template in place.
        RemoteViews contentView = getContentView(context, fType, data);
        RemoteViews bigContentView = getBigContentView(context, eType, data);

        return getCustomContentViewNotification(notificationBuilder, contentView, bigContentView);
    }

    /**
     * A BitmapDrawable hands back its own backing bitmap. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. Bitmap.createBitmap throws for a width or height of
     * zero or less, which some drawables report as -1; getApplicationIconWithBitmap turns that
     * into AppIconNotfoundException.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Any exception while looking up or converting the app's own icon, such as a name lookup
     * failure, is logged and rethrown as AppIconNotfoundException. display reports that as
     * CLIENT_INTERNAL_ERROR.
     */
    private static Bitmap getApplicationIconWithBitmap(Context context)
            throws InternalException.AppIconNotfoundException {
        try {
            PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            Drawable appIcon = info.loadIcon(packageManager);

            return drawableToBitmap(appIcon);
        } catch (Exception e) {
            SmpLog.e(TAG, e.toString());
            throw new InternalException.AppIconNotfoundException();
        }
    }

    /**
     * The contents type "type3" is rejected with NotSupportedTypeException. "type2" on KitKat or
     * later gets the tablet layout. Every other value, including null (equals is called on the
     * literal), gets the default layout.
     */
    private int getBannerOrFoldedViewFlipperLayoutId(Context context)
            throws InternalException.NotSupportedTypeException {
        int layoutId;
        String contentsType = DeviceInfoUtil.getContentsType(context);
        if ("type3".equals(contentsType)) {
            SmpLog.e(TAG, "fail to get banner or viewflipper layout id. invalid contents type : " + contentsType);
            throw new InternalException.NotSupportedTypeException();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && "type2".equals(contentsType)) {
            layoutId = R.layout.noti_banner_or_folded_viewflipper_for_tablet;
        } else {
            layoutId = R.layout.noti_banner_or_folded_viewflipper;
        }

        return layoutId;
    }

    private RemoteViews getBannerRemoteView(Context context, Bundle metaData)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.NotSupportedTypeException {
        // Only a missing key fails here; an empty path is passed on to decodeFile.
        String bannerPath = metaData.getString("banner");
        if (bannerPath == null) {
            SmpLog.e(TAG, "fail to make notification. banner path null");
            throw new InternalException.InvalidArgumentException();
        }

        Bitmap banner = DisplayManager.decodeFile(bannerPath);
        // The same layout serves as the banner and as each folded flipper page, so it is filled
        // through its banner_icon view in both cases.
        RemoteViews bannerRemoteView = new RemoteViews(context.getPackageName(), getBannerOrFoldedViewFlipperLayoutId(context));
        bannerRemoteView.setImageViewBitmap(R.id.banner_icon, banner);

        return bannerRemoteView;
    }

    /**
     * Only eType 5 produces an expanded view, a view flipper read from the "e_" keys; every other
     * value returns null.
     */
    private RemoteViews getBigContentView(Context context, int eType, Bundle metaData)
            throws InternalException.InvalidArgumentException, InternalException.ImageDecodingException,
            InternalException.NotSupportedTypeException {
        RemoteViews bigContentRemoteView;
        switch (eType) {
            // extend type 5: view flipper
            case 5:
                bigContentRemoteView = getViewFlipperRemoteView(context, metaData,
                        true);
                break;
            default:
                bigContentRemoteView = null;
        }

        return bigContentRemoteView;
    }

    /**
     * Both branches use displayId as the request code with FLAG_UPDATE_CURRENT, so reposting under
     * the same display id refreshes the extras of the earlier pending intent. The activity path
     * runs only when both the app's target SDK and the device are API 31 or later; otherwise a
     * broadcast built by DisplayManager.getClickIntent is used.
     */
    private PendingIntent getClickPendingIntent(Context context, String mid, int displayId,
                                                ArrayList<Bundle> linkList)
            throws InternalException.WrongMarketingDataException {
        PendingIntent resultPendingIntent;

        if (DeviceInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MarketingLinkProcessor.ClickIntent clickIntent = MarketingLinkProcessor.getClickIntent(context, mid, linkList, false);
            mIsClickIntentLaunchable = clickIntent.isLaunchable();
            // When the processor reports that a delete intent is needed, tapping the notification
            // fires the same broadcast as dismissing it, instead of opening an activity.
            if (clickIntent.needDeleteIntent()) {
                resultPendingIntent = getDeletePendingIntent(context, mid, displayId);
            } else {
                resultPendingIntent = PendingIntent.getActivity(context,
                        displayId,
                        clickIntent.getClickIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            Intent clickIntent = DisplayManager.getClickIntent(context, mid, linkList);
            mIsClickIntentLaunchable = true;
            resultPendingIntent = PendingIntent.getBroadcast(context,
                    displayId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return resultPendingIntent;
    }

    /**
     * fType 2 gives a banner image and fType 3 gives a folded flipper read from the "f_" keys.
     * Other types return null and keep the builder's standard collapsed view.
     */
    private RemoteViews getContentView(Context context, int fType, Bundle metaData)
            throws InternalException.InvalidArgumentException, InternalException.ImageDecodingException,
            InternalException.NotSupportedTypeException {
        RemoteViews contentRemoteView;
        // format type 2: banner, 3: view flipper
        switch (fType) {
            case 2:
                contentRemoteView = getBannerRemoteView(context, metaData);
                break;
            case 3:
                contentRemoteView = getViewFlipperRemoteView(context, metaData,
                        false);
                break;
            default:
                contentRemoteView = null;
        }

        return contentRemoteView;
    }

    /**
     * setCustomContentView and setCustomBigContentView exist only from API 24. Older versions
     * build first and assign the deprecated public fields instead, and null views are skipped in
     * both branches.
     */
    private Notification getCustomContentViewNotification(Notification.Builder notificationBuilder,
                                                          RemoteViews contentView, RemoteViews bigContentView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (contentView != null) {
                notificationBuilder.setCustomContentView(contentView);
            }
            if (bigContentView != null) {
                notificationBuilder.setCustomBigContentView(bigContentView);
            }

            return notificationBuilder.build();
        } else {
            Notification notification = notificationBuilder.build();
            if (contentView != null) {
                notification.contentView = contentView;
            }
            if (bigContentView != null) {
                notification.bigContentView = bigContentView;
            }

            return notification;
        }
    }

    /**
     * The dismiss broadcast reuses displayId as its request code, and the "1" argument is passed
     * to DisplayManager.getDeleteIntent as it stands.
     */
    private PendingIntent getDeletePendingIntent(Context context, String mid, int displayId) {
        Intent deleteIntent = DisplayManager.getDeleteIntent(context, mid, "1", displayId);
        return PendingIntent.getBroadcast(context, displayId,
                deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Unlike the folded layout, the expanded one has no tablet variant: "type3" is rejected and
     * every other contents type gets the same layout.
     */
    private int getExpandedViewFlipperLayoutId(Context context)
            throws InternalException.NotSupportedTypeException {
        int layoutId;
        String contentsType = DeviceInfoUtil.getContentsType(context);
        if ("type3".equals(contentsType)) {
            SmpLog.e(TAG, "fail to get expanded viewflipper layout id. invalid contents type : " + contentsType);
            throw new InternalException.NotSupportedTypeException();
        } else {
            layoutId = R.layout.expanded_viewflipper;
        }

        return layoutId;
    }

    private Notification getNotification(Context context, Bundle data, int displayId)
            throws InternalException.InvalidArgumentException, InternalException.ImageDecodingException,
            InternalException.IllegalPushChannelException, InternalException.AppIconNotfoundException,
            InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException {
        // Missing keys default to -1, and isSupportType decides whether the pair is accepted; a
        // rejected pair fails with InvalidArgumentException.
        int fType = data.getInt("f_type", -1);
        int eType = data.getInt("e_type", -1);
        if (!MarketingConstants.NotificationConst.isSupportType(context, fType, eType)) {
            SmpLog.e(TAG, "fail to get notification. not supported type");
            throw new InternalException.InvalidArgumentException();
        }

        String mid = data.getString("mid");
        String ticker = data.getString("ticker");
        // A positive configured small icon wins; otherwise the app's icon resource is used.
        int smallIconResId = SmpConfiguration.getNotifSmallIcon() > 0?
                SmpConfiguration.getNotifSmallIcon() : DisplayManager.getApplicationIcon(context);

        String smallIconPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            smallIconPath = data.getString("small_icon");
        }

        ArrayList<Bundle> linkList = DisplayManager.getLinkList(data, "click_link");

        // mid, ticker and at least one "click_link" entry are required. For example, a ticker of
        // "" throws InvalidArgumentException, which display reports through its generic catch as
        // CLIENT_INTERNAL_ERROR.
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ticker) || linkList.size() == 0) {
            SmpLog.e(TAG, "fail to get notification. invalid data");
            throw new InternalException.InvalidArgumentException();
        }

        Notification notification = buildNotificationWithBuilder(context, fType, eType, smallIconResId, smallIconPath,
                ticker, data, displayId);

        // Assigned after build, so these fields hold the final click and dismiss actions. Building
        // the click intent also refreshes mIsClickIntentLaunchable before display reads it.
        notification.contentIntent = getClickPendingIntent(context, mid, displayId, linkList);
        notification.deleteIntent = getDeletePendingIntent(context, mid, displayId);

        return notification;
    }

    /**
     * Before API 26 no channel is needed. From API 26 the channel id comes from "channel_type" (-1
     * when absent) through getNotificationChannelId. An IllegalPushChannelException from that call
     * reaches display as PUSH_CHANNEL_NOT_CREATED.
     */
    private Notification.Builder getNotificationBuilder(Context context, Bundle data)
            throws InternalException.IllegalPushChannelException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        } else {
            int channelType = data.getInt("channel_type", -1);
            String channelId = getNotificationChannelId(context, channelType);
            return new Notification.Builder(context, channelId);
        }
    }

    /**
     * Builds an explicit broadcast to SmpReceiver whose action and feedback event depend on the
     * button index: 0, 1 and 2 map to buttons 1, 2 and 3. Callers pass at most indices 0 to 2,
     * because getNotificationButtonList stops at three. Each link is copied under "click_link"
     * plus its index.
     */
    private Intent getNotificationButtonClickIntentUnderS(String mid, int buttonId, ArrayList<Bundle> linkList,
                                                          int displayId, Context context) {
        Intent notificationButtonClickIntent = new Intent(context, SmpReceiver.class);

        String action = null;
        FeedbackEvent feedbackEvent = FeedbackEvent.CLICKED;
        switch (buttonId) {
            case 0:
                action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_1_CLICK";
                feedbackEvent = FeedbackEvent.CLICKED_BUTTON_1;
                break;
            case 1:
                action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_2_CLICK";
                feedbackEvent = FeedbackEvent.CLICKED_BUTTON_2;
                break;
            case 2:
                action = "com.samsung.android.sdk.smp.MARKETING_BUTTON_3_CLICK";
                feedbackEvent = FeedbackEvent.CLICKED_BUTTON_3;
                break;
        }
        notificationButtonClickIntent.setAction(action);
        notificationButtonClickIntent.putExtra("mid", mid);
        notificationButtonClickIntent.putExtra("feedback_event",
                feedbackEvent.value());
        notificationButtonClickIntent.putExtra("displayid", displayId);

        for (int i = 0; i < linkList.size(); i++) {
            notificationButtonClickIntent.putExtra("click_link" + i,
                    linkList.get(i));
        }

        return notificationButtonClickIntent;
    }

    /**
     * Follows the same API 31 split as getClickPendingIntent but passes true to
     * MarketingLinkProcessor.getClickIntent, and it does not update mIsClickIntentLaunchable.
     * Buttons, the body click and the dismiss all share displayId as their request code.
     */
    private PendingIntent getNotificationButtonClickPendingIntent(String mid, int buttonId, ArrayList<Bundle> linkList,
                                                                  int displayId, Context context)
            throws InternalException.WrongMarketingDataException {
        PendingIntent notificationButtonClickPendingIntent;

        if (DeviceInfoUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MarketingLinkProcessor.ClickIntent clickIntent = MarketingLinkProcessor.getClickIntent(context, mid, linkList, true);
            if (clickIntent.needDeleteIntent()) {
                notificationButtonClickPendingIntent = getDeletePendingIntent(context, mid, displayId);
            } else {
                notificationButtonClickPendingIntent = PendingIntent.getActivity(context,
                        displayId,
                        clickIntent.getClickIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            notificationButtonClickPendingIntent = PendingIntent.getBroadcast(context,
                    displayId,
                    getNotificationButtonClickIntentUnderS(mid, buttonId, linkList, displayId, context),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return  notificationButtonClickPendingIntent;
    }

    /**
     * Collects up to five links from "click_link0" onward in the button bundle named buttonKey
     * plus buttonId, stopping at the first gap. For example, links 0, 1 and 3 yield a list of two.
     * The button bundle is dereferenced directly; setNotificationButtonBuilder only passes indices
     * of buttons it already found.
     */
    private static ArrayList<Bundle> getNotificationButtonLinkList(Bundle metaData, String buttonKey, int buttonId) {
        ArrayList<Bundle> linkList = new ArrayList<>();
        Bundle button = metaData.getBundle(buttonKey + buttonId);

        for (int i = 0; i < 5; i++) {
            Bundle link = button.getBundle("click_link" + i);
            if (link != null) {
                linkList.add(link);
            } else {
                break;
            }
        }

        return linkList;
    }

    /**
     * Reads "noti_button0" to "noti_button2" and stops at the first missing one. If only buttons 0
     * and 2 are present, just one button is returned.
     */
    private static ArrayList<Bundle> getNotificationButtonList(Bundle metaData, String buttonKey) {
        ArrayList<Bundle> buttonList = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            Bundle button = metaData.getBundle(buttonKey + i);
            if (button != null) {
                buttonList.add(button);
            } else {
                break;
            }
        }

        return buttonList;
    }

    private int getViewFlipperLayoutId(Context context, boolean expanded)
            throws InternalException.NotSupportedTypeException {
        int layoutId;
        // expanded selects the expanded page layout, and false selects the banner or folded
        // layout; both can throw NotSupportedTypeException for "type3".
        if (expanded) {
            layoutId = getExpandedViewFlipperLayoutId(context);
        } else {
            layoutId = getBannerOrFoldedViewFlipperLayoutId(context);
        }

        return layoutId;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private String getNotificationGroupKey(Context context) {
        return PrefManager.getInstance(context).getNotiGroup();
    }

    /**
     * One builder serves both flipper sizes: the folded one reads the "f_" keys and the expanded
     * one reads the "e_" keys. A null path list throws InvalidArgumentException. A missing or
     * non-positive period, or no decoded images, throws ImageDecodingException. Each decoded image
     * becomes its own child RemoteViews page inside the noti_viewflipper layout.
     */
    private RemoteViews getViewFlipperRemoteView(Context context, Bundle metaData, boolean expanded)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.NotSupportedTypeException {
        String flipPathKey = "f_flip_path";
        String flipPeriodKey = "f_flip_period";
        String flipAnimKey = "f_flip_anim";
        if (expanded) {
            flipPathKey = "e_flip_path";
            flipPeriodKey = "e_flip_period";
            flipAnimKey = "e_flip_anim";
        }

        ArrayList<String> flipPaths = metaData.getStringArrayList(flipPathKey);
        if (flipPaths == null) {
            SmpLog.e(TAG, "fail to make notification. flipper paths null");
            throw new InternalException.InvalidArgumentException();
        }

        ArrayList<Bitmap> images = DisplayManager.decodeFileList(flipPaths);
        // getInt returns 0 for a missing key, so an absent period fails the check below.
        // ViewFlipper.setFlipInterval takes milliseconds, so a value of 3000 flips every three
        // seconds.
        int flipPeriod = metaData.getInt(flipPeriodKey);
        if (flipPeriod <= 0 || images.size() <= 0) {
            SmpLog.e(TAG, "fail to make notification. invalid flipper period, images");
            throw new InternalException.ImageDecodingException();
        }

        int flipAnim = metaData.getInt(flipAnimKey, 0);
        // flipAnim chooses which flipper view in noti_viewflipper is shown and filled, and an
        // absent value of 0 gives the plain one.
        int viewFlipperRscId = getViewFlipperResId(flipAnim);

        RemoteViews viewFlipper = new RemoteViews(context.getPackageName(), R.layout.noti_viewflipper);
        viewFlipper.setViewVisibility(viewFlipperRscId, View.VISIBLE);
        viewFlipper.setInt(viewFlipperRscId, "setFlipInterval", flipPeriod);

        for (Bitmap image : images) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    getViewFlipperLayoutId(context, expanded));
            int iconId = R.id.banner_icon;

            if (expanded) {
                iconId = R.id.flipper_expanded_icon;
                // On API 17 and below, expanded pages are scaled to the screen's longer side
                // before being placed; folded pages keep their decoded size.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    image = resizeBitmapUpToScreenSize(context, image);
                }
            }

            remoteView.setImageViewBitmap(iconId, image);
            viewFlipper.addView(viewFlipperRscId, remoteView);
        }

        return viewFlipper;
    }

    /**
     * Values 1 to 3 pick an animated flipper, and any other value, including the default 0, falls
     * back to the plain viewflipper.
     */
    private int getViewFlipperResId(int flipAnim) {
        switch (flipAnim) {
            case 1:
                return R.id.viewflipper_anim1;
            case 2:
                return R.id.viewflipper_anim2;
            case 3:
                return R.id.viewflipper_anim3;
        }

        return R.id.viewflipper;
    }

    // scales the bitmap so its width matches the longer screen side, keeping the aspect ratio
    private Bitmap resizeBitmapUpToScreenSize(Context context, Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Taking the larger of width and height makes the result independent of the current
        // orientation.
        final int maxSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Multiplying before dividing keeps integer precision. For example, a 500x250 bitmap on a
        // 1080x1920 screen gives maxSize 1920 and newHeight 250*1920/500 = 960.
        final int newHeight = bitmap.getHeight() * maxSize / bitmap.getWidth();

        Bitmap newBitmap;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, maxSize, newHeight, true);
        } catch (Exception e) {
            // If scaling throws, the original bitmap is used unchanged rather than failing the
            // notification.
            newBitmap = bitmap;
        }

        return newBitmap;
    }

    /**
     * Title and text must be non-null, but empty strings pass. The large icon is resolved before
     * "noti_big_icon" is checked, so a decode failure or a missing app icon fails the build even
     * when the icon would not be shown. A missing flag reads as false, which leaves out the large
     * icon.
     */
    private void setBasicBuilder(Context context, Notification.Builder builder, Bundle data)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.AppIconNotfoundException {
        String title = data.getString("content_title");
        String summary = data.getString("content_text");
        if (title == null || summary == null) {
            SmpLog.e(TAG, "fail to build basic notification. invalid params");
            throw new InternalException.InvalidArgumentException();
        }

        Bitmap icon;
        String iconPath = data.getString("large_icon");
        if (!TextUtils.isEmpty(iconPath)) {
            icon = DisplayManager.decodeFile(iconPath);
        } else {
            icon = getApplicationIconWithBitmap(context);
        }

        boolean bigIcon = data.getBoolean("noti_big_icon");

        if (bigIcon) {
            builder.setContentTitle(title)
                    .setContentText(summary)
                    .setLargeIcon(icon);
        } else {
            builder.setContentTitle(title)
                    .setContentText(summary);
        }
    }

    /**
     * setBasicBuilder runs first, so its title and text checks and icon loading apply here too.
     * The expanded picture shows "content_text" as its summary line. When "sub_content_text" is
     * present, it replaces the collapsed content text, so the folded and expanded views can show
     * different text.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBigPictureBuilder(Context context, Notification.Builder builder, Bundle data)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.AppIconNotfoundException {
        setBasicBuilder(context, builder, data);

        String summary = data.getString("content_text");
        String bigPicturePath = data.getString("big_picture");
        if (summary == null || TextUtils.isEmpty(bigPicturePath)) {
            SmpLog.e(TAG, "fail to build bigpicture notification. invalid map");
            throw new InternalException.InvalidArgumentException();
        }

        Bitmap bigPicture = DisplayManager.decodeFile(bigPicturePath);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bigPicture = resizeBitmapUpToScreenSize(context, bigPicture);
        }

        builder.setStyle(new Notification.BigPictureStyle()
                .bigPicture(bigPicture).setSummaryText(summary));

        String subSummary = data.getString("sub_content_text");
        if (subSummary != null) {
            builder.setContentText(subSummary);
        }
    }

    /**
     * The same "content_text" becomes the expanded big text. A present "sub_content_text" then
     * replaces only the collapsed line, following the same pattern as the big picture style.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBigTextBuilder(Context context, Notification.Builder builder, Bundle data)
            throws InternalException.ImageDecodingException, InternalException.InvalidArgumentException,
            InternalException.AppIconNotfoundException {
        setBasicBuilder(context, builder, data);
        String bigText = data.getString("content_text");
        if (bigText == null) {
            SmpLog.e(TAG, "fail to build bigtext notification. invalid map");
            throw new InternalException.InvalidArgumentException();
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(bigText));

        String subText = data.getString("sub_content_text");
        if (subText != null) {
            builder.setContentText(subText);
        }
    }

    /**
     * The list index i is also the buttonId, so the first found button gets the BUTTON_1 action
     * and feedback. Three action APIs are used by version: from API 23, an Action.Builder with a
     * null Icon; on API 20 to 22, the int-icon Action.Builder; and on API 19 and below, the
     * deprecated addAction with icon 0. A missing "title" gives a null label.
     */
    private void setNotificationButtonBuilder(Notification.Builder builder, Bundle data, int displayId, Context context)
            throws InternalException.WrongMarketingDataException {
        String mid = data.getString("mid");
        ArrayList<Bundle> buttonList = getNotificationButtonList(data, "noti_button");

        for (int i = 0; i < buttonList.size(); i++) {
            String title = buttonList.get(i).getString("title");
            PendingIntent buttonClickPendingIntent =
                    getNotificationButtonClickPendingIntent(mid, i,
                            getNotificationButtonLinkList(data, "noti_button", i),
                            displayId, context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, title,
                        buttonClickPendingIntent);
                builder.addAction(actionBuilder.build());
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                builder.addAction(0, title, buttonClickPendingIntent);
            } else {
                Notification.Action.Builder action = new Notification.Action.Builder(0, title,
                        buttonClickPendingIntent);
                builder.addAction(action.build());
            }
        }
    }

    /**
     * Assigns when = 0 and replaces every flag with FLAG_AUTO_CANCEL, so the notification clears
     * when tapped. A stored color of 0 means none is set.
     */
    private void setNotificationConfigs(Context context, Notification notification) {
        notification.when = 0L;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int notiColor = PrefManager.getInstance(context).getNotiColor();
            if (notiColor != 0) {
                notification.color = notiColor;
            }
        }

        // From API 26 a notification with a channel takes its importance, sound and vibration from
        // the channel, so priority and the preference-based alerts are only applied without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                notification.getChannelId() != null) {
            return;
        }

        notification.priority = Notification.PRIORITY_MAX;

        if (context == null) {
            return;
        }

        PrefManager prefManager = PrefManager.getInstance(context);

        // With vibration enabled, no stored pattern means the system default; otherwise the stored
        // pattern is used.
        if (prefManager.getVibrateEnabled()) {
            long[] customVibrationPattern = prefManager.getVibratePattern();
            if (customVibrationPattern == null) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.vibrate = customVibrationPattern;
            }
        }

        // With sound enabled, an empty stored URI string means the default sound; otherwise the
        // parsed URI is used.
        if (prefManager.getSoundEnabled()) {
            String uriString = prefManager.getSoundUriString();
            if (TextUtils.isEmpty(uriString)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = Uri.parse(uriString);
            }
        }
    }

    /**
     * Only positive display ids are cancelled, although display accepts 0. The method returns true
     * once cancel is issued, whether or not such a notification was showing.
     */
    @Override
    public boolean clear(Context context, int displayId) {
        SmpLog.i(TAG, "clear notification in the noti bar. displayId : " + displayId);
        boolean result = false;

        if (context != null && displayId > 0) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(displayId);
                result = true;
            }
        }

        return result;
    }

    /**
     * resultHandler receives exactly one onFail for invalid input or a build failure. On success
     * it receives onSuccess, followed by a display broadcast. OutOfMemoryError is caught with
     * image decoding errors because large decoded bitmaps can exhaust memory.
     */
    @Override
    public void display(Context context, Bundle data, DisplayResultHandler resultHandler) {
        if (data == null) {
            SmpLog.e(TAG, "fail to display. data null");
            resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        } else {
            printBundle(data);
            int displayId = data.getInt("displayid", -1);
            if (displayId < 0) {
                SmpLog.e(TAG, "fail to display. invalid displayid");
                resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            } else {
                try {
                    Notification notification = getNotification(context, data, displayId);
                    setNotificationConfigs(context, notification);

                    NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(displayId, notification);

                    // The second argument is null when the click target was reported launchable;
                    // otherwise it is the hint string taken from the static flag set during this
                    // build.
                    resultHandler.onSuccess(context,
                            mIsClickIntentLaunchable ? null : "landing_page_may_not_launchable", true);

                    // Banner and flipper formats may have no "content_title", so the broadcast
                    // falls back to the ticker, which getNotification already required to be
                    // non-empty.
                    String title = data.getString("content_title");
                    if (TextUtils.isEmpty(title)) {
                        title = data.getString("ticker");
                    }
                    String contentText = data.getString("content_text", null);
                    String[] linkUris = data.getStringArray("link_uris");

                    BroadcastUtil.broadcastMarketingDisplay(context, "display",
                            "noti", resultHandler.getMid(),
                            resultHandler.isFirstDisplay(), title, contentText, linkUris);
                } catch (InternalException.IllegalPushChannelException e) {
                    resultHandler.onFail(context, FeedbackEvent.PUSH_CHANNEL_NOT_CREATED, null);
                } catch (InternalException.ImageDecodingException | OutOfMemoryError e) {
                    SmpLog.e(TAG, e.toString());
                    resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, "img_decode_fail");
                } catch (InternalException.AppIconNotfoundException e) {
                    resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, "app_icon_not_cound");
                } catch (InternalException.NotSupportedTypeException e) {
                    resultHandler.onFail(context, FeedbackEvent.UNSUPPORTED_TYPE, null);
                } catch (InternalException.WrongMarketingDataException e) {
                    resultHandler.onFail(context, FeedbackEvent.CONTENTS_FILE_ERROR, e.getMessage());
                } catch (Exception e) {
                    resultHandler.onFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
                }
            }
        }
    }
}
