/*
 * Moves a web screen's events onto the main thread and turns each into one change on the owning
 * activity. Page events and request replies come in as messages; the activity's concrete type
 * decides which screen method is called. Messages 3, 7, 8 and 9 end the screen with a result,
 * messages 12 and 13 only fill the page cache, and the rest update what is shown.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;

import org.slf4j.helpers.CommonHelpers;

/**
 * The UI-thread handler of a web screen. Messages of its page (PaymentWebViewClient): 1 page
 * started and 2 finished (loading bar on and off), 3 SSL error (ends with error 0001), 7 the
 * gateway's success callback (result 1 with PG_COMPLETE = obj), 8 cancel (result 2), 9 failure
 * (result 3), 10 the pay page shown (the page view appears). Replies of its requests
 * (RequestRunnable, obj the body, arg1 the page version): 4 the screen's page, 12 the card
 * registration page fetched ahead by the card list, 13 the payment page fetched ahead by the guest
 * screen.
 */
public final class WebScreenHandler extends Handler {
    public final Activity activity;

    public WebScreenHandler(Activity activity) {
        // The main looper means every message is handled on the UI thread, even when it is sent
        // from a request's worker thread, so the view changes below are allowed.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        CommonHelpers.logInfo("[" + activity.getClass().getSimpleName() + "] handleMessage, what = " + msg.what);
        switch (msg.what) {
            case 1:
            case 2:
                // The two message ids share one path: what 1 gives loadingBar(true) and what 2
                // gives loadingBar(false).
                loadingBar(msg.what == 1);
                return;
            case 3:
                // The fixed error id "0001" is handed to sendErrorMessage, which ends the screen
                // with that error.
                BaseActivity.sendErrorMessage(activity, "0001", "SSL error");
                return;
            case 4:
                // Each of the four screens gets the body and page version with false as the third
                // argument; any other activity drops the reply.
                if (activity instanceof CreditCardRegisterActivity) {
                    ((CreditCardRegisterActivity) activity).onJspDownloaded(msg.obj, msg.arg1, false);
                } else if (activity instanceof CreditCardRetrieveActivity) {
                    ((CreditCardRetrieveActivity) activity).onJspDownloaded(msg.obj, msg.arg1, false);
                } else if (activity instanceof GuestCreditCardRegisterActivity) {
                    ((GuestCreditCardRegisterActivity) activity).downloadJSPComplete(msg.obj, msg.arg1, false);
                } else if (activity instanceof PaymentActivity) {
                    ((PaymentActivity) activity).onJspDownloaded(msg.obj, msg.arg1, false);
                }
                return;
            case 7:
                Intent complete = new Intent();
                // obj must be a String or null, because the cast fails on any other type; a null
                // obj stores a null PG_COMPLETE extra.
                complete.putExtra("PG_COMPLETE", (String) msg.obj);
                activity.setResult(1, complete);
                activity.finish();
                return;
            case 8:
                activity.setResult(2);
                activity.finish();
                return;
            case 9:
                activity.setResult(3);
                activity.finish();
                return;
            case 10:
                // The page view is shown only if the layout has R.id.webView; a layout without it
                // ignores the message.
                View page = activity.findViewById(R.id.webView);
                if (page != null) {
                    page.setVisibility(View.VISIBLE);
                }
                return;
            case 12:
                // An empty or null body caches nothing, so a failed prefetch leaves the cache as
                // it was. The cast below means message 12 may only be sent to the card list
                // screen.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    CreditCardRetrieveActivity retrieve = (CreditCardRetrieveActivity) activity;
                    JspCacheManager.getInstance().putCachedPage(retrieve.getCacheKey("RegisterCreditCard"), (String) msg.obj);
                }
                return;
            case 13:
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    GuestCreditCardRegisterActivity guest = (GuestCreditCardRegisterActivity) activity;
                    // Unlike case 12, the guest screen's cache write also takes the screen's app
                    // context, and its key comes from buildCacheKey.
                    JspCacheManager.getInstance().setCachedPage(guest.appContext, guest.buildCacheKey("GuestPayment"), (String) msg.obj);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The four known screens switch their own loading bar, with an empty message when it is turned
     * on.
     */
    private void loadingBar(boolean on) {
        if (activity instanceof CreditCardRegisterActivity) {
            if (on) {
                ((CreditCardRegisterActivity) activity).loadingBarOn("");
            } else {
                ((CreditCardRegisterActivity) activity).loadingBarOff();
            }
        } else if (activity instanceof CreditCardRetrieveActivity) {
            if (on) {
                ((CreditCardRetrieveActivity) activity).loadingBarOn("");
            } else {
                ((CreditCardRetrieveActivity) activity).loadingBarOff();
            }
        } else if (activity instanceof GuestCreditCardRegisterActivity) {
            if (on) {
                ((GuestCreditCardRegisterActivity) activity).loadingBarOn("");
            } else {
                ((GuestCreditCardRegisterActivity) activity).loadingBarOff();
            }
        } else if (activity instanceof PaymentActivity) {
            if (on) {
                ((PaymentActivity) activity).loadingBarOn("");
            } else {
                ((PaymentActivity) activity).loadingBarOff();
            }
        } else {
            // Any other activity toggles the layout's R.id.progressBar directly, and does nothing
            // if there is none.
            View bar = activity.findViewById(R.id.progressBar);
            if (bar != null) {
                bar.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        }
    }
}
