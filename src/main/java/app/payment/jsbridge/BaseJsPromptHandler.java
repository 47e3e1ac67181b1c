package app.payment.jsbridge;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the payment pages: a page's prompt() that is not a bridge call gets the
 * platform's default handling.
 */
public class BaseJsPromptHandler extends WebChromeClient {
}
