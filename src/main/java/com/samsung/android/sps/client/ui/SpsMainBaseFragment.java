/*
 * Drives a payment sheet screen for one card-on-file payment request taken from the host
 * activity's payment helper. When the view is created, the layout's views are looked up first.
 * prepareOnlinePay then copies the request's amount, merchant, card and billing data into them and
 * decides whether CVV re-entry is needed. After that, the card art, the optional bottom container
 * and a five-minute session timer are set up. If CVV is needed, a separate web view activity is
 * started, and its result either clears the requirement or ends the payment through doFail.
 * Failure paths, including timeout and an unexpected destroy, reject the request through the
 * shared payment helper and then drop it so it is not rejected again.
 */
package com.samsung.android.sps.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.cardMgr.SpsCardManager;
import com.samsung.android.sps.common.cardMgr.SpsServerCardInfo;
import com.samsung.android.sps.common.utils.SpsCommonUtils;
import com.samsung.android.sps.sdk.Address;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.payment.Item;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpsMainBaseFragment extends Fragment
{
    /**
     * Shown during payment work; doFail hides it on the UI thread.
     */
    public ProgressBar mPaymentProgressSpinner;
    protected FrameLayout mBottomContainer;

    protected int mCurrentCardid = 0;
    protected Drawable mHintDrawable = null;
    protected SpsBasePaymentActivity mActivity;
    protected View mView;
    private static final String TAG = "SpsMainBaseFragment";

    protected LinearLayout mMainLayout;
    protected RelativeLayout mMerchantNameLayout;
    protected RelativeLayout mAddCardTextLayout;

    protected Button mOnlinePayCancel;

    protected LinearLayout mNocardLayout;
    protected LinearLayout mPaymentFailedLayout;
    protected RelativeLayout mTotal;
    protected TextView mAmountValue;
    protected RelativeLayout mCardAreaLayout;
    protected LinearLayout mCardArea;
    protected RelativeLayout mBillingAddress_layout;
    protected TextView mBillingAddress_recipient;
    protected TextView mBillingAddress_desc;
    protected ImageView mCardImg;
    protected TextView mCardBrand;
    protected TextView mCardNumber;
    protected TextView mCompanyName;
    protected RelativeLayout mPayment_complete;
    protected ImageView mPaymentCompleteView;

    protected LinearLayout mOrder;
    protected TextView mOrder_Amount;
    protected TextView mOrder_Tax;
    protected TextView mOrder_Shipping;
    protected TextView mMerchantNameText;
    protected ImageView mMerchantNameImage;

    protected View mBottomDivider;

    /**
     * Obtained from the host activity in prepareOnlinePay and set to null right after the request
     * is rejected in doFail or onDestroy, so a null value means the request has already been
     * answered and later failures only log.
     */
    protected SpsPaymentHelper mPaymentHelper;

    protected SpsPaymentInfo mSpsPaymentInfo;

    private String mMerchantId;
    protected String mMerchantName;
    protected String mAmount;

    /**
     * Two-letter brand codes that getCardBrandName returns for the four mapped networks.
     */
    protected String mVisaBrandStr = "VI";
    protected String mMcBrandStr = "MC";
    protected String mAmexBrandStr = "AX";
    protected String mDsBrandStr = "DS";

    protected boolean mIsCofCard = true;

    protected SpsCardInfo mCard;
    protected String mTransactionId = "";
    protected String mTransactionServerNonce = "";
    protected String mCardRefId = "";

    protected List<Item> mSubItemsList;

    protected SpsCardManager mSpsCardManager;
    protected SpsServerCardInfo mServerCardInfo;

    /**
     * Only one timer is alive at a time: setSessionTimeOut cancels the previous one before
     * starting a new one, and onDestroy cancels it.
     */
    protected CountDownTimer mSessionTimeout;
    /**
     * Set only when the CVV activity returns RESULT_OK.
     */
    protected boolean mIsCVVCached = false;
    /**
     * Computed in prepareOnlinePay; while true the main layout stays hidden.
     */
    protected boolean mIsCVVRequired = false;

    /**
     * Request code that ties the CVV activity's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_SHOW_CVV_WEB_VIEW = 100;

    /**
     * Folder name passed to the card art loader in setDefaultCardArt.
     */
    private final String mCardArtFolder = "card_art_330x213/";

    public SpsMainBaseFragment()
    {
    }

    /**
     * Builds "address1, [address2, ]city, state zip[, country]", leaving out the bracketed parts
     * when empty; for example, with address2 empty and country "US" it gives "A1, C, S Z, US". A
     * null address gives an empty string, while a null address1, city, state or zip is appended by
     * StringBuilder as the text "null".
     */
    private String constructBillingAddressString(Address address)
    {
        if (address == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(address.getAddress1()).append(", ");
        String address2 = address.getAddress2();
        if (!TextUtils.isEmpty(address2)) {
            stringBuilder.append(address2).append(", ");
        }
        stringBuilder.append(address.getCity()).append(", ")
                .append(address.getState()).append(" ")
                .append(address.getZip());
        String country = address.getCountry();
        if (!TextUtils.isEmpty(country)) {
            stringBuilder.append(", ").append(country);
        }

        return stringBuilder.toString();
    }

    /**
     * Chooses the card image: the brand-specific art if the loader finds one, otherwise the
     * generic default_card drawable. Missing server card info also gives the generic drawable,
     * while an empty brand returns without touching the image, so the default set in onCreateView
     * stays.
     */
    private void setDefaultCardArt()
    {
        Log.d(TAG, "setDefaultCardArt()");

        // Load default card
        Drawable defaultCardDrawable = mActivity.getResources().getDrawable(R.drawable.default_card);
        if (mCardImg == null) {
            Log.e(TAG, "mCardImg view is null.");
            return;
        }

        if (mActivity == null) {
            Log.e(TAG, "mActivity is null.");
            mCardImg.setImageDrawable(defaultCardDrawable);
            return;
        }
        if (mServerCardInfo == null) {
            Log.e(TAG, "mServerCardInfo is null.");
            mCardImg.setImageDrawable(defaultCardDrawable);
            return;
        }

        String cardBrand = mServerCardInfo.getNetwork();
        Log.d(TAG, "Card brand = " + cardBrand);

        if (TextUtils.isEmpty(cardBrand)) {
            Log.e(TAG, "Card brand is null.");
            return;
        }

        // Default card art mapping based on card brand
        String defaultCardName = cardBrand.toUpperCase(Locale.ROOT);

        // Get default card drawable
        Drawable cardDefaultDrawable = SpsCommonUtils.loadSpsDefaultCardArt(
                mActivity, defaultCardName, mCardArtFolder);
        if (cardDefaultDrawable == null) {
            mCardImg.setImageDrawable(defaultCardDrawable);
        } else {
            Log.d(TAG, "setDefaultCardArt Success!");
            mCardImg.setImageDrawable(cardDefaultDrawable);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // On API 23 and later the framework's onAttach(Context) also calls this overload, so the
        // version check keeps onAttachedToContext from running twice; below 23 only this overload
        // exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v(TAG, "onAttach api below 23");
            onAttachedToContext(activity);
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Log.v(TAG, "onAttach api over 23");
        onAttachedToContext(context);
    }

    /**
     * The cast requires the host to be an SpsBasePaymentActivity, and any other host throws
     * ClassCastException here. Attachment must come before onCreateView, since mActivity is used
     * by almost every later step.
     */
    public void onAttachedToContext(Context context)
    {
        Log.v(TAG, "onAttachedToContext");
        mActivity = (SpsBasePaymentActivity)context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView ");
        // All views are looked up before prepareOnlinePay because it writes the merchant name,
        // billing address, card brand and last four digits straight into them.
        mView = inflater.inflate(R.layout.sps_payment_main, container, false);

        mOnlinePayCancel = (Button)mView.findViewById(R.id.onlinepay_main_cancel);

        mOnlinePayCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivity.onBackPressed();
            }
        });

        mMainLayout = (LinearLayout)mView.findViewById(R.id.online_pay_layout);
        mNocardLayout = (LinearLayout)mView.findViewById(R.id.online_pay_no_card_layout);
        mAddCardTextLayout = (RelativeLayout)mView.findViewById(R.id.online_payment_no_card_text_layout);
        mPaymentFailedLayout = (LinearLayout)mView.findViewById(R.id.online_payment_fail_layout);

        mBillingAddress_layout = (RelativeLayout)mView.findViewById(R.id.billing_area);
        mBillingAddress_recipient = (TextView)mView.findViewById(R.id.recipient);
        mBillingAddress_desc = (TextView)mView.findViewById(R.id.billing_desc);
        mCardAreaLayout = (RelativeLayout)mView.findViewById(R.id.card_area_layout);
        mCardArea = (LinearLayout)mView.findViewById(R.id.card_area);
        mCardImg = (ImageView)mView.findViewById(R.id.card_img);
        mCardBrand = (TextView)mView.findViewById(R.id.card_brand);
        mCardNumber = (TextView)mView.findViewById(R.id.card_number);
        mCompanyName = (TextView)mView.findViewById(R.id.card_issuer_name);

        // Sets the generic card image first so an image is shown even if setDefaultCardArt later
        // returns early.
        Drawable defaultCardDrawable = mActivity.getResources().getDrawable(R.drawable.default_card);
        mCardImg.setImageDrawable(defaultCardDrawable);

        mMerchantNameLayout = (RelativeLayout)mView.findViewById(R.id.merchant_name_layout);

        mTotal = (RelativeLayout)mView.findViewById(R.id.amount_total);
        mAmountValue = (TextView)mView.findViewById(R.id.amount_total_val);
        mMerchantNameText = (TextView)mView.findViewById(R.id.merchant_name);
        mMerchantNameImage = (ImageView)mView.findViewById(R.id.merchant_name_image_view);
        mBottomDivider = mView.findViewById(R.id.amount_total_bottom_divider);
        mPayment_complete = (RelativeLayout)mView.findViewById(R.id.online_payment_complete);
        mPaymentCompleteView = (ImageView)mView.findViewById(R.id.online_payment_complete_anim_view);

        mPaymentProgressSpinner = (ProgressBar)mView.findViewById(R.id.online_payment_progress);
        mPaymentCompleteView.setBackgroundResource(R.drawable.pay_online_paymt_success_anim);

        // A failed preparation goes through doFail(-108), which falls into its last branch (status
        // 2, extra reason -999), rejects the request and finishes the activity; returning null
        // leaves the fragment with no view.
        if (!prepareOnlinePay()) {
            Log.e(TAG, "Something wrong when preparing online pay!");
            doFail(-108);
            return null;
        }
        // Must run after prepareOnlinePay, which loads the server card info this reads.
        setDefaultCardArt();

        if (isAuthenticationBottomViewSupported()) {
            mBottomContainer = (FrameLayout)mView.findViewById(R.id.bottom_layout);
            setAuthenticationBottomViewContainer();
        }

        // The timer starts only after a successful preparation, so a failed one never has a
        // running timer.
        setSessionTimeOut();

        // The CVV activity is launched with a null status, and the main layout stays hidden until
        // its result comes back.
        if (mIsCVVRequired) {
            showCVVDialog(null);
            mMainLayout.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated ");
        // initlayout runs showMainLayout, which may reveal the main layout, so it runs after
        // onCreateView's CVV check has already hidden it when needed.
        initlayout();
    }

    /**
     * Returning true from onCheckIsTextEditor tells the input method framework this view accepts
     * text, so a soft keyboard can be shown for fields inside the loaded page.
     */
    protected static class CVVWebView extends WebView {
        public CVVWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }
    }

    /**
     * Default returns no card list, so callers get null.
     */
    protected ArrayList<SpsCardInfo> getCardList()
    {
        return null;
    }

    protected void launchRegActivity()
    {
    }

    protected void initlayout()
    {
        showMainLayout();
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume call super");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.v(TAG, "onPause()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the session timer so its onFinish cannot call doFail on a destroyed fragment.
        if (mSessionTimeout != null) {
            mSessionTimeout.cancel();
        }
        // A helper still present here means no doFail call answered the request, so it is rejected
        // with a status built from (2, -999, null) and then cleared.
        if (mPaymentHelper != null) {
            Log.d(TAG, "SPS<==> payment sheet exit unexpected!");
            SpsStatus status = SpsSDKManager.getSpsOperationManager().buildSpsStatus(
                    2, -999, null);
            mPaymentHelper.rejectPayment(status);
            mPaymentHelper = null;
        }
        if (mActivity != null) {
            Log.d(TAG, "onDestroy");
        }
    }

    /**
     * Called from onCreateView only when isAuthenticationBottomViewSupported returns true, after
     * mBottomContainer is looked up; the default does nothing.
     */
    protected void setAuthenticationBottomViewContainer()
    {
    }

    /**
     * Default false, so onCreateView skips the bottom container lookup.
     */
    protected boolean isAuthenticationBottomViewSupported()
    {
        return false;
    }

    @Override
    public void onDetach() {
        // Clears Fragment's private mChildFragmentManager field by reflection before the framework
        // detach; if the field is missing or not writable, the exception is only printed and
        // detach still proceeds.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Returns false when the request or its card is missing, and fields read before that point
     * keep their new values. Requires onAttach to have set mActivity, since the helper is fetched
     * from it when not already held.
     */
    protected boolean prepareOnlinePay()
    {
        if (mPaymentHelper == null) {
            mPaymentHelper = mActivity.getPaymentHelper();
        }
        mSpsPaymentInfo = mPaymentHelper.getPaymentRequest();
        if (mSpsPaymentInfo == null) {
            Log.e(TAG, "Invalid mSpsPaymentInfo detected!");
            return false;
        }

        mSpsCardManager = SpsCardManager.getInstance(mActivity);

        mAmount = mSpsPaymentInfo.getAmount();
        mTransactionId = mSpsPaymentInfo.getTransactionId();
        // The server nonce is looked up by transaction id, so it follows the id of the current
        // request.
        mTransactionServerNonce = mSpsCardManager.getTransactionServerNonce(mTransactionId);

        mMerchantId = mSpsPaymentInfo.getMerchantId();
        mMerchantName = mSpsPaymentInfo.getMerchantName();

        if (!TextUtils.isEmpty(mMerchantId)) {
            Log.d(TAG, "prepareOnlinePay: merchantId:" + mMerchantId);
        }
        if (!TextUtils.isEmpty(mMerchantName)) {
            Log.d(TAG, "prepareOnlinePay: merchantName:" + mMerchantName);
            mMerchantNameText.setText(mMerchantName);
        }

        mSubItemsList = mSpsPaymentInfo.getItemsList();
        if (mSubItemsList != null) {
            Log.v(TAG, "total sub items count: " + mSubItemsList.size());
        }

        mCard = mSpsPaymentInfo.getCardInfo();
        if (mCard == null) {
            Log.d(TAG, "prepareOnlinePay: Invalid payment card, preparation failed!");
            return false;
        }

        mCardRefId = mCard.getCardId();
        // May be null if the card manager has no record for this id; a null result makes
        // setDefaultCardArt use the generic image and keeps showMainLayout from revealing the main
        // layout.
        mServerCardInfo = SpsCardManager.getInstance(mActivity).getServerCardInfoById(mCardRefId);

        Log.v(TAG, "mTransactionId: " + mTransactionId);
        Log.v(TAG, "mTransactionServerNonce: " + mTransactionServerNonce);
        Log.v(TAG, "mCardRefId: " + mCardRefId);

        String billingAddrStr = constructBillingAddressString(mCard.getBillingAddr());
        mBillingAddress_desc.setText(billingAddrStr);
        mCardBrand.setText(mCard.getBrand().toString());
        mCardNumber.setText(mCard.getLast4());

        // Checking if CVV is needed
        if (mCard.isCvvRequired()
                || ((mServerCardInfo) != null && (mServerCardInfo.getState().equals(SpsServerCardInfo.CARD_STATE_NON_ENROLLED) || mServerCardInfo.getState().equals(SpsServerCardInfo.CARD_STATE_SUSPENDED)))) {
            mIsCVVRequired = true;
        } else {
            mIsCVVRequired = false;
        }
        Log.i(TAG, "COF flow, need CVV? " + mIsCVVRequired);
        return true;
    }

    protected void checkAndUpdate() {}

    protected void updateMerchantItemAndView()
    {
        Log.v(TAG, "updateMerchantItemAndView()");
        updateMerchantItem();
        showMerchantView();
    }

    /**
     * Reads the amount and currency from the request itself, not the cached mAmount, and formats
     * them with getPriceText.
     */
    protected void updateMerchantItem()
    {
        Log.v(TAG, "updateMerchantItem()");
        if (mAmountValue != null) {
            String priceText = getPriceText(mSpsPaymentInfo.getAmount(), mSpsPaymentInfo.getCurrency());
            mAmountValue.setText(priceText);
        }
    }

    protected void showMerchantView()
    {

    }

    protected void updateBottomView()
    {
        Log.v(TAG, "updateBottomView()");
    }

    /**
     * Finishes only when the activity is neither finishing nor destroyed, so a call after the
     * activity is already closing only logs a warning.
     */
    protected void finishOnlinePayActivity()
    {
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mActivity.finish();
        } else {
            Log.w(TAG, "SpsPayActivity has already been finished.");
        }
    }

    /**
     * True only when the fragment has a host and is added to it; handlePayFinish checks this
     * before finishing.
     */
    protected boolean isActivityAlive() {
        if (getActivity() == null) {
            Log.e(TAG, "Host activity is gone!");
            // The host activity is already gone
            return false;
        }

        if (!isAdded()) {
            Log.e(TAG, "Fragment is not added to its activity");
            return false;
        }

        return true;
    }

    /**
     * Both arguments must be non-null, since contains is called on the amount with the currency.
     * The amount is treated as minor units: "1999 USD" with currency "USD" is stripped to "1999",
     * divided by 100 to 19.99 and formatted in the device locale's currency format, for example
     * "$19.99" in a US locale. A non-numeric amount is returned stripped but unformatted, and the
     * final replace turns any remaining "USD " into "$".
     */
    protected String getPriceText(String amount, String currency)
    {
        String amountString = amount;

        if (amountString.contains(currency)) {
            amountString = amountString.replace(currency, "").trim();
        }

        try {
            BigDecimal bigDecimal = new BigDecimal(amountString.trim());

            bigDecimal.setScale(2);
            amountString = NumberFormat.getCurrencyInstance().format(bigDecimal.divide(new BigDecimal("100")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return amountString.replace("USD ", "$");
    }

    /**
     * Default accepts every card change.
     */
    protected boolean onCardChanged(int index)
    {
        return true;
    }

    /**
     * VISA, MASTERCARD, AMERICANEXPRESS and DISCOVER map to the codes in the brand fields; any
     * other brand, or null, yields null.
     */
    protected String getCardBrandName(SpaySdk.Brand brand)
    {
        Log.v(TAG, "getCardBrandName() : " + brand);
        if (brand == null) {
            Log.e(TAG, "Invalid card brand object!");
            return null;
        }

        String brandName = null;

        switch (brand) {
            case VISA:
                brandName = mVisaBrandStr;
                break;
            case MASTERCARD:
                brandName = mMcBrandStr;
                break;
            case AMERICANEXPRESS:
                brandName = mAmexBrandStr;
                break;
            case DISCOVER:
                brandName = mDsBrandStr;
                break;
            default:
                break;
        }

        return brandName;
    }

    protected void setSessionTimeOut()
    {
        if (mSessionTimeout != null) {
            mSessionTimeout.cancel();
        }

        // 5 * 60 * 1000 = 300000 ms, that is five minutes, with ticks every 1000 ms that do
        // nothing. When it runs out, it calls doFail(-101), which doFail maps to status 2 with
        // extra reason -203.
        mSessionTimeout = new CountDownTimer(5 * 60 * 1000, 1000)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                Log.d(TAG, "Session Timeout : Session closed ");
                doFail(-101);
                System.gc();
            }
        };
        mSessionTimeout.start();
    }

    /**
     * Default approval does nothing.
     */
    public void doApprove()
    {
    }

    /**
     * Maps the reason to a status: 0 gives status 0 and 1 gives status 1, both with extra reason
     * 0; -101 and -102 give status 2 with -203; -204 gives status 2 with -204; anything else, such
     * as -108, gives status 2 with -999. Only a call made while the helper is present rejects the
     * request and finishes the activity, and later calls just log.
     */
    public void doFail(final int reason)
    {
        Log.v(TAG, "doFail() : " + reason);

        if (mPaymentProgressSpinner != null) {
            // Posting through runOnUiThread lets doFail be called from any thread while the view
            // change still happens on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPaymentProgressSpinner.setVisibility(View.GONE);
                }
            });
        }

        SpsStatus status = new SpsStatus.Builder().build();

        if (reason == 0) {
            status.setStatus(0);
            status.setExtraReason(0);
        } else if (reason == 1) {
            status.setStatus(1);
            status.setExtraReason(0);
        } else if (reason == -101
                || reason == -102) {
            status.setStatus(2);
            status.setExtraReason(-203);
        } else if (reason == -204) {
            status.setStatus(2);
            status.setExtraReason(-204);
        } else {
            status.setStatus(2);
            status.setExtraReason(-999);
        }

        if (mPaymentHelper != null) {
            mPaymentHelper.rejectPayment(status);
            // Cleared right after rejecting so onDestroy and repeated doFail calls do not reject
            // the same request again.
            mPaymentHelper = null;
            finishOnlinePayActivity();

            // Analytics are posted only for non-zero statuses, carrying the original reason as
            // text alongside the mapped status and extra reason; nothing is posted when the client
            // request info is missing.
            if (status != null && status.getStatus() != 0) {
                ClientInfoRequest info = SpsSDKManager.getSpsOperationManager().getClientRequest();
                if (info != null) {
                    final String sdkVersion = info.getSdkVersion();
                    final String merchantName = info.getMerchantName();
                    SpsAnalyticsManager.postEvent(mActivity, SpsAnalyticEvent.Type.SPS_EVENT_PAYMENT_SHEET_STATUS, sdkVersion,
                        merchantName, status.getStatus(), status.getExtraReason(), Integer.toString(reason));
                }
            }
        } else {
            Log.e(TAG, "PaymentHelper is null!");
        }
    }

    /**
     * Unlike finishOnlinePayActivity, this checks that the fragment is still attached rather than
     * the activity's finishing state.
     */
    protected void handlePayFinish()
    {
        if (isActivityAlive()) {
            mActivity.finish();
        }
    }

    /**
     * The main layout is shown only when CVV is not needed and the server card is enrolled; in the
     * other not-needed cases its visibility is left unchanged.
     */
    protected void showMainLayout()
    {
        updateMerchantItemAndView();
        updateBottomView();

        if (mIsCVVRequired) {
            mMainLayout.setVisibility(View.GONE);
        } else {
            if (mServerCardInfo != null
                    && SpsServerCardInfo.CARD_STATE_ENROLLED.equals(mServerCardInfo.getState())) {
                mMainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any debug level other than "PRD" selects the staging page.
     */
    protected String getCVVUrl()
    {
        String cvvUrl = "";

        // Get webView url based on debug level
        if (SpsSDKManager.getSpsOperationManager().getDebugLevel().equals("PRD")) { // PRD
            Log.v(TAG, "using PRD URL");
            cvvUrl = "https://cdn-device.paysvc.example/spreedly/v1.1/card-recache/index.html";
        } else { // STG
            Log.v(TAG, "using STG URL");
            cvvUrl = "https://cdn-device.stg.paysvc.example/spreedly/v1.1/card-recache/index.html";
        }

        return cvvUrl;
    }

    /**
     * The status extra may be null, as when onCreateView launches this; the web view's answer
     * arrives in onActivityResult under REQUEST_CODE_SHOW_CVV_WEB_VIEW.
     */
    protected void showCVVDialog(SpsStatus status)
    {
        // Hide main Layout
        mMainLayout.setVisibility(View.GONE);

        Intent intent = new Intent(getContext(), SpsCvvWebViewActivity.class);
        intent.putExtra("BUNDLE_KEY_CARD_INFO", mServerCardInfo);
        intent.putExtra("BUNDLE_KEY_SPS_STATUS", status);
        intent.putExtra("BUNDLE_KEY_SPS_CVV_URL", getCVVUrl());
        startActivityForResult(intent, REQUEST_CODE_SHOW_CVV_WEB_VIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHOW_CVV_WEB_VIEW:
                // Success only clears the CVV requirement and marks it cached; it does not change
                // the main layout's visibility here.
                if (resultCode == Activity.RESULT_OK) {
                    mIsCVVRequired = false;
                    mIsCVVCached = true;
                } else {
                    // A cancel or error without data defaults to 1, which doFail maps to status 1
                    // with extra reason 0. An error code returned in the data goes through the
                    // same mapping, so -204 becomes status 2 with -204.
                    int errorCode = 1;
                    if (data != null) {
                        errorCode = data.getIntExtra("BUNDLE_KEY_ERROR_CODE",
                                1);
                    }
                    doFail(errorCode);
                }
                break;
            default:
                Log.d(TAG, "unknown request code");
                break;
        }
    }
}
