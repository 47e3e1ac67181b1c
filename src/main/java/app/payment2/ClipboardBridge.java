/*
 * Exposes clipboard writes to JavaScript running in a WebView. Each method takes a string from the
 * page, puts it on the primary clip and returns true, or returns false when the input is refused
 * or any exception is thrown, so errors never reach the page.
 */
package app.payment2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

/**
 * JavaScript Clipboard 대체 Bridge 클래스
 */
public final class ClipboardBridge {

    /**
     * Supplies the clipboard service and, for URI copies, the content resolver.
     */
    public final Context context;

    public ClipboardBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean copyTextToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean copyUriToClipboard(String uri) {
        Context ctx = context;
        // Strings that URLUtil does not accept as URLs, and content or file URIs, are rejected before the clipboard is used.
        if (!URLUtil.isValidUrl(uri) || URLUtil.isContentUrl(uri) || uri.startsWith("file:")) {
            return false;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            Uri uriData = Uri.parse(uri);
            // newUri is given the content resolver so it can look up a MIME type for the URI; the
            // clip label is URI.
            ClipData clip = ClipData.newUri(ctx.getContentResolver(), "URI", uriData);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
