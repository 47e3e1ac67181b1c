/*
 * Dialog click handler that makes the page in the web view run window.android.reInit() through a
 * javascript: URL.
 */
package app.payment2;

import android.content.DialogInterface;
import android.webkit.WebView;

import org.slf4j.helpers.CommonHelpers;

public final class ReInitDialogListener
        implements DialogInterface.OnClickListener
{
  /**
   * The only constructor sets this to true, so every click loads the script.
   */
  public final boolean enabled;
  public final WebView webView;

  public ReInitDialogListener(WebView webView)
  {
    this.enabled = true;
    this.webView = webView;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    CommonHelpers.logInfo("[BaseActivity] showAlertDialog, positive button");

    if (this.enabled)
      this.webView.loadUrl("javascript:window.android.reInit()");
  }
}
