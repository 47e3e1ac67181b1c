/*
 * Starts one app component in the Robolectric sandbox and prints what it did. The component class,
 * action and extras are read from system properties and put into an explicit intent. The component
 * is then driven by kind: an activity is set up, a service is bound, a receiver is called directly
 * and a provider is set up. The main looper is idled after an activity, service or receiver so
 * that posted work runs. The run then prints each activity and service started, each broadcast
 * sent and each notification posted. With no component given, it prints only the application
 * class.
 */
package com.sec.android.app.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;

/**
 * The host's part of a caller app: starts one component of the app in a Robolectric sandbox and
 * prints what came back. Not a test; run it through the README's start command:
 * mvn -q test -Dtest=Launch -Dcomponent=CLASS [-Daction=ACTION] [-Dextras='{"k":"v"}' or k=v,k2=v2]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Adds the platform's system CA store ("AndroidCAStore"), which the app's store client opens
     * and Robolectric's security providers lack: the platform's own key store class, listing the
     * certificates in the platform's CA folder (none on this host).
     */
    public static void addPlatformCaStore() {
        // The security provider list is shared by the whole JVM, so the store is added once and
        // stays for later runs.
        if (Security.getProvider("AndroidCAStore") == null) {
            // Provider's constructors are protected, so an empty anonymous subclass is needed.
            Provider provider = new Provider("AndroidCAStore", "1.0", "the platform's CA store") { };
            // This only maps the KeyStore type AndroidCAStore to a class name; the class is loaded
            // when a key store of that type is requested.
            provider.put("KeyStore.AndroidCAStore", "com.android.org.conscrypt.TrustedCertificateKeyStoreSpi");
            Security.addProvider(provider);
        }
    }

    @Test
    public void launch() throws Exception {
        // Sends the app's Log output to standard output, mixed in with the [launch] lines.
        ShadowLog.stream = System.out;
        addPlatformCaStore();
        Application app = RuntimeEnvironment.getApplication();
        out("application: " + app.getClass().getName());
        String name = System.getProperty("component", "");
        // An empty component just shows that the sandbox and application start.
        if (name.isEmpty()) {
            return;
        }
        Class<?> cls = Class.forName(name);
        // When no action property is set, the action is null.
        Intent intent = new Intent(System.getProperty("action"));
        // The class name makes the intent explicit, so no intent filter has to match.
        intent.setClassName(app.getPackageName(), name);
        putExtras(intent, System.getProperty("extras", ""));
        if (Activity.class.isAssignableFrom(cls)) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
            // Runs work the activity posted while starting, so the result printed includes it.
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            // An activity that never sets a result reports RESULT_CANCELED (0) and a null intent,
            // printed as "null".
            out("result: " + shadowOf(activity).getResultCode() + " " + describe(shadowOf(activity).getResultIntent()));
            out("finishing: " + activity.isFinishing());
            WebView webView = findWebView(activity.getWindow().getDecorView());
            if (webView != null) {
                out("webview url: " + shadowOf(webView).getLastLoadedUrl());
                // Last load data is null when the page came from loadUrl instead of loadData.
                out("webview data: " + (shadowOf(webView).getLastLoadData() == null ? null
                        : shadowOf(webView).getLastLoadData().data));
            }
        } else if (Service.class.isAssignableFrom(cls)) {
            // The binder printed is the one onBind returns for this same intent.
            IBinder binder = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().bind().get()
                    .onBind(intent);
            ShadowLooper.idleMainLooper();
            out("binder: " + (binder == null ? null : binder.getClass().getName()));
            if (binder != null) {
                out("interface: " + binder.getInterfaceDescriptor());
            }
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            ShadowLooper.idleMainLooper();
        } else if (ContentProvider.class.isAssignableFrom(cls)) {
            ContentProvider provider = Robolectric.setupContentProvider(cls.asSubclass(ContentProvider.class));
            // The launcher never sets a data URI, so getType receives null.
            out("provider: " + provider.getClass().getName() + " type " + provider.getType(intent.getData()));
        } else {
            throw new IllegalArgumentException("not a component: " + name);
        }
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // prints each start once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            out("started activity: " + describe(started));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            out("started service: " + describe(started));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            out("broadcast: " + describe(sent));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
    }

    private static void putExtras(Intent intent, String extras) throws Exception {
        // After trimming, a leading brace selects JSON. For {"n":3,"b":true,"d":1.5}, n becomes an
        // int extra and b a boolean, but d becomes the string "1.5". Numbers too large for an int
        // also become strings.
        if (extras.trim().startsWith("{")) {
            JSONObject json = new JSONObject(extras);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } else if (!extras.isEmpty()) {
            // Pairs are split on commas and then on the first "=": "a=1,b,c=x=y" gives a="1", b=""
            // and c="x=y". A value therefore cannot contain a comma.
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends each extra as key=value after the intent's own text.
     */
    private static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static void out(String line) {
        System.out.println("[launch] " + line);
    }
}
