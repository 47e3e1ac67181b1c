/*
 * Handles an MDE payment push in two stages, chosen by the constructor used. Built with a
 * PushMessageVO, run() posts a notification and stores the message's ref id; tapping the
 * notification broadcasts MDE_START_UPDATE_CHECK. Built with an Intent (the MDE_GET_PAYMENTINFO
 * path), run() reads the stored ref id and the cached account info, then POSTs to the payment API
 * on a new thread. On result code "0000" it Base64-decodes the result message and opens
 * PaymentActivity with it. Failures open DialogActivity with the HTTP status or a fixed text.
 */
package com.sec.android.app.billing.unifiedpayment.push.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.DialogActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import com.sec.android.app.billing.unifiedpayment.push.receiver.BillingSmpEventReceiver;
import com.sec.android.app.billing.unifiedpayment.push.vo.PushMessageVO;
import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.util.BillingLogger;

import org.json.JSONObject;

public class PushMessageHandler implements Runnable {

    private Context mContext;
    private PushMessageVO messageVO;
    private Intent intent;

    /**
     * Static, so a store name set by makeNotification is seen by a later Intent-built handler,
     * which passes it to startSamsungBillingMDE. Until a notification sets it, and in each new
     * process, it holds its initial value.
     */
    public static String mStoreName = "Example Store";

    /**
     * The server's resultCode must equal this value for the payment data to be used; any other
     * code shows the error popup.
     */
    private final String SUCCESS_CODE = "0000";
    private final String RESULT_CODE = "resultCode";
    private final String RESULT_MESSAGE = "resultMessage";
    private final String RESULT_MESSAGE_DETAIL = "resultMessageDetail";

    public PushMessageHandler(Context context, PushMessageVO vo) {
        mContext = context;
        this.messageVO = vo;
    }

    public PushMessageHandler(Context context, Intent intent) {
        mContext = context;
        this.intent = intent;
    }

