/*
 * Background task that completes the purchase of the item held by a PaymentMethodListActivity.
 * doInBackground builds the completion request from the activity's item ids and session, sends it
 * in a retry loop and parses the reply into purchaseComplete. onPostExecute then passes that entry
 * to the activity, or reports the error code stored on the shared client. When the item's price
 * parses to zero, the ids are first copied from the activity's itemInfo, so itemInfo must be set
 * before the task runs. Failures do not throw out of doInBackground; they end as a FALSE result
 * with client.mErrorCode set.
 */
package com.sec.android.app.billing.iap.activity;

import android.content.Context;
import android.util.Log;

import billing.cardinfo.CardInfoTask;
import billing.cardinfo.StubApiClient;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;
import request.RequestParams;
import account.signin.DateFormatHolder;
import app.payment.util.ResponseXmlParser;
import billing.vault.VaultTask;

import java.text.SimpleDateFormat;

public final class CompleteUnifiedPurchaseTask extends CardInfoTask
{
  public final PaymentMethodListActivity activity;

  /**
   * Set only when the response status is 0 and parsing yields an entry; onPostExecute hands it to
   * clearInboxAndFinish.
   */
  public PaymentItem purchaseComplete = null;

  public CompleteUnifiedPurchaseTask(PaymentMethodListActivity activity, Context context ){
	  super(context, null);
	  this.activity = activity;
	    Log.i("PaymentMethodListActivity", "CompleteUnifiedPurchaseTask");
  }

  @Override
  public final Object doInBackground( Object[] params )
  {
	final StubApiClient stubApi = client;
    Log.i("PaymentMethodListActivity", "CompleteUnifiedPurchaseTask doInBackground()");
    PaymentMethodListActivity paymentMethodListActivity = this.activity;
    Boolean retVal = Boolean.FALSE;
    
    String itemPrice = this.activity.itemInfo.itemPrice;
    SimpleDateFormat[] dateFormats = DateFormatHolder.dateFormats;
    // -1 marks a missing or unparsable price, so only a price that parses to exactly zero takes
    // the free-item branch. For example, " 0.00 " trims and parses to 0.0, while "abc" stays -1.
    double val = -1;
    if (( itemPrice != null ) && ( itemPrice.trim().length() > 0 )) {
      try {
        val = Double.parseDouble(itemPrice.trim());
      } catch (Exception e) {
        val = -1;
        e.printStackTrace();
      }
    }

    if (val == 0.0D) {
      Log.i( "PaymentMethodListActivity", "free item");
      // A free item takes its ids from itemInfo, overwriting whatever the activity held, before
      // they go into the request body.
      this.activity.itemId = this.activity.itemInfo.itemId;
      this.activity.itemGroupId = this.activity.itemInfo.itemGroupId;
    }
    try
    {
      String reqBody = RequestParams.buildCompleteParams( paymentMethodListActivity.itemId, paymentMethodListActivity.itemGroupId, paymentMethodListActivity.app.iapSession );
      VaultTask respParse = null;

      // Retry up to three times while the server answers with status 9219
      for( int trialCount = 1; trialCount <= 3; ++trialCount )
      {
        Log.i( "PaymentMethodListActivity", "CompleteUnifiedPurchaseTask sendRequest() #" + trialCount );
        // There are at most three sends. A null response stops at once with error 100001, and any
        // status other than 9219 leaves the loop early. After a third 9219 the loop ends with that
        // status, which then falls to the error branch.
        respParse = this.requestWithRetry( "completeUnifiedPurchase", reqBody, true );

        if( respParse == null )
        {
          Log.e( "PaymentMethodListActivity", "completeUnifiedPurchase response is empty" );
          stubApi.mErrorCode = 100001;
          return Boolean.FALSE;
        }

        if( respParse.size != 9219 )
          break;

        // Pauses one second between tries. An interrupt here throws into the catch below and ends
        // as error 100001.
        Thread.sleep(1000L);
      }

      Log.i( "PaymentMethodListActivity", "mStatusCode = " + respParse.size );

      if( respParse.size == 0 )
      {
        ItemList resultBody = ResponseXmlParser.parseVerifyResponse( (String)respParse.target );
        this.purchaseComplete = ResponseXmlParser.parseListEntry( resultBody, (String)respParse.target );

        if( this.purchaseComplete != null )
        {
          this.purchaseComplete.describe();
          retVal = Boolean.TRUE;
        }
        else
        {
          Log.e( "PaymentMethodListActivity", "mVoPurchaseComplete is null" );
          stubApi.mErrorCode = 100001;
        }
      }
      else
      {
    	// Any nonzero status, including a final 9219, becomes the error code that onPostExecute
    	// reports.
    	stubApi.mErrorCode = respParse.size;
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
      stubApi.mErrorCode = 100001;
      retVal = Boolean.FALSE;
    }

    return retVal;
  }

  @Override
  public final void onPostExecute( Object result )
  {
    Boolean boolRes = (Boolean)result;
    Log.i( "PaymentMethodListActivity", "CompleteUnifiedPurchaseTask onPostExecute() " + boolRes );

    final StubApiClient stubApi = client;
    Context baseContext = this.context;
    PaymentMethodListActivity activityCopy = this.activity;

    // A TRUE result means purchaseComplete is non-null. A throw from clearInboxAndFinish becomes a
    // finish with code 100001.
    if( true == boolRes.booleanValue() )
    {
      try
      {
    	activityCopy.clearInboxAndFinish( baseContext, this.purchaseComplete );
      }
      catch( Exception e )
      {
        stubApi.mErrorCode = 100001;
        activityCopy.finishWithResult( baseContext, 100001, null, "6051" );
      }
    }
    else
    {
      activityCopy.failWithErrorCode( baseContext, stubApi.mErrorCode, "6051", stubApi.mResultBody );
    }
  }

  @Override
  public final void onPreExecute()
  {
    super.onPreExecute();
    Log.i( "PaymentMethodListActivity", "CompleteUnifiedPurchaseTask onPreExecute()" );
  }
}
