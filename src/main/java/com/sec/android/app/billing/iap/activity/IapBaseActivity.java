/*
 * Base activity for the in-app purchase screens: it sets up a transparent window with no title,
 * then calls the subclass's initContent. Its finishing methods build the result Bundle returned to
 * the caller. finishWithResult combines the session's package name, the transaction id and the
 * item id with a status code and error string from IapErrorUtils and the item as JSON, then sets
 * RESULT_OK or RESULT_CANCELED and finishes. clearInboxAndFinish first deletes the cached inbox
 * rows for the purchased item. showErrorDialog shows a titled error dialog whose listener gets the
 * error code. The result methods read app, which is assigned in onCreate.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;

import account.signin.DateFormatHolder;
import app.dialog2.BaseDialogFragment;
import zalvalia.payment.IapSession;
import app.iap.util.DeviceInfoCollector;
import app.iap.util.IapErrorUtils;
import app.iap.util.InboxCacheDbHelper;

public abstract class IapBaseActivity extends Activity {

    private static final String TAG = "d";

    /**
     * Assigned in onCreate before initContent runs; finishWithResult and clearInboxAndFinish read
     * the session and the database context from it.
     */
    public IAPApplication app = null;

    public final void failWithErrorCode(Context context, int errorCode, String functionCode, String errorMessage) {


        // With a message, the Bundle comes from createResultBundle and only code 1 maps to
        // RESULT_CANCELED. Without one, finishWithResult is used, which also cancels on code 9260.
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.i(TAG, "errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", api = " + functionCode);
            Intent intent = new Intent();

            Bundle result = IapErrorUtils.createResultBundle(context, errorCode, functionCode, errorMessage);
            intent.putExtras(result);
            setResult(errorCode == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
            finish();
        } else {
            finishWithResult(context, errorCode, null, functionCode);
        }


    }

    public void failWithErrorCode(int errorCode, String functionCode) {
        finishWithResult(IapBaseActivity.this, errorCode, null, functionCode);
    }

    public final void finishWithResult(Context context, int errorCode, PaymentItem objItem, String functionCode) {

        Log.i(TAG, "errorCode = " + errorCode + ", api = " + functionCode);
        Intent intent = new Intent();
        final String thirdparty = app.iapSession.packageName;
        final int transactionId = IapSession.getTransactionId();
        final String itemId = app.iapSession.itemId;
        final ComplexColor bundle = IapErrorUtils.buildResult(context, errorCode, functionCode, null);
        final Bundle result = new Bundle();
        // 파트너 사 명
        result.putString("THIRD_PARTY_NAME", thirdparty);
        // 결과 트랜잭션 Id
        result.putInt("TRANSACTION_ID", transactionId);
        // 아이템Id
        result.putString("ITEM_ID", itemId);
        // 스테이터스 코드
        result.putInt("STATUS_CODE", bundle.statusCode);
        // 에러 메세지
        result.putString("ERROR_STRING", (String) bundle.errorString);

        // RESULT_OBJECT is filled before the null check below, so a null item is also handed to
        // toJsonString.
        result.putString("RESULT_OBJECT", IapErrorUtils.toJsonString(objItem));

        if (objItem != null) {
            objItem.describe();
            IapErrorUtils.toJsonString(objItem);
        }
        intent.putExtras(result);
        // Only codes 1 and 9260 give RESULT_CANCELED; every other code, error codes included,
        // gives RESULT_OK with the status in STATUS_CODE. For example, errorCode 0 gives
        // RESULT_OK.
        boolean ok = errorCode != 1 && errorCode != 9260;
        setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        finish();
    }

    public final void clearInboxAndFinish(Context context, PaymentItem objItem) {

        boolean inboxFlag = false;

        final InboxCacheDbHelper inbox = new InboxCacheDbHelper(app);
        final String[] proj = { "*" };
        final String[] args = { inbox.packageName, inbox.hashedUserToken };

        // This first query only checks whether any inbox row exists for this package and hashed
        // user token, and try-with-resources closes the cursor.
        try (Cursor c = inbox.queryInbox(proj, inbox.whereClause, args, null)) {
            if (c != null && c.getCount() > 0) {
                inboxFlag = true;
            }
        }

        // objItem is dereferenced only when rows exist, so a null item reaches finishWithResult
        // only when the inbox is empty.
        if (inboxFlag) {
            final String selectedId = objItem.itemInfo.itemId;

            final String[] a = { inbox.packageName, inbox.hashedUserToken, selectedId };
            // The item id is the third bound argument, matching the appended itemId=? placeholder
            // by position.
            String w = inbox.whereClause + " AND itemId=?";

            try (Cursor c = inbox.queryInbox(proj, w, a, null)) {
                if (c != null) {
                    while (c.moveToNext()) {
                        // Each matching row is deleted by its _id, with one delete per row while
                        // the cursor is still open.
                        String _id = "_id=" + c.getInt(c.getColumnIndex("_id"));

                        SQLiteDatabase db = inbox.getWritableDatabase();
                        db.delete("Inbox", _id, null);
                    }
                }
            }
        }

        // Reports status 0 under function code 6051 whether or not any row was deleted.
        finishWithResult(context, 0, objItem, "6051");

    }

    public abstract void initContent();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // requestWindowFeature has to be called before content is set, which is why it runs ahead
        // of initContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Tablets get the dialog theme, so the screen shows as a floating window.
        if (true == DateFormatHolder.isTablet(this)) {
            Log.i(TAG, "tablet");
            setTheme(android.R.style.Theme_Dialog);
        }

        app = (IAPApplication) getApplicationContext();
        DeviceInfoCollector.collectDeviceInfo(this);
        // Subclasses build their UI here, after app is assigned and device info is collected, so
        // both are available to them.
        initContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void showErrorDialog(int errorCode, String errorMessage) {

        Log.i(TAG, "errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", functionCode = " + null);

        try {
            int title = R.string.dream_ph_pheader_couldnt_complete_purchase;
            // The title defaults to the generic could-not-complete-purchase header; codes 9320 to
            // 9323 each pick their own header, for example 9322 uses the already-registered one.
            switch (errorCode) {
                case 9321:
                    title = R.string.mids_sapps_header_invalid_code;
                    break;
                case 9322:
                    title = R.string.mids_sapps_header_already_registered;
                    break;
                case 9320:
                    title = R.string.mids_sapps_body_error;
                    break;
                case 9323:
                    title = R.string.mids_ph_header_not_available_in_this_country_abb;
                    break;
            }

            // For 9441, the given message is passed to buildResult and replaced by the errorString
            // it returns.
            if (errorCode == 9441) {
                ComplexColor bundle = IapErrorUtils.buildResult(this, errorCode,  null, errorMessage);
                errorMessage = (String) bundle.errorString;
            }

            // An empty or null message falls back to the default error string for the code.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = (String) IapErrorUtils.buildResult(this, errorCode,  null, null).errorString;
            }
            BaseDialogFragment dialog = BaseDialogFragment.create(this);
            if (dialog != null) {
                dialog.setOkText(getString(android.R.string.ok));
                dialog.setTitle(getString(title));
                dialog.setMessage(errorMessage);
                // The listener is built with the error code, so the dialog's button handling has
                // it.
                ComplexColor listener = new ComplexColor(this, errorCode);
                dialog.listener = listener;
                dialog.show(getFragmentManager(), "IAP_dialog");
            }
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
