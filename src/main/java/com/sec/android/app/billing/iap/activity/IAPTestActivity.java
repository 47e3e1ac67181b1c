/*
 * Test activity that reads canned server responses from asset XML files, parses each with its
 * matching parser and logs the parsed object's describe() text, or "vo null" when parsing returns
 * nothing. Separate report builders pass every code in errorCodes through
 * IapErrorUtils.buildResult and join the results into one string. onCreate sets the test layout
 * and then runs only the initUnifiedPurchase loader. That loader can also store its result in the
 * shared BillingSettings.cachedPurchaseData.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.common.BillingSettings;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;
import com.sec.android.app.billing.iap.server.response.parser.AuthorizeParser;
import com.sec.android.app.billing.iap.server.response.parser.ClientConfigParser;
import com.sec.android.app.billing.iap.server.response.vo.AuthorizeVo;
import com.sec.android.app.billing.iap.server.response.vo.ClientConfigVo;
import com.sec.android.app.billing.iap.util.AssetReader;

import app.iap.util.IapErrorUtils;
import app.payment.util.ResponseXmlParser;

public class IAPTestActivity extends Activity
{
  private static final String TAG = IAPTestActivity.class.getSimpleName();
  /**
   * Codes are passed to buildResult in array order, so each report lists its lines in this order.
   */
  private int[] errorCodes = { 0, 2, 3, 405, 501, 502, 503, 510, 511, 512, 999, 1000, 2000, 3006, 3013, 4102, 5000, 5100, 6000, 9000, 9012, 9013, 9101, 9102, 9107, 9109, 9112, 9113, 9201, 9202, 9203, 9204, 9205, 9206, 9207, 9208, 9209, 9210, 9211, 9212, 9213, 9214, 9215, 9219, 9224, 9227, 9243, 9245, 9301, 9302, 9303, 900210, 9999, 9998, 100000, 100001, 100002, 100003, 100004, 100005, 100006, 100007, 200000, 300000, 9314, 9312, 9313, 9311 };

  private void loadItemInbox() {
    String xml = AssetReader.readAsset(this, "getItemInbox.xml");
    // TextUtils.isEmpty is true for both null and "", so a missing or empty asset skips parsing
    // and writes no log line.
    if (!TextUtils.isEmpty(xml)) {
      ItemList vo = ResponseXmlParser.parseItemInfo(xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadItemList()
  {
    String xml = AssetReader.readAsset(this, "getItemList.xml");
    if (!TextUtils.isEmpty(xml)) {
      ItemList vo = ResponseXmlParser.parseItemList(xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadClientConfig()
  {
    String xml = AssetReader.readAsset(this, "getClientConfig.xml");
    if (!TextUtils.isEmpty(xml)) {
      ClientConfigVo vo = ClientConfigParser.parse(xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadAuthorize()
  {
    String xml = AssetReader.readAsset(this, "authorize.xml");
    if (!TextUtils.isEmpty(xml)) {
      AuthorizeVo vo = AuthorizeParser.parse(xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadInitUnifiedPurchase()
  {
    String xml = AssetReader.readAsset(this, "initUnifiedPurchase.xml");
    if (!TextUtils.isEmpty(xml)) {
      ItemInfo vo = ResponseXmlParser.parseItem(xml);

      // The cache is written only when parsing succeeded and caching is enabled; otherwise any
      // earlier cached item is kept.
      if ((vo != null) && 
        (BillingSettings.isCachingEnabled())) {
        BillingSettings.cachedPurchaseData = vo;
      }
      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadCompleteUnifiedPurchase()
  {
    String xml = AssetReader.readAsset(this, "completeUnifiedPurchase.xml");
    if (!TextUtils.isEmpty(xml)) {
      PaymentItem vo = ResponseXmlParser.parseListEntry(null, xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  private void loadPurchaseId()
  {
    String xml = AssetReader.readAsset(this, "getPurchaseID.xml");
    // Logs the raw XML before the emptiness check, so the text is printed even when it is then not
    // parsed.
    Log.i(TAG, xml);
    if (!TextUtils.isEmpty(xml)) {
      // The purchase ID asset is parsed with the verify-response parser and yields an ItemList.
      ItemList vo = ResponseXmlParser.parseVerifyResponse(xml);

      if (vo != null)
        Log.d(TAG, vo.describe());
      else
        Log.d(TAG, "vo null");
    }
  }

  public String buildErrorReport(Context context){
    String report = "";

    // The header has no trailing newline, so the first code's text follows it on the same line.
    report = report + "S:getErrorStringByGetErrorString =========================>>";
    for (int errorCode : this.errorCodes)
    {
      // Each code becomes one line: the describe() text of a result built with the message "Test"
      // and a null last argument, followed by "\n".
      report = report + IapErrorUtils.buildResult(context, errorCode, "Test", null).describe() + "\n";
    }

    report = report + "E:getErrorStringByGetErrorString <<=========================";

    return report;
  }

  public String buildThirdPartyErrorReport(Context context) {
    String report = "";

    report = report + "===>> S:getErrorStringByMake3rdParyError ===================";
    for (int errorCode : this.errorCodes)
    {
      // Produces the same per-code lines as buildErrorReport; only the header and footer text
      // differ.
      report = report + IapErrorUtils.buildResult(context, errorCode, "Test", null).describe() + "\n";
    }

    report = report + "<<=== E:getErrorStringByMake3rdParyError ===================";

    return report;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.test_layout);
    // Of the asset loaders, only this one runs at startup, after the layout is set.
    loadInitUnifiedPurchase();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
}
