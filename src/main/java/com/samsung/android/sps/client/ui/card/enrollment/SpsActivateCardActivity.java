/*
 * Collects cards that can be activated from up to three asynchronous sources (the browser, the SPS
 * server and, when the host package name contains "spay", the host's own inactive cards), drops
 * those already enrolled on the SPS server, and shows the rest in a RecyclerView. Each source's
 * callback sets its ready flag and calls prepareDataForRecyclerView, which does nothing until
 * every flag is set. If no card is left, it launches OCR and finishes. mStatus is the result sent
 * to the SDK callback from onDestroy; OCR results update it through either onActivityResult or the
 * local broadcast receiver. mIsWaitingResult gates both those updates and whether onDestroy
 * replies at all.
 */
package com.samsung.android.sps.client.ui.card.enrollment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.card.ccr.OCR;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.browser.SpsBrowserCardListItem;
import com.samsung.android.sps.common.browser.SpsBrowserProcessor;
import com.samsung.android.sps.common.cardMgr.SpsCardManager;
import com.samsung.android.sps.common.cardMgr.SpsGetCardListCallback;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.card.SpsCardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This SpsActiviateCardActivity will show cards with recycler view. Cards from three different source will all be shown here:
 * --server/internal/ browser
 * Cards that are already enrolled on the SPS server are left out of the list.
 *
 */
public class SpsActivateCardActivity extends Activity {

    /**
     * Request code for every OCR launch from this activity; onActivityResult reads status extras
     * only for this code.
     */
    public static final int REQUEST_CODE_ADD_NEW_CARD = 0;
    public static final String TAG = SpsActivateCardActivity.class.getSimpleName();

    /**
     * In a Samsung Pay host, onCreate casts the activity itself to this interface, so such a
     * subclass must implement it. Of its methods, only getInactiveCards is called in this class.
     */
    public interface SpsCardEnrollmentListener {

        /**
         * @param spsCardInfo: card that have to be activated.
         */
        void onActiveButtonClicked(SpsCardInfo spsCardInfo);

        void onInactiveCardItemClicked(SpsCardInfo spsCardInfo);

        /**
         * Loads the card art and hands it to the listener when it is ready.
         *
         * @param cardInfo          used to differentiate the call back.
         * @param spsCardArtListener
         */
        void loadInactiveCardArt(SpsCardInfo cardInfo, final SpsCardArtListener spsCardArtListener, final int targetViewWidth, final int targetViewHeight, final boolean isForCardManager);

        void getInactiveCards(Set<String> previousContentList, SpsGetCardListCallback spsGetCardListCallback);
    }

    protected ProgressBar mProgressBar;
    protected TextView mPromptTextView;
    protected RecyclerView mRecyclerView;
    protected RelativeLayout mAddCardButton;
    protected SpsCardListAdapter mCardListAdapter;
    protected LinearLayout mCardListLayout;
    /**
     * Candidate list rebuilt from scratch on each full pass of prepareDataForRecyclerView and
     * handed to the adapter; cleared in onStop once the activity is finishing.
     */
    protected List<SpsCardInfo> mCardList;
    /**
     * The host's local cards already in SpsCardInfo form; merged into mCardList only for Samsung
     * Pay hosts and only when it holds entries.
     */
    protected List<SpsCardInfo> mConvertedLocalCardList;
    /**
     * Created and registered on the first add-card click only; unregistered and cleared in
     * onDestroy.
     */
    private AddCardBroadcastReceiver mAddCardReceiver;
    protected boolean mIsSamsungPayApp = false;
    /**
     * One ready flag per source; prepareDataForRecyclerView proceeds only when all three are true.
     */
    protected boolean mIsSpsServerCardReady = false;
    protected boolean mIsBrowserCardReady = false;
    protected boolean mIsLocalCardReady = false;

    public SpsCardEnrollmentListener mListener;
    public String mSpsSdkVersion = "";
    public String mMerchantName = "";

    /**
     * When true, child results and broadcasts may change mStatus, and onDestroy sends mStatus to
     * the SDK. It is set on back/up navigation and on the add-card click, and cleared when the
     * empty list hands control to OCR.
     */
    public boolean mIsWaitingResult = false;

