/*
 * Groups several unrelated callbacks into one class whose behavior depends on which object is
 * passed as target and on kind: each method casts target to the one type it needs, so an instance
 * must be built with the matching object before that method is called. The no-argument form keeps
 * a concurrent map that createFromFontFamily fills with font families keyed by native typeface
 * handle. The font helpers choose the closest weight and style, copy the font bytes to a temporary
 * file, load a Typeface from it and delete the file. The menu hover methods schedule and cancel a
 * delayed submenu task on a shared handler. onResult branches on kind: it signature-checks a
 * downloaded package before installing, or hands a result to the UI thread, or parses tax
 * information.
 */
package app.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.StringHelpers;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import app.payment.util.PaymentUtil;
import app.payment2.CallbackTask;
import app.samsungpay.SamsungPayInApp;
import pay.order.TrustedLoggerFactory;

import com.fennetec.sdk.pay.demo.CheilPayResultCallback;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.service.CacheSyncTask;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.InstallUpdateUtil;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RegisterState;
import com.sec.android.app.billing.unifiedpayment.util.GearServiceConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import menu.MenuPopupState;
import menu.SubMenuHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

/**
 * Exactly one of the implemented interfaces applies to a given instance, decided by the
 * constructor's target; calling any other callback casts target to a type it is not and throws
 * ClassCastException.
 */
public class PaymentCallbacks implements MenuPresenter.Callback, IRunnableCallback, MenuItemHoverListener, CheilPayResultCallback {
    public static PaymentCallbacks instance;
    /**
     * Read only by onResult, where 4 and 5 select their own branches and every other value falls
     * through to the tax-information branch.
     */
    public final int kind;
    /**
     * Shared by all methods but typed differently by each: a menu presenter, a popup state, a map,
     * a Context, a dialog task, and so on.
     */
    public final Object target;

    public PaymentCallbacks() {
        // Kind 10 matches neither case of onResult, so this instance only suits
        // createFromFontFamily, which needs the map target below.
        this.kind = 10;
        this.target = new ConcurrentHashMap();
    }

    public PaymentCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Typeface can load only from a path here, so the stream is first written to a temp file. The
     * result is null if the file cannot be created, the copy fails or loading throws a
     * RuntimeException.
     */
    public static Typeface createFromStream(Context context, InputStream stream) {
        File tempFile = PaymentUtil.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!PaymentUtil.copyStreamToFile(tempFile, stream)) {
                return null;
            }
            Typeface typeface = Typeface.createFromFile(tempFile.getPath());
            return typeface;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on every exit once the file exists, including success, so no temp file outlives
            // the call.
            tempFile.delete();
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. Appending the
     * separator stops a sibling such as "files2" from matching "files", and the directory itself
     * does not count as inside.
     */
    private static boolean isWithinDirectory(File directory, String path) {
        try {
            String base = directory.getCanonicalPath();
            String candidate = new File(path).getCanonicalPath();
            return candidate.startsWith(base + File.separator);
        } catch (IOException e) {
            // An unresolvable path is treated as outside the directory.
            return false;
        }
    }

