/*
 * Background task with two modes chosen by its constructor. Mode 0 sends the init request for a
 * PaymentMethodListActivity and, on success, routes the activity to the free-item completion, an
 * ARS dialog or the normal payment flow. Mode 1 runs an update check on an AccountResult and, when
 * its status name is "2", fetches stub download details into that AccountResult. taskType selects
 * the branch in both doInBackground and onPostExecute, and target is cast to the type that matches
 * it. Mode 0 leaves itemInfo on the activity for the completion task to read; mode 1 leaves its
 * details on accountResult.loginId for a caller waiting on get().
 */
package com.sec.android.app.billing.iap.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import billing.cardinfo.CardInfoTask;
import billing.cardinfo.StubApiClient;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;
import com.sec.android.app.billing.iap.network.response.vo.TextResponse;
import zalvalia.payment.ServerConfig;
import app.iap.util.DeviceInfoCollector;
import app.install.AccountResult;
import request.RequestParams;
import account.signin.DateFormatHolder;
import app.payment.util.PaymentUtil;
import app.payment.util.ResponseXmlParser;
import billing.vault.VaultTask;

import java.text.SimpleDateFormat;

public final class InitUnifiedPurchaseTask extends CardInfoTask
{
  /**
   * Holds a PaymentMethodListActivity when taskType is 0 and an AccountResult when it is 1; every
   * cast below relies on this pairing.
   */
  public final Object target;
  public final int taskType;

  public InitUnifiedPurchaseTask(  PaymentMethodListActivity aTarget, Context bContext ){
	  super(bContext, null);
	  this.taskType = 0;
	  this.target = aTarget;
	    Log.i("PaymentMethodListActivity", "InitUnifiedPurchaseTask");
  }
  
  public InitUnifiedPurchaseTask(AccountResult target,  Context context){
	  // The mode-1 constructor gives the base task a fixed server URL, while mode 0 passes null.
	  super( context, "https://odc.store.example/ods.as");
	  this.taskType = 1;
	  this.target = target;
  }