    /**
     * This is the final result for this activity. If something bad happened in a child activity, the status is changed to the reported one,
     * and this status is replied to the SDK when the activity finishes.
     */
    private SpsStatus mStatus = new SpsStatus.Builder()
            .setStatsFlag(1)
            .setExtraReason(0)
            .build();

    /**
     * Builds one JSON object per card (brand, last four, source, id) and posts them as a single
     * analytics event. A JSONException on any card drops the whole event, not just that card.
     */
    private void postCardListEvent(List<SpsCardInfo> cardList) {
        if (cardList != null) {
            JSONArray array = new JSONArray();
            for (SpsCardInfo spsCardInfo : cardList) {
                JSONObject object = new JSONObject();
                try {
                    object.put(SpsAnalyticEvent.Field.SPS_CARD_BRAND.toString(), spsCardInfo.getBrand().toString());
                    object.put(SpsAnalyticEvent.Field.SPS_CARD_LAST4.toString(), spsCardInfo.getLast4());
                    // Source codes 1 to 3 map to the Samsung Pay, server and billing labels and
                    // keep the card id; code 4 maps to the browser label with an empty id. Any
                    // other code leaves both fields as empty strings.
                    String srcString = "", cardID = "";
                    switch (spsCardInfo.getCardSrc()) {
                        case 1:
                            srcString = SpsAnalyticEvent.Data.CARD_SOURCE_SPAY.getString();
                            cardID = spsCardInfo.getCardId();
                            break;
                        case 2:
                            srcString = SpsAnalyticEvent.Data.CARD_SOURCE_SERVER.getString();
                            cardID = spsCardInfo.getCardId();
                            break;
                        case 3:
                            srcString = SpsAnalyticEvent.Data.CARD_SOURCE_BILLING.getString();
                            cardID = spsCardInfo.getCardId();
                            break;
                        case 4:
                            srcString = SpsAnalyticEvent.Data.CARD_SOURCE_SBROWSER.getString();
                            // Browser cards carry a timestamp as their id (see
                            // prepareDataForRecyclerView), so no id is reported for them.
                            break;
                    }
                    object.put(SpsAnalyticEvent.Field.SPS_CARD_SOURCE.toString(), srcString);
                    object.put(SpsAnalyticEvent.Field.SPS_CARD_ID.toString(), cardID);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            SpsAnalyticsManager.postEvent(this, SpsAnalyticEvent.Type.SPS_EVENT_SHOW_CANDIDATE_CARD_LIST,
                    mSpsSdkVersion, mMerchantName, array.toString());
        } else {
            Log.e(TAG, "Card list is null.");
        }
    }

    /**
     * Replies the current mStatus to the SDK when this activity is finished while waiting for a result.
     */
    private void replyToSdk() {
        Log.d(TAG, "Inside replyToSdk()");
        // Not waiting means another screen took over, as in the empty-list path that launches OCR,
        // so nothing is sent.
        if (!mIsWaitingResult) {
            Log.i(TAG, "Activity is going to finish. Ignore...");
        } else {
            // Without an operation manager or a callback, nothing is sent and the card helper is
            // not released.
            if (SpsSDKManager.getSpsOperationManager() == null) {
                Log.e(TAG, "Operation manager is null.");
                return;
            }

            ClientInfoRequest clientRequest = SpsSDKManager.getSpsOperationManager().getClientRequest();
            ISpsCallback spsSdkCallback = SpsSDKManager.getSpsOperationManager().getCallback();
            if (spsSdkCallback == null) {
                Log.d(TAG, "replyToSDK: SPS==> callback not found!");
                return;
            }

            Bundle bundle = new Bundle();
            // Sets the class loader used when the bundle's parcelable is read back as an
            // SpsStatus.
            bundle.setClassLoader(SpsStatus.class.getClassLoader());
            bundle.putParcelable("spsstatus", mStatus);

            try {
                // The status travels under the key "spsstatus", the same key the OCR results use
                // for the status code.
                spsSdkCallback.onComplete(clientRequest, 5, bundle);
                Log.d(TAG, "Status = " + mStatus.getStatus() + " , reason = " + mStatus.getExtraReason());
                // The card helper is released only after the callback succeeds; a RemoteException
                // skips the release.
                SpsSDKManager.getInstance(SpsActivateCardActivity.this).getCardHelper().release();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the add card result status. When mIsWaitingResult is false, broadcasts are ignored.
     */
    public class AddCardBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast received.");
            if (intent == null) {
                Log.e(TAG, "intent is null.");
                return;
            }

            // A broadcast can still arrive after finish() has been called, for example after an
            // earlier failure status has already closed the activity.
            if (isFinishing() || isDestroyed()) {
                Log.i(TAG, "Activity is not alive any more. Ignore ...");
                return;
            }

            if (mIsWaitingResult) {
                Bundle bundle = intent.getExtras();
                // Both keys must be present; a broadcast carrying only one of them leaves mStatus
                // unchanged.
                if (bundle.containsKey("spsstatus") && bundle.containsKey("extra_reason")) {
                    int status = bundle.getInt("spsstatus");
                    int reason = bundle.getInt("extra_reason");
                    Log.d(TAG, "Status = " + status + " , Reason = " + reason);

                    if (mStatus != null) {
                        Log.d(TAG, "Going to set result status.");
                        mStatus.setStatus(status);
                        mStatus.setExtraReason(reason);


                        // Status 2 with a non-zero reason ends the activity at once, so onDestroy
                        // reports it. Any other pair is only stored and reported whenever the
                        // activity later ends.
                        if (status == 2
                                && reason != 0) {
                            Log.d(TAG, "Something bad happened. Reply to SDK.");
                            finish();
                        }
                    }
                }
            } else {
                Log.i(TAG, "Activity is not waiting for result. Ignore ...");
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Activity result = " + resultCode);
        // Results delivered while the activity is finishing cannot change what onDestroy reports,
        // so they are dropped.
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "Activity is gone!");
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_ADD_NEW_CARD:
                if (data != null && data.getExtras() != null) {
                    // Extras are ignored when not waiting, matching the broadcast receiver's rule.
                    if (!mIsWaitingResult) {
                        Log.d(TAG, "mIsWaitingResult = " + mIsWaitingResult);
                        break;
                    }

                    Bundle extras = data.getExtras();
                    if (extras.containsKey("spsstatus") && extras.containsKey("extra_reason")) {
                        int status = extras.getInt("spsstatus");
                        int reason = extras.getInt("extra_reason");
                        Log.d(TAG, "Status = " + status + " , Reason = " + reason);

                        if (mStatus != null) {
                            Log.d(TAG, "Going to set result status.");
                            mStatus.setStatus(status);
                            mStatus.setExtraReason(reason);

                            // Same rule as the broadcast receiver: status 2 with reason 0 is
                            // stored but does not finish the activity.
                            if (status == 2
                                    && reason != 0) {
                                Log.d(TAG, "Something bad happened. Reply to SDK.");
                                finish();
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "No extra data provided. data == null: " + (data == null));
                }
                break;

            default:
                Log.d(TAG, "This activity result is ignored.");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the finish caused by going back makes onDestroy reply with mStatus.
        // If no child result arrived, that is the default built in the field initializer.
        mIsWaitingResult = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sps_activity_activiate_card);

        final ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.activate_cards_activity_title));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        String context = getPackageName();
        Log.d(TAG, "Context = " + context);
        // Only a host whose package name contains "spay" is treated as Samsung Pay, which enables
        // the third card source and the listener cast below.
        if (context.contains("spay")) {
            mIsSamsungPayApp = true;
        }


        String address = "";
        Intent intent = getIntent();
        // The SDK version is read only alongside "address"; without that extra both stay empty
        // strings, and the server request below carries an empty version name.
        if (intent.hasExtra("address")) {
            address = intent.getStringExtra("address");
            mSpsSdkVersion = intent.getStringExtra("sdkVersion");
        }

        mCardListLayout = (LinearLayout) findViewById(R.id.card_list_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.fetch_card_progressbar);
        mPromptTextView = (TextView) findViewById(R.id.number_available_cards_textView);
        mRecyclerView = (RecyclerView) findViewById(R.id.available_cards_recyclerView);
        mAddCardButton = (RelativeLayout) findViewById(R.id.add_different_card_btn);

        // The adapter receives the activity twice, once as the context and once as this, plus the
        // address from the launch intent.
        mCardListAdapter = new SpsCardListAdapter(SpsActivateCardActivity.this, this, address);
        mRecyclerView.setAdapter(mCardListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SpsActivateCardActivity.this));
        mAddCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OCR.class);
                // The launch intent's extras are forwarded so OCR sees the same request data this
                // activity was started with.
                intent.putExtras(getIntent().getExtras());
                // Set before launching so that OCR's result or broadcast updates mStatus, and so
                // that onDestroy replies if the user leaves.
                mIsWaitingResult = true;
                intent.putExtra("IS_CARD_LIST_ACTIVITY_ALIVE", mIsWaitingResult);
                intent.putExtra("IS_START_BY", 1);
                startActivityForResult(intent, REQUEST_CODE_ADD_NEW_CARD);

                // Registered through LocalBroadcastManager, so only broadcasts sent within this
                // app with action "ACTION_SPS_ADD_CARD_BROADCAST" reach it.
                if (mAddCardReceiver == null) {
                    mAddCardReceiver = new AddCardBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("ACTION_SPS_ADD_CARD_BROADCAST");
                    LocalBroadcastManager.getInstance(SpsActivateCardActivity.this).registerReceiver(mAddCardReceiver, filter);
                }
            }
        });

        // Fetch card lists from the browser, the SPS server and, in Samsung Pay, the app itself.
        mIsBrowserCardReady = false;
        // All flags are reset before any request starts, so the list is built only after fresh
        // completions.
        mIsSpsServerCardReady = false;
        mIsLocalCardReady = false;
        SpsCardManager.getInstance(this).getCardListFromSBrowser(new SpsGetCardListCallback() {
            @Override
            public void onComplete(Message message) {
                Log.d(TAG, "Browser card list is ready!");
                mIsBrowserCardReady = true;
                prepareDataForRecyclerView();
            }
        });


        ClientInfoRequest clientRequest = new ClientInfoRequest.Builder()
                .setClientVersionName(mSpsSdkVersion)
                .build();

        // The server list is what isCardEnrolledOnSpsServer later filters against, so browser and
        // local cards are not shown until it arrives.
        SpsCardManager.getInstance(this).getCardListFromSpsServer(clientRequest, "", new SpsGetCardListCallback() {
            @Override
            public void onComplete(Message message) {
                Log.d(TAG, "Sps server card list is ready!");
                mIsSpsServerCardReady = true;
                prepareDataForRecyclerView();
            }
        });

        if (mIsSamsungPayApp) {
            // This cast throws ClassCastException if a Samsung Pay host runs a subclass that does
            // not implement SpsCardEnrollmentListener. A null previous list is passed as the first
            // argument.
            mListener = (SpsCardEnrollmentListener) this;
            mListener.getInactiveCards(null, new SpsGetCardListCallback() {
                @Override
                public void onComplete(Message message) {
                    Log.d(TAG, "App internal inactive card list is ready!");
                    mIsLocalCardReady = true;
                    prepareDataForRecyclerView();
                }
            });
        }

        // Shows the spinner and hides the list until prepareDataForRecyclerView calls
        // showProgress(false).
        showProgress(true);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Inside onDestroy()");
        super.onDestroy();
        // Runs on every destroy but replies only while mIsWaitingResult is true.
        replyToSdk();
        SpsBrowserProcessor.getInstance(this).disconnectFromBrowser();
        if (mAddCardReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddCardReceiver);
            mAddCardReceiver = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while not finishing, for example while OCR is in front, keeps the lists and
        // flags. Only a finishing activity drops them.
        if (!isFinishing()) {
            return;
        }
        mIsBrowserCardReady = false;
        mIsSpsServerCardReady = false;
        mIsLocalCardReady = false;
        if (mCardList != null) {
            mCardList.clear();
        }
        if (mConvertedLocalCardList != null) {
            mConvertedLocalCardList.clear();
        }
    }


    /**
     * Once all card lists are ready, collects the browser and internal cards that are not yet enrolled on the SPS server
     * and passes them to the ListAdapter.
     * ListAdapter(card list size>0) ---> pass mCardList ---> set layout change to listview
     * ListAdapter(card list size==0) ---> start OCR activity and finish this activity
     */
    protected void prepareDataForRecyclerView() {
        // If current host app is not Samsung Pay, set the local card list flag to true, then we can skip the process to wait local card list.
        if (!mIsSamsungPayApp) {
            // Hosts other than Samsung Pay never request local cards, so their flag is forced true
            // here instead of waiting for a callback.
            mIsLocalCardReady = true;
        }

        // Example: the server callback arrives first with the browser flag still false, so it
        // returns. The later browser callback finds all flags true and builds the list.
        if (!mIsSpsServerCardReady || !mIsBrowserCardReady || !mIsLocalCardReady) {
            return;
        }

        if (mCardList == null) {
            mCardList = new ArrayList<>();
        }

        // Cleared so a repeat call rebuilds the list instead of appending duplicates.
        mCardList.clear();


        List<SpsBrowserCardListItem> browserCardList = SpsCardManager.getInstance(this).getBrowserCardList();
        if (browserCardList != null) {
            for (SpsBrowserCardListItem item : browserCardList) {
                SpaySdk.Brand currentCardBrand = SpaySdk.Brand.convert(item.getCardType());
                String last4 = item.getCardLast4();
                // Browser items give no card id here, so the current time in milliseconds is used
                // as the id.
                String tokenEndTime = String.valueOf(System.currentTimeMillis());

                // Enrollment is matched by brand name and last four digits. A browser card with
                // the same brand and last four as an enrolled card is left out even if it is a
                // different card.
                if (!SpsCardManager.getInstance(this).isCardEnrolledOnSpsServer(currentCardBrand.name(), last4)) {
                    SpsCardInfo spsCardInfo = new SpsCardInfo.Builder()
                            .setCardId(tokenEndTime)
                            .setBrand(currentCardBrand)
                            .setCardSrc(4)
                            .setLastFour(last4)
                            .build();
                    mCardList.add(spsCardInfo);
                }
            }
        }

        // Local cards pass the same brand and last-four filter as browser cards and are appended
        // after them.
        if (mIsSamsungPayApp && mConvertedLocalCardList != null && mConvertedLocalCardList.size() > 0) {
            for (SpsCardInfo spsCardInfo : mConvertedLocalCardList) {
                if (!SpsCardManager.getInstance(this).isCardEnrolledOnSpsServer(spsCardInfo.getBrand().name(), spsCardInfo.getLast4())) {
                    mCardList.add(spsCardInfo);
                }
            }
        }

        // Adapter and view updates are posted with runOnUiThread, which runs them directly when
        // already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCardListAdapter.refresh(mCardList);
            }
        });

        // The event is posted even for an empty list, as an empty JSON array, before the branch
        // below decides whether to stay.
        postCardListEvent(mCardList);

        // With at least one card the list stays up. With none, control passes to OCR and this
        // activity closes.
        if (mCardList != null && mCardList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPromptTextView.setText(R.string.sps_number_cards_available);
                }
            });
            showProgress(false);
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), OCR.class);
            intent.putExtras(getIntent().getExtras());
            // False because this activity finishes immediately after launching OCR. OCR is told
            // the list is not alive, and onDestroy sends no reply.
            mIsWaitingResult = false;
            intent.putExtra("IS_CARD_LIST_ACTIVITY_ALIVE", mIsWaitingResult);
            intent.putExtra("IS_START_BY", 1);
            startActivityForResult(intent, REQUEST_CODE_ADD_NEW_CARD);

            // Finishing right after startActivityForResult means this activity never receives
            // OCR's result.
            finish();
        }
    }

    /**
     * Shows the progress UI and hides the card list form.
     *
     * @param show
     */
    protected void showProgress(final boolean show) {
        // Skipped once finishing, for example after the empty-list branch, so views are not
        // touched on a closing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mCardListLayout.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mCardListLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
