/*
 * Runs one payment attempt as a full-screen activity. It submits the order JSON on a worker thread
 * and starts the Alipay, WeChat or UnionPay flow that the response selects. It then confirms the
 * outcome by querying the order by its cporderid. The pending callback, result, pay data, channel
 * and progress bar live in static fields shared with FenneTecPay and the worker threads. Worker
 * threads and SDK results reach the UI through the static ActivityHandler. Every ending goes
 * through finishWithResult, and onDestroy then reports the stored result.
 */
package com.fennetec.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sec.android.app.billing.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import app.payment.util.PaymentUtil;
import com.fennetec.sdk.pay.utils.Utils;
import app.payment2.CallbackTask;
import pay.order.OrderSubmitTask;
import pay.order.TrustedLoggerFactory;
import callback.ResultCallback;
import pay.PayResult;
import success.SuccessResult;
import model.PayChannelResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenneTecPayActivity extends Activity {
  /**
   * setResultCallback sets this before launch; onDestroy invokes it once and then clears it.
   */
  public static CheilPayResultCallback resultCallback;
  public static final String SIGN_TYPE_DEFAULT = "00";
  // 微信
  public static IWXAPI wxApi;
  public String wechatPackage = "com.tencent.mm";
  /**
   * onDestroy reports this value. Because it is static, a value from an earlier run stays until
   * some path overwrites it.
   */
  public static int resultCode = 2;
  public static String resultMessage = "";

  public static String orderJson;
  /**
   * Holds the channel payload from the last payment response. startUnionPay and startWeixinPay do
   * nothing while it is empty.
   */
  public static String payInfo = "";
  /**
   * Created in onCreate and set to null in onDestroy. Every sender checks it for null, so messages
   * posted after destruction are dropped.
   */
  public static ActivityHandler handler;
  public static final int MSG_ALIPAY = 78910;
  public static final int MSG_UNIONPAY = 78920;//银联支付
  public static final int MSG_WEIXIN = 78930;

  public static final int MSG_SHOW_PROGRESS = 1;
  public static final int MSG_DISMISS_PROGRESS = 0;
  /**
   * MSG_START_ORDER starts the result query. MSG_PAY_FAILED only finishes with whatever result is
   * already stored.
   */
  public static final int MSG_START_ORDER = 1000;
  public static final int MSG_PAY_FAILED = 1001;

  public static ProgressBar progressBar;
  /**
   * Passed to the ProgressBar constructor as its default style attribute. setResultCallback
   * replaces it with any non-zero style.
   */
  public static int progressStyle = android.R.attr.progressBarStyleLarge;//ProgressBar样式


  /**
   * style 为系统定义的style
   */
  public final ProgressBar createProgressBar(Activity activity, Drawable draw) {
    // The bar is overlaid on the activity's content frame, centred, and stays hidden until
    // MSG_SHOW_PROGRESS makes it visible.
    FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    ProgressBar bar = new ProgressBar(activity, null, progressStyle);
    bar.setVisibility(View.GONE);
    bar.setLayoutParams(params);
    if (draw != null) {
      bar.setIndeterminateDrawable(draw);
    }
    frameLayout.addView(bar);
    return bar;
  }

  /**
   * 关闭进度框
   */
  public final void dismissProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      // Clearing the reference makes the next show message create a new bar; the old hidden view
      // remains in the layout.
      progressBar = null;
    }
  }

  /**
   * 使用Handler 通信发送关闭进度框消息
   */
  public final void sendDismissMessage() {
    // Posting through the handler lets worker threads hide the bar, because views may only be
    // changed on the main thread.
    Message msg = new Message();
    msg.what = MSG_DISMISS_PROGRESS;
    if (handler != null) {
      handler.sendMessage(msg);
    }
  }

  public String orderId;

  /**
   * 按 cporderid 查询订单支付结果
   */
  public final void startOrderRequest() {
    // Without an order id there is nothing to query, so the run ends with PAY_ERR_PARAMETER.
    if (TextUtils.isEmpty(orderId)) {
      resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_PARAMETER;
      resultMessage = "cporderid 为空";
      finishWithResult();
      return;
    }
    sendShowMessage();
    TrustedLoggerFactory.getInstance();
    // The query runs on a new thread. Its ResultCallback holds this activity and the flag 1,
    // whereas submitOrder passes 0.
    new Thread(new CallbackTask(orderId, new ResultCallback(this,1))).start();
  }



  public static final String[] PERMISSIONS = { "android.permission.READ_PHONE_STATE", "android.permission.MODIFY_AUDIO_SETTINGS" };
  /**
   * onRequestPermissionsResult reacts only to this request code.
   */
  public static final int PERMISSION_REQUEST_CODE = 100001;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before any content is set, so it comes first.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    Intent intent = getIntent();
    // These keys match the ones FenneTecPay.gotoCheilPayActivity writes.
    Bundle bundle = intent.getBundleExtra("OrderData");
    orderJson = bundle.getString("OrderJson");
    // 获取 cporderid
    this.orderId = Utils.getCpOrderId(orderJson);
    // The handler must exist before submitOrder runs, or its show-progress message is dropped.
    handler = new ActivityHandler(this);

    submitOrder(orderJson);
  }

  /**
   *
   * 关闭后返回数据
   */
  public void finishWithResult(){
    // Runs on the UI thread because results from worker threads also end here. The bar is removed
    // before finish, and onDestroy then delivers the result.
    FenneTecPayActivity.this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismissProgress();
        finish();
      }
    });
  }