  @Override
  public final Object doInBackground( Object[] params )
  {
	ServerConfig serverConfig = DeviceInfoCollector.deviceInfo;

	Object target = this.target;
    int taskType = this.taskType;

    // Case 0 breaks out to the init request further down. Every other taskType runs the update
    // check and returns from inside the default branch.
    switch( taskType )
    {
      case 0:
        break;
      default:
    	AccountResult accountResult = (AccountResult)  target;    	
    	accountResult.requestUpdateCheck();
    	
        Boolean retVal = Boolean.FALSE;
        CodeResponse  resultCode = (CodeResponse)accountResult.countryCode;
        // retVal becomes TRUE as soon as the check's status name is "2", before the stub request
        // is made. The result therefore stays TRUE even if that request returns null or throws.
        if( (resultCode != null) && ("2".equalsIgnoreCase(resultCode.name)) ) {
            retVal = Boolean.TRUE;
            final String BASE_URL = System.getProperty("stub.server.url", "https://apps.store.example");
        	final String STUB_DOWNLOAD_ENDPOINT = "/stub/stubDownload.as";
        	final String STUB_DOWNLOAD_URL = BASE_URL  + STUB_DOWNLOAD_ENDPOINT;

        	final String STUB_ENDPOINT_KEY = "stubDownload";
            
          String appId = "com.sec.android.app.billing";
          String callerId = "com.samsung.android.iap";
          String deviceId = null;
          String mcc = "";
          String mnc = "";

          try
          {
            deviceId = AccountResult.getDeviceId();

            String stduk = serverConfig.stduk;
            String csc = serverConfig.csc;
            String sdkVer = Integer.toString( Build.VERSION.SDK_INT );
            String isAutoUpdate = "0";
            String pd = "0";
            String systemId = accountResult.systemId;
            String cc = (String) ((IAPApplication)(accountResult.loginIdType)).iapResult.countryCode;

            String urlString = STUB_DOWNLOAD_URL;
            Uri.Builder builder = Uri.parse( urlString ).buildUpon();
            builder.appendQueryParameter( "appId", appId );
            builder.appendQueryParameter( "callerId", callerId );
            builder.appendQueryParameter( "stduk", stduk );
            builder.appendQueryParameter( "deviceId", deviceId );
            // mcc is sent with a value only when both mcc and mnc are known; otherwise both go out
            // as empty strings. For example, mcc "450" with no mnc sends mcc="" and mnc="".
            if( (!TextUtils.isEmpty( serverConfig.mcc)) && (!TextUtils.isEmpty( serverConfig.mnc)) )
            {
              mcc = serverConfig.mcc;
              mnc = serverConfig.mnc;
              builder.appendQueryParameter( "mcc", mcc );
            }
            else
            {
              builder.appendQueryParameter( "mcc", mcc );
            }

            builder.appendQueryParameter( "mnc", mnc );
            builder.appendQueryParameter( "csc", csc );
            builder.appendQueryParameter( "cc", cc );
            builder.appendQueryParameter( "sdkVer", sdkVer );
            builder.appendQueryParameter( "isAutoUpdate", isAutoUpdate );
            builder.appendQueryParameter( "pd", pd );
            builder.appendQueryParameter( "systemId", systemId );

            urlString = builder.toString();
            builder.toString();

            // A separate client built on the full query URL performs the stub request; the task's
            // own client is not used on this path.
            StubApiClient stubClient = new StubApiClient((Context) accountResult.context, urlString);
            VaultTask stubResponse = stubClient.requestStub(STUB_ENDPOINT_KEY);
            if( stubResponse != null )
            {
            	TextResponse stubResponseObj = PaymentUtil.parseStubDownload( (String)stubResponse.target );  
            	
              	accountResult.loginId = stubResponseObj;
                if( accountResult.loginId != null )
                {
                  // A stub status of zero or below, such as 0 or -1, is replaced by the update
                  // check's status code. Callers reading statusCode then see the check's value
                  // whenever the stub supplies none.
                  if(stubResponseObj.statusCode <= 0 ){
                	  stubResponseObj.statusCode = ((CodeResponse)accountResult.countryCode).statusCode;
                  }

                  Log.i( "c", "Result Code : " + ((CodeResponse)accountResult.countryCode).name + ", Result Message : " + ((CodeResponse)accountResult.countryCode).value );
                }
            }

          }
          catch( Exception e )
          {
            e.printStackTrace();
          }

        }
        
        return retVal;
    }

    String retValue = "";
	final StubApiClient stubApi = client;
	PaymentMethodListActivity activity = (PaymentMethodListActivity) target;
    Log.i( "PaymentMethodListActivity", "InitUnifiedPurchaseTask doInBackground()" );
    Boolean retVal = Boolean.FALSE;
    try
    {
      String reqBody = RequestParams.buildInitParams( activity.app.iapResult, activity.app.iapSession );
      VaultTask response = this.requestWithRetry( "initUnifiedPurchase", reqBody, false );
      if( response != null )
      {

        Log.i( "PaymentMethodListActivity", "mStatusCode = " + response.size );

        // Status 0 parses the item. Status 4102 also counts as success but marks the request as
        // pending, so onPostExecute refreshes the access token instead of starting payment. Any
        // other status is stored as the error code.
        if( response.size == 0 )
        {
          retValue = (String)response.target;
          activity.itemInfo = ResponseXmlParser.parseItem( retValue );
          if( activity.itemInfo != null )
          {
            // When indexOfMcc returns -1 or 0 for the device mcc, the item's mcc replaces it in
            // the shared device info, which the ARS branch of onPostExecute later reads.
            int mccIndex = DateFormatHolder.indexOfMcc( serverConfig.mcc);
            if( mccIndex == -1 || mccIndex == 0 )
            {
              serverConfig.mcc = activity.itemInfo.mcc;
            }
            retVal = Boolean.TRUE;
          }
          else
          {
            Log.e( "PaymentMethodListActivity", "mVoCreditCardList is null" );
            stubApi.mErrorCode = 100001;
          }
        }
        else if( response.size == 4102 )
        {
          activity.isRequestPending = true;
          retVal = Boolean.TRUE;
        }
        else
        {
          stubApi.mErrorCode = response.size;
          retVal = Boolean.FALSE;
        }

      }
      else
      {
        Log.e( "PaymentMethodListActivity", "initUnifiedPurchase response is empty" );
        stubApi.mErrorCode = 100001;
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
  public void onPostExecute( Object result )
  {
    int taskType = this.taskType;

    switch( taskType )
    {
    case 0:
        Boolean boolRes = (Boolean)result;
        Log.i( "PaymentMethodListActivity", "InitUnifiedPurchaseTask onPostExecute() " + boolRes );

        final StubApiClient stubApi = client;
    	PaymentMethodListActivity activity = (PaymentMethodListActivity) target;

        if( true == boolRes.booleanValue() )
        {
          // The pending flag is cleared before the token refresh, so a later successful run with
          // status 0 is not again taken as pending.
          if( true == activity.isRequestPending )
          {
            activity.isRequestPending = false;
            activity.requestRefreshAccessToken();
          }
          else
          {
            // Uses the same rule as the completion task: only a price parsing to exactly zero
            // counts as free. A null itemInfo leaves val at -1 and fails the ARS test, so the flow
            // falls to startUpPayment.
            String itemPrice = null;
            double val = -1;
            if( activity.itemInfo != null )
            {
              itemPrice = activity.itemInfo.itemPrice;
              SimpleDateFormat[] dateFormats = DateFormatHolder.dateFormats;
            }

            if( itemPrice != null )
            {
              itemPrice = itemPrice.trim();
              if( itemPrice.length() > 0 )
              {
                try
                {
                  val = Double.parseDouble( itemPrice );
                }
                catch( Exception e )
                {
                  val = -1;
                  e.printStackTrace();
                }
              }

            }

            if( val == 0.0D )
            {
              Log.i( "PaymentMethodListActivity", "free item" );
              activity.safeCompleteUnifiedPurchaseTask();
            }
            else if( (activity.itemInfo != null) && ( activity.itemInfo.itemType.equals( "03" ) ) )
            {
              Log.i( "PaymentMethodListActivity", "ARS item" );
              try
              {
                ServerConfig deviceInfo = DeviceInfoCollector.deviceInfo;

                Log.i( "PaymentMethodListActivity", "mcc = " + deviceInfo.mcc);
                // For "450" without a code (null or "0"), arsFlag "Y" gives mode 4, else 0. With a
                // code, arsFlag "N" gives mode 3, else 4. A missing flag counts as neither.
                if( deviceInfo.mcc.equals("450") )
                {
                  if( (activity.itemInfo.arsCode == null) || (activity.itemInfo.arsCode.equals("0")) )
                  {
                    if( "Y".equals(activity.itemInfo.arsFlag) )
                    {
                  	  PaymentMethodListActivity.showPaymentErrorDialog(activity, 4);
                    }
                    else
                    {
                  	  PaymentMethodListActivity.showPaymentErrorDialog(activity, 0);
                    }
                  }
                  else
                  {
                    if( "N".equals(activity.itemInfo.arsFlag) )
                    {
                  	  PaymentMethodListActivity.showPaymentErrorDialog(activity, 3);
                      return;
                    }
                    PaymentMethodListActivity.showPaymentErrorDialog(activity, 4);
                  }
                }
                else if( ( deviceInfo.mcc.equals("310") ) || ( deviceInfo.mcc.equals("311") ) || ( deviceInfo.mcc.equals("312") )
              		  || (deviceInfo.mcc.equals("313")) || (deviceInfo.mcc.equals("314")) || (deviceInfo.mcc.equals("315")) 
              		  || (deviceInfo.mcc.equals("316")))
                {

                  // For mcc 310 through 316 only arsCode decides: no code (null or "0") shows mode
                  // 5 and any other code shows mode 6; arsFlag is not read.
                  if( (activity.itemInfo.arsCode == null) || (activity.itemInfo.arsCode.equals("0")) )  
                  {
                  	PaymentMethodListActivity.showPaymentErrorDialog(activity, 5);
                  }
                  else {
                  	PaymentMethodListActivity.showPaymentErrorDialog(activity, 6);
                  }
                }
                else if( (activity.itemInfo.arsCode == null) || (activity.itemInfo.arsCode.equals("0")) )
                {
              	  // For any other mcc, no code (null or "0") gives mode 0 and a code gives mode 1.
              	  PaymentMethodListActivity.showPaymentErrorDialog(activity, 0);
                }
                else
                {
              	  PaymentMethodListActivity.showPaymentErrorDialog(activity, 1);
                }
              }
              catch( Exception e )
              {
                // An exception while choosing the dialog, such as one from a null device mcc, is
                // only logged, and no dialog is shown.
                Log.e( "PaymentMethodListActivity", "ARS activity error - " + e.toString() );
                e.printStackTrace();
              }
            }
            else
            {
              PaymentMethodListActivity.startUpPayment(activity);
            }
          }
        }
        else
        {
        	// On failure, codes 9261 and 9260 get their own dialogs. Every other code, including
        	// 100001 from a missing response or an exception, ends the activity through
        	// failWithErrorCode with "6050".
        	int statusCode = stubApi.mErrorCode;
          if( statusCode == 9261 )
          {
            PaymentMethodListActivity.showPaymentErrorDialog(activity, 2);
          }
          else if( statusCode == 9260 )
          {
            activity.showErrorDialog( 9260, null );
          }
          else
          {
            String resultBody = stubApi.mResultBody;
            Context baseContext = this.context;
            activity.failWithErrorCode(baseContext, statusCode, "6050", resultBody);
          }
        }
        break;
      default:
        // Mode 1 leaves result handling to the base task, and its caller reads the Boolean through
        // get().
        super.onPostExecute(result);
    }
  }

  @Override
  public void onPreExecute()
  {
    int taskType = this.taskType;

    switch( taskType )
    {
    case 1:
        super.onPreExecute();
        break;
      default:
    	  super.onPreExecute();
    }
  }
}
