package com.sec.android.app.billing;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the payment gateways' own pages, which call no bridge of the app: the
 * platform's handling of their dialogs and progress.
 */
public class PaymentWebChromeClient extends WebChromeClient
{
}