    /**
     * Needs the "ACCOUNT_INFO" JSON with user_id and access_token. Empty or unparsable JSON, or a
     * missing key, lands in the outer catch, which shows the popup with the text
     * "getMDEPaymentInfo".
     */
    private void getMDEPaymentInfo() {
        BillingLogger.e("[PushMessageHandler] getMDEPaymentInfo");

        try {
            String accountInfo = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "ACCOUNT_INFO");

            JSONObject json = new JSONObject(accountInfo);
            String userId = json.getString("user_id");
            String accessToken = json.getString("access_token");

            String refId = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REF_ID");
            BillingLogger.e("[PushMessageHandler] getMDEPaymentInfo refID : " + refId);

            // The path joins the server base with the ref id; for example, ref id "r1" gives
            // ".../up-api/payment/mde/r1/getPaymentData".
            Bundle bundle = new Bundle();
            bundle.putStringArray("headerType", new String[]{"Content-Type"});
            bundle.putStringArray("headerValue", new String[]{"application/json"});
            // The system property up.server.url, when set, names another payment API server (one on
            // this machine).
            bundle.putString("path", System.getProperty("up.server.url", "https://mop.service.example")
                    + String.format("/up-api/payment/mde/%1$s/getPaymentData", refId));

            // With no stored ref id, no request is sent and no popup appears.
            if (TextUtils.isEmpty(refId)) {
                BillingLogger.e("[PushMessageHandler] Ref id is empty");
                return;
            }

            // These arrays replace the header arrays set above; names and values pair by index, so
            // both arrays must keep the same length and order.
            bundle.putStringArray("headerType",
                    new String[]{"Content-Type", "Accept", "x-osp-appId", "x-osp-userId", "x-osp-authToken"});
            bundle.putStringArray("headerValue",
                    new String[]{"application/json", "application/json", "YOUR_APP_ID", userId, accessToken});

            // The POST body stored under "billingVoInfo" is an empty JSON object, "{}".
            JSONObject obj = new JSONObject();
            String billingInfo = obj.toString();
            bundle.putString("billingVoInfo", billingInfo);

            RequestRunnable httpRequestTask = new RequestRunnable("POST",
                    bundle, new IRunnableCallback() {
                @Override
                public void onResult(String result, int httpStatusCode) {
                    BillingLogger.e("[PushMessageHandler] Get PaymentInfo result : " + httpStatusCode);
                    BillingLogger.e("[PushMessageHandler] Get PaymentInfo result : " + result);

                    try {
                        // A null or non-JSON result, or a missing resultCode, throws into the
                        // catch below, which shows the popup with the HTTP status.
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.getString(RESULT_CODE);
                        if (TextUtils.equals(resultCode, SUCCESS_CODE)) {
                            BillingLogger.e("[PushMessageHandler] Get payment info success : " + resultCode);
                            BillingLogger.e("[PushMessageHandler] Get payment info success : " + json.getString(RESULT_MESSAGE));

                            // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the
                            // platform default charset.
                            byte[] decodedBytes = Base64.decode(json.getString(RESULT_MESSAGE), 0);
                            String billingMessage = new String(decodedBytes);
                            BillingLogger.e("[PushMessageHandler] Payment message info : " + billingMessage);

                            // An empty decoded message starts nothing and shows no error.
                            if (!TextUtils.isEmpty(billingMessage)) {
                                startSamsungBillingMDE(mContext, "PAYMENT", billingMessage, mStoreName);
                                BillingLogger.e("[PushMessageHandler] Payment detail info : " + json.getString(RESULT_MESSAGE_DETAIL));
                            }
                        } else {
                            // The popup text is the status as a string; for example, "200" when
                            // the server answered with a non-success code.
                            showErrorPopup("" + httpStatusCode);
                            BillingLogger.error("[PushMessageHandler] Get Payment info fail : " + resultCode);
                        }
                    } catch (Exception e) {
                        showErrorPopup("" + httpStatusCode);
                        BillingLogger.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

            new Thread(httpRequestTask).start();
        } catch (Exception e) {
            showErrorPopup("getMDEPaymentInfo");
            BillingLogger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requires messageVO. Its store name also overwrites the static mStoreName, which the payment
     * stage reads later.
     */
    private void makeNotification() {
        BillingLogger.e("[PushMessageHandler] makeNotification");

        // The resource is a format string; the store name and then "Samsung Pay" are passed to
        // String.format for its placeholders.
        String shortBody = mContext.getResources().getString(R.string.DREAM_PH_BODY_P1SS_REQUESTED_PAYMENT_WITH_P2SS);
        String storeName = mStoreName = messageVO.getStoreName();

        Intent billingIntent = new Intent(mContext, BillingSmpEventReceiver.class);
        billingIntent.setAction(BillingSmpEventReceiver.MDE_START_UPDATE_CHECK);
        // The PendingIntent names the receiver explicitly, so a tap reaches the update-check
        // branch of BillingSmpEventReceiver.
        PendingIntent billingIdentity = PendingIntent.getBroadcast(mContext, 0, billingIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel group and channel exist only from Android O on; every push uses the same
        // ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            BillingLogger.e("[PushMessageHandler] SET BILLING_NOTI_CH");

            String name = mContext.getString(R.string.mids_ph_body_samsung_billing_m_application_system_name);
            mNotificationManager.createNotificationChannelGroup(new NotificationChannelGroup("BILLING_NOTI_GR", name));
            NotificationChannel notificationChannel = new NotificationChannel("BILLING_NOTI_CH", name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setGroup("BILLING_NOTI_GR");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // payMethodSpecified() returns false, so this branch always builds the notification.
        if (!payMethodSpecified()) {
            String msg = String.format(shortBody, storeName, "Samsung Pay");

            NotificationCompat.Builder
                    notificationBuilder =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                            new NotificationCompat.Builder(mContext, "BILLING_NOTI_CH")
                                    .setChannelId("BILLING_NOTI_CH") :
                            new NotificationCompat.Builder(mContext);

            notificationBuilder.setContentTitle(mContext.getResources().getString(R.string.dream_spay_header_add_card))
                    .setSmallIcon(R.mipmap.icon_billing)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setVibrate(new long[0])
                    .setOnlyAlertOnce(true)
                    .setContentIntent(billingIdentity)
                    .setAutoCancel(true);
            // Priority is set on the builder only below Android O
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            notification = notificationBuilder.build();
        }

        // The ref id is stored before notify so that the later Intent-built handler can read
        // "MDE_PUSH_REF_ID".
        CommonHelpers.setStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REF_ID", messageVO.getRefID());

        // The id is fixed, so each new payment notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(3043, notification);
    }

    private boolean payMethodSpecified() {
        return false;
    }

    /**
     * Reached from getMDEPaymentInfo, where mContext is the application context, so
     * FLAG_ACTIVITY_NEW_TASK is needed; the text goes in the "Message" extra.
     */
    private void showErrorPopup(String msg) {

        BillingLogger.e("[BaseActivity] showAlertDialog, Message : " + msg);

        Intent intent = new Intent(mContext, DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Message", msg);
        mContext.startActivity(intent);
    }

    @Override
    public void run() {
        BillingLogger.e("[PushMessageHandler] run");
        // The VO is checked first. A VO leads to makeNotification, and otherwise a non-null intent
        // leads to getMDEPaymentInfo. The intent's contents are never read, only its presence.
        int type = 0;

        if (messageVO != null) {
            type = 1;
        } else if (intent != null) {
            type = 2;
        } else {
            BillingLogger.error("[PushMessageHandler] Message VO is null");
            return;
        }

        if (type == 1)
            makeNotification();
        else
            getMDEPaymentInfo();
    }

    /**
     * PAYMENT and CREDIT_CARD target named activities in the billing package, and
     * CREDIT_CARD_REGISTER becomes an implicit intent with a prefixed action. Any other action is
     * only logged, and the intent is then started without a component.
     */
    public void startSamsungBillingMDE(Context context, String action, String data, String storeName) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("NEW_SDK", true);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("BILLING_DATA", data);
        intent.putExtra("STORE_NAME", storeName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName MDEComponent = null;
        if ("PAYMENT".equals(action)) {
            MDEComponent = new ComponentName("com.sec.android.app.billing",
                    "com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity");
            intent.setAction(action);
            intent.setComponent(MDEComponent);
        } else if ("CREDIT_CARD".equals(action)) {
            MDEComponent = new ComponentName("com.sec.android.app.billing",
                    "com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity");
            intent.setAction(action);
            intent.setComponent(MDEComponent);
        } else if ("CREDIT_CARD_REGISTER".equals(action)) {
            // "CREDIT_CARD_REGISTER" becomes "com.sec.android.app.billing.CREDIT_CARD_REGISTER".
            // No component is set, so the system resolves which activity opens.
            intent.setAction("com.sec.android.app.billing." + action);
        } else {
            Log.e("UPHelper", "action is not supported");
        }

        context.startActivity(intent);
    }
}
