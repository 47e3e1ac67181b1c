package com.sec.android.app.billing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennetec.sdk.pay.demo.FenneTecPayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The chat app's pay answer screen: the chat app starts it after a payment the partner pay screen asked
 * for, and its answer goes back to that screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
  // set by the partner pay screen from the order's pay data
  public static String appId;

  private IWXAPI api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api = WXAPIFactory.createWXAPI(this, appId);
    api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      FenneTecPayActivity.notifyPayResult(resp.errCode, resp.errStr);
    }
    finish();
  }
}
