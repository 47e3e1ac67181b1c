/*
 * Dialog click handler that stops and destroys the web view, if one was given, and then reports
 * error 0001 through BaseActivity.sendErrorMessage.
 */
package app.payment2;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;

import org.slf4j.helpers.CommonHelpers;

public final class ErrorDialogListener
        implements DialogInterface.OnClickListener
{
  public final WebView webView;
  public final Activity activity;

  public ErrorDialogListener(WebView webView, Activity activity)
  {
    this.webView = webView;
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    CommonHelpers.logInfo("[BaseActivity] showErrorDialog, positive button");

    // A null web view is accepted; the error is sent either way, and a destroyed view cannot be
    // used again.
    if (this.webView != null)
    {
      this.webView.stopLoading();
      this.webView.destroy();
    }
    BaseActivity.sendErrorMessage(this.activity, "0001", "UP Server Error");
  }
}