/**
 * 处理订单支付结果的返回
 */
  public final void handleOrderResponse(final SuccessResult ret,final PayResult msG) {
    // A successful SuccessResult reports PAY_SUCCESS. An unsuccessful one returns without
    // finishing, leaving the activity open. With no SuccessResult, the PayResult code and message
    // are reported, or PAY_ERR_ERROR when both arguments are null.
    sendDismissMessage();
    if(ret !=null) {
      if(!ret.success){
        return;
      }
      resultCode = FenneTecPay.PAY_SUCCESS;
      resultMessage = "订单支付成功";
    }else{
      if(msG == null){
        resultCode = FenneTecPay.PAY_ERR_ERROR;
        resultMessage = "未知错误";
      }else{
        resultCode = msG.code;
        resultMessage = msG.message;
      }
    }
    finishWithResult();
  }
  /**
   * 按返回的支付渠道发起支付
   */
  public final void handlePaymentResponse(final PayChannelResult ret, final PayResult msG) {
    sendDismissMessage();
    if (ret != null) {
      // Code 411 goes through UnionPay with payChannel 1, which the handler turns into startSEPay.
      // Code 407 sets payChannel 0 and uses plain startPay.
      if (ret.code == FenneTecPay.PAY_SAMSUNG_SUCCESS) {
        payChannel = 1;
        payInfo = ret.data;
        startUnionPay();
        return;
      }
      switch (ret.code) {
        case FenneTecPay.PAY_AL_SUCCESS:
          payInfo=ret.data;
          startAlipay();
          break;
        case FenneTecPay.PAY_WX_SUCCESS:
          payInfo=ret.data;
          startWeixinPay();
          break;
        case FenneTecPay.PAY_YL_SUCCESS:
          payChannel = 0;
          payInfo=ret.data;
          startUnionPay();
          break;
        // Any other code starts no payment and does not finish, so the activity stays open with
        // its progress bar hidden.
        default:
          break;
      }
    } else {
      Log.e("pengtai", "NetApi response errorMessage" );
      // With no channel result, the error carried in msG is reported, or PAY_ERR_ERROR when msG is
      // also null.
      if(msG == null){
        resultCode = FenneTecPay.PAY_ERR_ERROR;
        resultMessage = "未知错误";
        finishWithResult();
      }else{
        resultCode = msG.code;
        resultMessage = msG.message;
        finishWithResult();
      }
    }
  }


  /**
   * 使用Handler 通信发送显示进度框消息
   */
  public final void sendShowMessage() {
    Message msg = new Message();
    msg.what = MSG_SHOW_PROGRESS;
    if (handler != null) {
      handler.sendMessage(msg);
    }
  }


  public static class ActivityHandler extends Handler {
    public final WeakReference<FenneTecPayActivity> mActivity;

    public ActivityHandler(FenneTecPayActivity activity) {
      mActivity = new WeakReference<FenneTecPayActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // The handler holds only a weak reference, so every message becomes a no-op once the
      // activity has been collected.
      FenneTecPayActivity activity = mActivity.get();
      if (activity == null) {
        // activity被销毁
        return;
      }
      switch (msg.what) {
        case MSG_SHOW_PROGRESS:
          Log.e("Handler", "MSG_SHOW_PROGRESS,progress=" + progressBar);
          // The bar is created lazily, so repeated show messages reuse one bar until
          // dismissProgress clears it.
          if (progressBar == null) {
            progressBar = activity.createProgressBar(activity, null);
            progressBar.setIndeterminate(false);
          }
          progressBar.setVisibility(View.VISIBLE);
          break;

        case MSG_START_ORDER:
          activity.startOrderRequest();
          break;

        case MSG_DISMISS_PROGRESS:
          Log.e("Handler", "MSG_DISMISS_PROGRESS, progress=" + progressBar);
          if ( progressBar != null) {
            progressBar.setVisibility(View.GONE);
          }
          break;

        case MSG_PAY_FAILED:
          activity.finishWithResult();
          break;
        case MSG_ALIPAY:
          @SuppressWarnings("unchecked")
          Map<String, String> resultObj = (Map<String, String>) msg.obj;
          String result = null,  status = null , memo = null ;
          // Picks out the three known keys from the Alipay result map. A null map leaves all three
          // null, which falls to the generic failure branch.
          if (resultObj != null) {
            for (String key : resultObj.keySet()) {
              if (TextUtils.equals(key, "resultStatus")) {
                status = resultObj.get(key);
              } else if (TextUtils.equals(key,"result")) {
                result = resultObj.get(key);
              } else if (TextUtils.equals(key,"memo")) {
                memo = resultObj.get(key);
              }
            }
          }

          // Status "9000" does not report success directly; it starts the order query, whose
          // answer decides the result. Other statuses map to codes. For example, "6001" gives
          // PAY_ERR_CANCEL, and an unknown or null status gives PAY_ERR_FAILURE.
          if (TextUtils.equals(status, "9000")) {
            activity.startOrderRequest();
            return;
          } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            if (TextUtils.equals(status, "8000")) {
              resultCode = FenneTecPay.PAY_ERR_HANDLING;
              resultMessage = "支付确认中";
            } else if (TextUtils.equals(status, "4000")) {
              resultCode = FenneTecPay.PAY_ERR_FAILURE;
              resultMessage = "系统繁忙,请稍后再试";
            } else if (TextUtils.equals(status, "6001")) {
              resultCode = FenneTecPay.PAY_ERR_CANCEL;
              resultMessage = "用户取消了支付";
            } else if(TextUtils.equals(status, "6002")){
              resultCode = FenneTecPay.PAY_ERR_NETWORK_AL;
              resultMessage = "网络连接出错";
            }else {
              resultCode = FenneTecPay.PAY_ERR_FAILURE;
              resultMessage = "支付失败";
            }
            String ret = "resultStatus={" + status + "};memo={" + memo
                    + "};result={" + result + "}";
            Log.e("pengtai_alipay", "result----" + ret);
          }
          activity.finishWithResult();
          break;
        case MSG_WEIXIN: {
          // This is the payInfo JSON string that startWeixinPay put into the message.
          String rets = (String) msg.obj;
          Log.e("pengtai_wx", "startPay_wx");
          activity.payByWeixin(rets);
          break ;
        }
        case MSG_UNIONPAY: {
          // tn is the payInfo string that startUnionPay put into the message; payChannel chooses
          // which launcher is used.
          String tn = (String) msg.obj;
          Log.e("pengtai_uppay", "startPay_uppay, payChannel=" + payChannel);
          // 模式 "00" 为正式环境；钱包支付的 seType "02" 为设备钱包
          if (payChannel == 1) {
            UPPayAssistEx.startSEPay(activity, null, null, tn, "00", "02");
          } else {
            UPPayAssistEx.startPay(activity, null, null, tn, "00");
          }
          break;
        }
        default:
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Set before super, so that when the back press finishes the activity, onDestroy reports a
    // cancel.
    resultCode = FenneTecPay.PAY_ERR_CANCEL;
    resultMessage = "用户取消";
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    dismissProgress();
    //回调
    if (resultCallback != null) {
      resultCallback.onCheilPayResult(resultCode,resultMessage);
      // Cleared so the result is delivered only once per registered callback.
      resultCallback = null;
    }
    Log.e("pengtai_callback","resultCode:"+resultCode+"resultMessage:"+resultMessage);
    // Setting the static handler to null stops later worker-thread messages from reaching a
    // destroyed activity.
    handler = null;
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // A single denial ends the run as a cancel. If no entry is denied, including when the array
      // is empty, UnionPay starts.
      for (int grantResult : grantResults) {
        if (grantResult == PackageManager.PERMISSION_DENIED) {
          resultCode = FenneTecPay.PAY_ERR_CANCEL;
          resultMessage = "用户取消授权";
          finishWithResult();
          return;
        }
      }
      startUnionPay();
    }
  }


  public static void notifyPayResult(int resultCode, String msg) {
    Message message = Message.obtain();
    // A value of 0 starts the order query, -2 reports a cancel, and -1 or any other value reports
    // PAY_ERR_FAILURE with msg. The parameter shadows the static field, which is why the
    // assignments are qualified with the class name.
    switch (resultCode) {
      case 0: //支付成功
        message.what =  MSG_START_ORDER;
        break;
      case -2:
        //取消
        FenneTecPayActivity.resultCode = FenneTecPay.PAY_ERR_CANCEL;
        resultMessage = msg;
        message.what =  MSG_PAY_FAILED;
        break;
      case -1:
        //失败
      default:
        FenneTecPayActivity.resultCode = FenneTecPay.PAY_ERR_FAILURE;
        resultMessage = msg;
        message.what =  MSG_PAY_FAILED;
        break;
    }
    // The message is dropped when no activity holds the handler.
    if(handler != null){
      handler.sendMessage(message);
    }
  }

  /**
   * 设置回调等
   */
  public static void setResultCallback(CheilPayResultCallback callback,int style){
    // A null callback or a zero style keeps the previous value rather than clearing it, so static
    // state from an earlier run can carry over.
    if(callback!=null){
      resultCallback = callback;
    }
    if(style != 0){
      progressStyle = style;
    }
  }


  // 支付方式 0 - 银联 1-钱包
  public static int payChannel = 0;

  public final void submitOrder(String orderJson){
    // Empty JSON ends the run at once with PAY_ERR_PARAMETER.
    if (TextUtils.isEmpty(orderJson)) {
      Log.e("pengtai", "requestDataEmpty");
      resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_PARAMETER;
      resultMessage = "请求数据不能为空";
      finishWithResult();
      return;
    }
    sendShowMessage();
    Log.e("pengtai_submit", "pengtai_submit_start" );
    TrustedLoggerFactory.getInstance();
    // Submission runs on a new thread, with a ResultCallback that holds this activity and the flag
    // 0.
    new Thread(new OrderSubmitTask(orderJson, new ResultCallback(this,0))).start();
  }

  public final boolean verifySign(String respData, String signature, String signType) {
    return true;
  }

  public final void startAlipay() {
    // Without pay data or a registered callback nothing starts, and the activity is left open.
    if(payInfo == null || resultCallback == null){
      return;
    }
    Log.e("pengtai_alipay", "startPay_alipay");
    final String payInfo = FenneTecPayActivity.payInfo;
    new Thread(new OrderSubmitTask(this, payInfo)).start();
  }

  public final void startUnionPay() {

    // Both the UnionPay and WeChat launches go through the handler, so the SDK call runs on the
    // main thread. With no pay data or no handler they return silently.
    if(TextUtils.isEmpty(payInfo) ){
      return;
    }
    if(handler == null){
      return;
    }
    Message msg = handler.obtainMessage();
    msg.what = MSG_UNIONPAY;
    msg.obj = payInfo;
    handler.sendMessage(msg);
  }

  public final void startWeixinPay() {
    if(TextUtils.isEmpty(payInfo) ){
      return;
      }
    if(handler == null){
      return;
    }
    Message msg = handler.obtainMessage();
    msg.what = MSG_WEIXIN;
    msg.obj =payInfo;
    handler.sendMessage(msg);
  }

  public final void payByAlipay(String payData) {
    PayTask alipay = new PayTask(this);
    // payV2 returns the result map once the Alipay flow ends. The map is forwarded to the handler,
    // where MSG_ALIPAY interprets it.
    Map<String, String> result = alipay.payV2(payData, true);
    if(handler == null){
      return;
    }
       Message msg = new Message();
       msg.what = MSG_ALIPAY;
       msg.obj = result;
       handler.sendMessage(msg);

  }

  public final void payByWeixin(String payData) {
    if(payData == null || payData.isEmpty()){
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(payData);
      // A payload that contains "retcode" returns without paying and without finishing.
      if (jsonObject.has("retcode")) {
        return;
      }

      // getString throws when any field is missing, and the outer catch reports that as
      // PAY_ERR_ERROR.
      String appId = jsonObject.getString("appid");
      WXPayEntryActivity.appId = appId;
      wxApi = WXAPIFactory.createWXAPI(this, appId, true);
      wxApi.registerApp(appId);
      // If the installed client reports a supported API level, the request is sent directly.
      // Otherwise a null signature hash for the client package ends the run as not installed,
      // while a non-null hash still sends the same request.
      if (wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = jsonObject.getString("partnerid");
        request.prepayId = jsonObject.getString("prepayid");
        request.nonceStr = jsonObject.getString("noncestr");
        request.timeStamp = jsonObject.getString("timestamp");
        request.packageValue = "Sign=WXPay";
        request.sign = jsonObject.getString("sign");
        request.extData = "app data"; // optional
        wxApi.sendReq(request);
      } else {
        if (PaymentUtil.getAppSignatureHash(this,
                wechatPackage) == null) {
          Toast.makeText(this, "您还没有安装微信客户端或者您的微信版本不支持！",
                  Toast.LENGTH_SHORT).show();
          resultCode = FenneTecPay.PAY_ERR_FAILURE;
          resultMessage =  "没有安装微信客户端";
          finishWithResult();
        } else {
          try {
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = "Sign=WXPay";
            request.sign = jsonObject.getString("sign");
            request.extData = "app data"; // optional
            wxApi.sendReq(request);
          } catch (Exception e) {
            resultCode = FenneTecPay.PAY_ERR_FAILURE;
            resultMessage =  "支付失败";
            finishWithResult();
          }

        }
      }
    } catch (Exception e) {
      Log.e("pengtai", "微信支付出错"+e.getMessage());
      resultCode = FenneTecPay.PAY_ERR_ERROR;
      resultMessage =  "支付失败";
      finishWithResult();
    }
  }


  @Override
  public void onActivityResult(int requestCode, int activityResultCode, Intent data) {
    String errString = "支付失败";
    // Missing result data is reported as a failure.
    if (data == null) {
      Log.e("pengtai", "银联返回数据为空");
      resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_FAILURE;
      resultMessage = "支付失败";
    }else{
      String payResult = data.getExtras().getString("pay_result");
      if (payResult.equalsIgnoreCase("success")) {
        // A UnionPay success is not final and is reported as PAY_ERR_HANDLING. If result_data
        // parses and verifySign passes, MSG_START_ORDER queries the order instead, and the
        // activity stays open.
        resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_HANDLING;
        errString = "支付确认中";
        // 结果result_data为成功时，去商户后台查询一下再展示成功；
        if (data.hasExtra("result_data")) {
          String result = data.getExtras().getString("result_data");
          try {
            JSONObject resultJson = new JSONObject(result);
            String sign = resultJson.getString("sign");
            String dataOrg = resultJson.getString("data");
            boolean ret = verifySign(dataOrg, sign, "01");
            if (ret) {
              // 验证通过后去查询一下支付的结果
              //这里可以直接走消息处理
              Message msg = Message.obtain();
              msg.what = MSG_START_ORDER;
              if (handler != null) {
                handler.sendMessage(msg);
              }
              return;
            }
          } catch (JSONException e) {
            // A parse error falls through and finishes with the pending-confirmation result.
            Log.e("pengtai", "银联返回数据解析异常"+result);
          }
        }
      } else if (payResult.equalsIgnoreCase("fail")) {
        resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_FAILURE;
        errString = "支付失败";
      } else if (payResult.equalsIgnoreCase("cancel")) {
        resultCode = com.fennetec.sdk.pay.demo.FenneTecPay.PAY_ERR_CANCEL;
        errString = "用户取消了支付";
      } else {
        // An unrecognised pay_result keeps the previous resultCode and reports an empty message.
        errString = "";
      }
      resultMessage = errString;
      Log.e("pengtai_uppay",payResult);
    }
    finishWithResult();

  }

}
