/*
 * Opens the PG_PARAM URL in a browser that supports Custom Tabs by building the ACTION_VIEW intent
 * by hand with the Custom Tabs extra keys. It then finishes at once. The result is RESULT_OK when
 * startActivity did not throw, and RESULT_CANCELED when no Custom Tabs package is found or the
 * launch throws. All work happens in onCreate; the other overrides only log.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.sec.android.app.billing.R;

import pay.order.TrustedLoggerFactory;

import app.payment.util.PaymentUtil;

import androidx.appcompat.content.res.AppCompatResources;

import org.slf4j.helpers.CommonHelpers;

public class SimpleCustomTabActivity extends AppCompatActivity {

    public TrustedLoggerFactory customTabHelper;

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        CommonHelpers.logInfo("[SimpleCustomTabActivity] onCreate");

        setContentView(R.layout.billing_layout);

        customTabHelper = new TrustedLoggerFactory(3);

        CommonHelpers.logInfo("[SimpleCustomTabActivity] registerCreditCardFromCustomTab");
        String url = getIntent().getStringExtra("PG_PARAM");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The value 1 asks the tab to show the page title.
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);

        // Close button icon: bitmaps are used as is, vector drawables are rendered into a bitmap
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_ios_new_black_24dp);
        // A vector icon is drawn at its intrinsic pixel size; for example, a 24dp icon at density
        // 3 becomes a 72 by 72 bitmap.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!(drawable instanceof VectorDrawable)) {
                // On API 21 and above, a drawable that is neither a BitmapDrawable nor a
                // VectorDrawable makes onCreate throw.
                throw new IllegalArgumentException("Unable to convert to bitmap");
            }
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            // Below API 21 no icon is attached, so the browser uses its default close button.
            bitmap = null;
        }
        if (bitmap != null) {
            intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", bitmap);
        }
        intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
        intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
        // The SESSION key must be present, even holding a null binder, for the browser to treat
        // the intent as a Custom Tab.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", false);
        intent.putExtras(new Bundle());
        // The value 2 turns the share button off.
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getAdjustedDefault();
            // Uses the first locale's language tag, such as "en-US". It is added to the browser
            // headers bundle only if that bundle has no Accept-Language yet.
            String acceptLanguages = locales.size() > 0 ? locales.get(0).toLanguageTag() : null;
            if (!TextUtils.isEmpty(acceptLanguages)) {
                String extraBrowserHeadersKey = "com.android.browser.headers";
                Bundle extraHeaders =
                        intent.hasExtra(extraBrowserHeadersKey)
                                ? intent.getBundleExtra(extraBrowserHeadersKey)
                                : new Bundle();
                if (!extraHeaders.containsKey("Accept-Language")) {
                    extraHeaders.putString("Accept-Language", acceptLanguages);
                    intent.putExtra(extraBrowserHeadersKey, extraHeaders);
                }
            }
        }

        // NO_HISTORY keeps the browser's activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri uri = Uri.parse(url);
        // A null package means no Custom Tabs browser is available, and the activity cancels
        // without launching.
        String packageName = PaymentUtil.getCustomTabsPackage(this);
        if (packageName != null) {
            intent.setPackage(packageName);
            try {
                intent.setData(uri);
                // Any launch failure, such as no activity matching the intent, sets
                // RESULT_CANCELED and returns before the OK path runs.
                startActivity(intent, null);
            } catch (Exception e) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // RESULT_OK only means the browser was started, not that anything completed there.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        CommonHelpers.logInfo("[SimpleCustomTabActivity] onStop");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CommonHelpers.logInfo("[SimpleCustomTabActivity] onDestroy");
    }
}
