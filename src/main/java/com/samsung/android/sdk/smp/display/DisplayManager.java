/*
 * Base for showing a marketing message. The factory picks a notification or popup subclass from
 * the market type string. Shared helpers resolve or create notification channels on Android O and
 * later, decode images from file URIs, and collect numbered link bundles. Others look up the app
 * icon and build the clear and click intents delivered to SmpReceiver.
 */
package com.samsung.android.sdk.smp.display;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.R;
import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;
import java.util.Set;

public abstract class DisplayManager {

    private static final String TAG = "DisplayManager";

    public abstract void display(Context context, Bundle data, DisplayResultHandler resultHandler);

    public abstract boolean clear(Context context, int displayId);

    @TargetApi(Build.VERSION_CODES.O)
    protected String getNotificationChannelId(Context context, int marketingType) throws InternalException.IllegalPushChannelException {
        String channelId;
        PrefManager prefManager = PrefManager.getInstance(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            SmpLog.e(TAG, "cannot show noti : notification manager null");
            throw new InternalException.IllegalPushChannelException();
        }

        channelId = prefManager.getNotiChannelId(marketingType);
        if (TextUtils.isEmpty(channelId)) {
            channelId = createDefaultNotificationChannelByType(context, marketingType);
        }


        if (notificationManager.getNotificationChannel(channelId) == null) {
            SmpLog.e(TAG, "cannot show noti : channel is not created");
            throw new InternalException.IllegalPushChannelException();
        }


        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel(Context context, int marketingType, String channelId, int resId, boolean isVibrate)
            throws InternalException.IllegalPushChannelException {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            SmpLog.e(TAG, "create default channel error. notification manager null");
            throw new InternalException.IllegalPushChannelException();
        }

        SmpLog.d(TAG, "create default channel - " + channelId);

        // High importance, with no sound and no lights; only vibration varies by type.
        NotificationChannel chan = new NotificationChannel(
                channelId,
                context.getResources().getString(resId),
                NotificationManager.IMPORTANCE_HIGH
        );
        chan.setSound(null, null);
        chan.enableVibration(isVibrate);
        chan.enableLights(false);

        notificationManager.createNotificationChannel(chan);

        // update pref
        PrefManager.getInstance(context).setNotiChannelId(marketingType, channelId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createDefaultNotificationChannelByType(Context context, int marketingType)
            throws InternalException.IllegalPushChannelException {
        String retId;

        // Type 1 gets a notice channel with vibration and type 2 a marketing channel without it.
        // Any other type shares the marketing channel, and the recursion with 2 ends because 2 is
        // handled directly.
        switch (marketingType) {
            case 1:
                String ntcId = "ppmt_notice_cid";
                createDefaultNotificationChannel(context, marketingType, ntcId, R.string.chan_ntc, true);
                retId = ntcId;
                break;
            case 2:
                String mktId = "ppmt_marketing_cid";
                createDefaultNotificationChannel(context, marketingType, mktId, R.string.chan_mkt, false);
                retId = mktId;
                break;
            default:
                // other types fall back to the marketing channel
                String msgId = PrefManager.getInstance(context).getNotiChannelId(2);
                if (TextUtils.isEmpty(msgId)) {
                    retId = createDefaultNotificationChannelByType(context, 2);
                } else {
                    retId = msgId;
                }
                break;
        }

        return retId;
    }

    /**
     * Returns null for any other market type, so callers must check for it.
     */
    public static DisplayManager getDisplayManager(String marketType) {
        if ("1".equals(marketType)) {
            return new NotificationDisplayManager();
        } else if ("2".equals(marketType)) {
            return new PopupDisplayManager();
        }

        return null;
    }

    public static Bitmap decodeFile(String link) throws InternalException.ImageDecodingException {
        if (link == null) {
            throw new InternalException.ImageDecodingException("empty image url");
        }
        Bitmap image = BitmapFactory.decodeFile(Uri.parse(link).getPath());
        if (image == null) {
            throw new InternalException.ImageDecodingException(link + " can't be decoded");
        }
        return image;
    }

    /**
     * The first undecodable link aborts the whole list; no partial result is returned.
     */
    protected static ArrayList<Bitmap> decodeFileList(ArrayList<String> links) throws InternalException.ImageDecodingException {
        ArrayList<Bitmap> images = new ArrayList<>();
        for (String link : links) {
            images.add(decodeFile(link));
        }
        return images;
    }

    public static ArrayList<Bundle> getLinkList(Bundle bundle, String keyFormat) {
        ArrayList<Bundle> links = new ArrayList<>();
        // Reads at most 5 bundles, keyFormat plus 0 to 4, and stops at the first gap; keys link0,
        // link1, link3 yield two items.
        for (int idx = 0; idx < 5; idx++) {
            String key = keyFormat + idx;
            Bundle item = bundle.getBundle(key);
            if (item == null) {
                break;
            }
            links.add(item);
        }
        return links;
    }

    /**
     * Any failure, including the negative-icon throw inside the try, is caught and logged, then
     * replaced by a fresh AppIconNotfoundException.
     */
    public static int getApplicationIcon(Context context) throws InternalException.AppIconNotfoundException {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            if (app.icon < 0) {
                throw new InternalException.AppIconNotfoundException();
            }
            return app.icon;
        } catch (Exception e) {
            SmpLog.e(TAG, e.toString());
        }
        throw new InternalException.AppIconNotfoundException();
    }

    protected void printBundle(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (String key : keys) {
                sb.append(key).append(":").append(bundle.get(key)).append(",");
            }
            sb.append("]");
            SmpLog.i(TAG, "data:" + sb.toString());
        }
    }

    /**
     * The clear action carries the message id, display id and marketing type so the receiver can
     * identify the dismissed message.
     */
    public static Intent getDeleteIntent(Context context, String mid, String marketingType, int displayId) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.MARKETING_CLEAR");
        intent.putExtra("mid", mid);
        intent.putExtra("display_id", displayId);
        intent.putExtra("marketingType", marketingType);

        return intent;
    }

    public static Intent getClickIntent(Context context, String mid, ArrayList<Bundle> deepLinks) {
        Intent intent = new Intent(context, SmpReceiver.class);
        intent.setAction("com.samsung.android.sdk.smp.MARKETING_CLICK");
        intent.putExtra("mid", mid);
        // Deep links are numbered click_link0, click_link1 and so on, the same
        // keyFormat-plus-index style that getLinkList reads.
        for (int idx = 0; idx < deepLinks.size(); idx++) {
            intent.putExtra("click_link" + idx, deepLinks.get(idx));
        }

        return intent;
    }
}