    /**
     * Style bit 1 selects weight 700 rather than 400, and bit 2 asks for italic; each option's
     * weight comes from the accessor's getOrder and its italic flag from isEnabled. Example:
     * target 700 upright, option A weight 600 upright scores 200 and option B weight 700 italic
     * scores 1, so B wins.
     */
    public static Object findBestMatch(Object[] options, int style, TrustedLoggerFactory fontAccessor) {
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        Object bestMatch = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object option : options) {
            // Weight distance counts double; an italic mismatch adds one.
            int score = (Math.abs(fontAccessor.getOrder(option) - targetWeight) * 2) + (fontAccessor.isEnabled(option) == targetItalic ? 0 : 1);
            // The strict comparison keeps the earliest option on ties; an empty array returns
            // null.
            if (bestMatch == null || bestScore > score) {
                bestMatch = option;
                bestScore = score;
            }
        }
        return bestMatch;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes its root menu before the presenter's own callback is told.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((BaseMenuPresenter) this.target).getCallback();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menu, MenuItem menuItem) {
        MenuPopupState lifecycleOwner = (MenuPopupState) this.target;
        // A null token clears every pending hover task on this handler, so only the newest hover
        // can open a submenu.
        lifecycleOwner.handler.removeCallbacksAndMessages(null);
        ArrayList items = lifecycleOwner.showingMenus;
        int size = items.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            // Menus are matched by identity; a menu not currently showing ends the method without
            // scheduling anything.
            if (menu == ((SubMenuHelper) items.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        int nextIndex = index + 1;
        // The following popup, if any, goes to the task. Example: three showing menus and a hover
        // in index 2 gives nextIndex 3, which is past the end, so null is passed.
        SubMenuHelper nextLifecycleOwner = nextIndex < items.size() ? (SubMenuHelper) items.get(nextIndex) : null;
        CacheSyncTask cacheSyncTask = new CacheSyncTask(1, this, nextLifecycleOwner, menuItem, menu);
        long postTime = SystemClock.uptimeMillis() + 200;
        // The menu is the message token, which lets onItemHoverExit cancel exactly this task
        // within its 200 ms delay.
        lifecycleOwner.handler.postAtTime(cacheSyncTask, menu, postTime);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        // A null menu is declined without asking the presenter's callback.
        if (menu == null) {
            return false;
        }
        ((SubMenuBuilder) menu).getItem().getClass();
        BaseMenuPresenter popupHelper = (BaseMenuPresenter) this.target;
        // getClass here only forces a NullPointerException if the presenter is null; the decision
        // is left to the presenter's callback, defaulting to false.
        popupHelper.getClass();
        MenuPresenter.Callback callback = popupHelper.getCallback();
        return callback != null ? callback.onOpenSubMenu(menu) : false;
    }

    public Typeface createFromFontFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family, Resources resources, int style) {
        // Returns null when the family has no entries, because findBestMatch then finds nothing.
        FontResourcesParserCompat.FontFileResourceEntry bestEntry = (FontResourcesParserCompat.FontFileResourceEntry) findBestMatch(family.getEntries(), style, new TrustedLoggerFactory(5));
        if (bestEntry == null) {
            return null;
        }
        // The resource id of the chosen entry, passed on as the font file to load.
        int fileIndex = bestEntry.getResourceId();
        // Loads the font file and caches the typeface under its resource.
        Typeface impl = TypefaceCompat.createFromResourcesFontFile(context, resources, fileIndex, bestEntry.getFileName(), style);
        // Stays 0 if loading failed or the reflective read below fails, and 0 means no map entry
        // is recorded.
        long nativeInstance = 0;
        if (impl != null) {
            // Reads the typeface's native handle to key the family lookup.
            try {
                Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                nativeInstance = ((Number) declaredField.get(impl)).longValue();
            } catch (NoSuchFieldException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            } catch (IllegalAccessException e2) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e2);
            }
        }
        // The map lets a later lookup recover the family from a typeface's native handle; the
        // typeface itself is returned whether or not it was recorded.
        if (nativeInstance != 0) {
            ((ConcurrentHashMap) this.target).put(Long.valueOf(nativeInstance), family);
        }
        return impl;
    }

    @Override
    public void onItemHoverExit(MenuBuilder menu, MenuItem pendingMenuItem) {
        ((MenuPopupState) this.target).handler.removeCallbacksAndMessages(menu);
    }

    public Typeface createFromFontInfo(Context context, FontsContractCompat.FontInfo[] fonts, int style) {
        // An empty array returns null before any content lookup.
        if (fonts.length < 1) {
            return null;
        }
        FontsContractCompat.FontInfo font = (FontsContractCompat.FontInfo) findBestMatch(fonts, style, new TrustedLoggerFactory(4));
        InputStream inputStream = null;
        try {
            // Opens the chosen font's content URI; an IOException from opening or reading yields
            // null.
            inputStream = context.getContentResolver().openInputStream(font.getUri());
            Typeface createFromStream = createFromStream(context, inputStream);
            return createFromStream;
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream on every path, since createFromStream reads it but does not close
            // it.
            PaymentUtil.closeQuietly(inputStream);
        }
    }

    public Typeface createFromResources(Context context, Resources resources, int targetId, String path, int style) {
        // Same temp-file pattern as createFromStream, but the bytes come from the raw resource
        // named by targetId.
        File tempFile = PaymentUtil.createTempFontFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!PaymentUtil.copyRawResourceToFile(tempFile, resources, targetId)) {
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(tempFile.getPath());
            return createFromFile;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public String readFirstUrlContent(ArrayList pluginUrls) {
        // Tries the URLs in list order and stops at the first one whose text is non-null; an empty
        // list returns null.
        Iterator iterator = pluginUrls.iterator();
        while (iterator.hasNext()) {
            URL pluginUrl = (URL) iterator.next();
            InputStream inputStream = null;
            try {
                inputStream = pluginUrl.openStream();
                String contents = CommonHelpers.readText(inputStream);
                // A null read skips to the next URL; the finally block still closes this stream.
                if (contents == null) {
                    continue;
                } else {
                    ((AccountWebChromeClient) this.target).getClass();
                    return contents;
                }
            } catch (Exception e) {
                // Any failure on one URL aborts the whole scan, with that URL named in the
                // message.
                throw new RuntimeException("Problems reading plugin implementation from: " + pluginUrl, e);
            } finally {
                // Runs before each continue, return and throw.
                PaymentUtil.closeStream(inputStream);
            }
        }
        return null;
    }

    public ArrayList readAllUrlContents(ArrayList pluginUrls) {
        // Keeps list order and skips URLs whose text is null.
        ArrayList contents = new ArrayList();
        Iterator it = pluginUrls.iterator();
        while (it.hasNext()) {
            URL pluginUrl = (URL) it.next();
            InputStream inputStream = null;
            try {
                inputStream = pluginUrl.openStream();
                String content = CommonHelpers.readText(inputStream);
                if (content != null) {
                    ((AccountWebChromeClient) this.target).getClass();
                    contents.add(content);
                }
            } catch (Exception e) {
                // The first failing URL discards everything gathered so far.
                throw new RuntimeException("Problems reading plugin implementation from: " + pluginUrl, e);
            } finally {
                PaymentUtil.closeStream(inputStream);
            }
        }
        return contents;
    }

    public void onUpdateDialogClick(int which) {
        RegisterState dialogTask = (RegisterState) this.target;
        // -2 is the negative button and -1 the positive one; any other value does nothing.
        if (which != -2) {
            if (which == -1) {
                CommonHelpers.logInfo("[PackageInstallUtil] showUpdateDialog, onClick, positive button");
                InstallUpdateUtil installUpdateUtil = dialogTask.installUtil;
                installUpdateUtil.getClass();
                CommonHelpers.logInfo("[PackageInstallUtil] getDownloadUrl");
                // Theme is picked by dark mode; the dialog cannot be cancelled, so it stays until
                // the download flow dismisses it.
                installUpdateUtil.progressDialog = new ProgressDialog(installUpdateUtil.activity, CommonUtil.isDarkMode(installUpdateUtil.activity) ? 4 : 5);
                installUpdateUtil.progressDialog.setCancelable(false);
                installUpdateUtil.progressDialog.setMessage(installUpdateUtil.activity.getString(R.string.dream_ph_body_downloading_samsung_checkout_ing));
                installUpdateUtil.progressDialog.show();
                // Base address comes from a system property when set, otherwise from the default.
                installUpdateUtil.updateCheckUrl = System.getProperty("stub.server.url", "https://updates.example") + "/stub/stubDownload.as";
                String mcc = installUpdateUtil.deviceInfo.getMcc();
                String mnc = installUpdateUtil.deviceInfo.getMnc();
                String csc = installUpdateUtil.deviceInfo.getCsc();
                Uri.Builder builder = Uri.parse(installUpdateUtil.updateCheckUrl).buildUpon();
                builder.appendQueryParameter("appId", "com.sec.android.app.billing");
                builder.appendQueryParameter("callerId", "com.sec.android.app.billing");
                builder.appendQueryParameter("encImei", CommonHelpers.encImei(InstallUpdateUtil.getPrimaryUniqueId(installUpdateUtil.activity), Build.SERIAL));
                builder.appendQueryParameter("deviceId", installUpdateUtil.deviceInfo.getDeviceID());
                // Approximates wall-clock boot time. Example: current time 1,000,000 ms and
                // elapsed realtime 400,000 ms give 600,000.
                builder.appendQueryParameter("systemId", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                builder.appendQueryParameter("versionCode", "568430000");
                builder.appendQueryParameter("callerVersion", "568430000");
                builder.appendQueryParameter("abiType", InstallUpdateUtil.getAbiType());
                builder.appendQueryParameter("extuk", Settings.Secure.getString(installUpdateUtil.activity.getContentResolver(), "android_id"));
                builder.appendQueryParameter("oneUiVersion", String.format("%d", new Object[]{Integer.valueOf(InstallUpdateUtil.getOneUiVersion())}));
                // If either code is missing, both are sent empty so they never go out half filled.
                if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
                    builder.appendQueryParameter("mcc", "");
                    builder.appendQueryParameter("mnc", "");
                } else {
                    builder.appendQueryParameter("mcc", mcc);
                    builder.appendQueryParameter("mnc", mnc);
                }
                // An empty CSC is sent as "NONE" rather than left blank.
                if (TextUtils.isEmpty(csc)) {
                    builder.appendQueryParameter("csc", "NONE");
                } else {
                    builder.appendQueryParameter("csc", csc);
                }
                builder.appendQueryParameter("cc", installUpdateUtil.countryCode);
                builder.appendQueryParameter("sdkVer", installUpdateUtil.deviceInfo.getOsVersion());
                builder.appendQueryParameter("isAutoUpdate", "0");
                builder.appendQueryParameter("pd", "0");
                // The request runs on its own thread, off the UI thread; its response is handed to
                // a GearServiceConnection built with installUpdateUtil and 1.
                new Thread(new RequestRunnable(installUpdateUtil.activity, String.valueOf(builder), "", new GearServiceConnection(installUpdateUtil, 1))).start();
            }
        } else {
            CommonHelpers.logInfo("[PackageInstallUtil] showUpdateDialog, onClick, negative button");
            // Declining the update ends the activity with result code 2.
            dialogTask.installUtil.activity.setResult(2);
            dialogTask.installUtil.activity.finish();
        }
    }

    public void saveAuthorization(String id, Long time, String order) {
        // The preferences file is named after the decimal hash code of id. Ids that share a hash
        // code share one file, and a null id or order throws.
        SharedPreferences.Editor editor = ((Context) this.target).getSharedPreferences(Integer.toString(id.hashCode()), 0).edit();
        // Only hash codes of id and order are stored, never the strings themselves.
        editor.putInt("USER_ID", id.hashCode());
        editor.putInt("COUNTRY", order.hashCode());
        editor.putLong("AUTHORIZATION_TIME", time.longValue());
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void onCheilPayResult(int resultCode, String resultMessage) {
        androidx.fragment.app.PengtaiPayment resultHolder = (androidx.fragment.app.PengtaiPayment) this.target;
        // A finishing activity only logs, so neither the web view nor the payment activity is
        // touched.
        if (((Activity) resultHolder.activity).isFinishing()) {
            CommonHelpers.logInfo("[PengtaiInApp] onCheilPayResult, isFinishing");
        } else if (resultCode == 9000) {
            CommonHelpers.logInfo("[PengtaiInApp] onCheilPayResult, resultCode = " + resultCode);
            ((WebView) resultHolder.webView).loadUrl("javascript:window.android.jsPengtaiResult(5)");
        } else {
            CommonHelpers.logInfo("[PengtaiInApp] onCheilPayResult, resultCode = " + resultCode);
            ((PaymentActivity) resultHolder.paymentActivity).onPengtaiResult(false, resultMessage + "(Code = " + resultCode + ")");
        }
    }

    @Override
    public void onResult(String result, int statusCode) {
        // kind was fixed at construction, and each case casts target to the type that branch
        // needs.
        switch (this.kind) {
            case 4:
                CommonHelpers.logInfo("[PackageInstallUtil] startDownload, IRunnableCallback, onResult");
                InstallUpdateUtil installUpdateUtil = (InstallUpdateUtil) this.target;
                installUpdateUtil.getClass();
                CommonHelpers.logInfo("[PackageInstallUtil] checkSignature");
                // The result is treated as a file name under the app's files directory. Example:
                // "a.apk" becomes the files path, the separator, then "a.apk".
                installUpdateUtil.sessionKey = StringHelpers.appendToString(new StringBuilder().append(installUpdateUtil.activity.getFilesDir().getPath()), File.separator, result);
                StringHelpers.appendAndLogInfo(new StringBuilder("[PackageInstallUtil] checkSignature, mPath = "), installUpdateUtil.sessionKey);
                String modifiedDeviceKey = "";
                // A name that escapes the files directory, such as one starting with "..", gets no
                // package info and lands in the rejection path. The flag 64 requests signatures,
                // which signatures[0] below relies on.
                PackageInfo packageArchiveInfo = isWithinDirectory(installUpdateUtil.activity.getFilesDir(), installUpdateUtil.sessionKey)
                        ? installUpdateUtil.activity.getPackageManager().getPackageArchiveInfo(installUpdateUtil.sessionKey, 64)
                        : null;
                // Installs only when the downloaded package's signature matches the expected one.
                signatureCheck:
                if (packageArchiveInfo != null) {
                    try {
                        // Only the first signer's certificate is examined.
                        X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(packageArchiveInfo.signatures[0].toByteArray()));
                        if (x509Certificate == null) {
                            break signatureCheck;
                        }
                        // Builds the comparison key by joining decimal byte values. Example: bytes
                        // 1 and -2 give "1-2"; deviceKey must hold the same form.
                        for (byte b : x509Certificate.getSignature()) {
                            modifiedDeviceKey = modifiedDeviceKey + b;
                        }
                        if (!installUpdateUtil.deviceKey.equals(modifiedDeviceKey)) {
                            break signatureCheck;
                        }
                        // The signature must also verify under the certificate's own key, which
                        // binds the matched signature to the public key the package carries.
                        x509Certificate.verify(x509Certificate.getPublicKey());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                        CommonHelpers.logError("[PackageInstallUtil] checkSignature, CertificateException");
                        break signatureCheck;
                    }
                    CommonHelpers.logInfo("[PackageInstallUtil] startInstall");
                    // The restart preference is written once per pending update, and the flag is
                    // cleared so it is not written again.
                    if (installUpdateUtil.pending) {
                        installUpdateUtil.pending = false;
                        CommonHelpers.setStringPreference(installUpdateUtil.activity.getApplicationContext(), "NAME_CACHE_DATA", "MDE_PUSH_RESTART", "Y");
                    }
                    // Installation is posted to the main thread rather than run on the callback's
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new RegisterState(installUpdateUtil, 1));
                    return;
                }
                // Every rejection lands here: a path outside the directory, no package info, a
                // null certificate, a mismatch, or a certificate or signature failure. All of them
                // dismiss the progress dialog and report false.
                CommonHelpers.logInfo("[PackageInstallUtil] getDownloadResult, IRunnableCallback, onResult, signature failure");
                InstallUpdateUtil.dismissProgress(installUpdateUtil.progressDialog);
                installUpdateUtil.responseCallback.onSelfUpdateResult(false);
                return;
            case 5:
                ((GuestCreditCardRegisterActivity) this.target).runOnUiThread(new CallbackTask(3, this, result));
                return;
            default:
                SamsungPayInApp samsungPayInApp = (SamsungPayInApp) this.target;
                samsungPayInApp.getClass();
                try {
                    CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, taxInfo = " + result);
                    // Only a formatted tax object returns without resetting the address update
                    // status. The other caught exceptions also return without resetting it.
                    if (TextUtils.isEmpty(result)) {
                        CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, taxInfo is null.");
                        samsungPayInApp.updateAddressControlWithErrorCode(samsungPayInApp.sheet);
                    } else {
                        JSONObject taxInfo = new JSONObject(result);
                        if (taxInfo.has("tax")) {
                            String formattedTaxInfo = samsungPayInApp.getTaxInfoJson(taxInfo);
                            if (formattedTaxInfo != null) {
                                CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, make json: " + formattedTaxInfo);
                                samsungPayInApp.taxInfo.taxJson = formattedTaxInfo;
                                return;
                            } else {
                                CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, invalid JSON object");
                                samsungPayInApp.updateAddressControlWithErrorCode(samsungPayInApp.sheet);
                            }
                        } else {
                            CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, can not get the tax or exception occurred.");
                            samsungPayInApp.updateAddressControlWithErrorCode(samsungPayInApp.sheet);
                        }
                    }
                    // Reached only after a missing, tax-less or unformattable result, each of
                    // which has already reported an error.
                    samsungPayInApp.setAddressUpdateStatus(false);
                    return;
                } catch (IllegalStateException e4) {
                    e4.printStackTrace();
                    CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, IllegalStateException");
                    return;
                } catch (NullPointerException e5) {
                    e5.printStackTrace();
                    CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, NullPointerException");
                    return;
                } catch (JSONException e6) {
                    e6.printStackTrace();
                    CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfo, JSONException");
                    // Malformed JSON is handled like a missing result: an error is shown and the
                    // address update status is reset.
                    samsungPayInApp.updateAddressControlWithErrorCode(samsungPayInApp.sheet);
                    samsungPayInApp.setAddressUpdateStatus(false);
                    return;
                }
        }
    }
}
