/*
 * Packs several callback roles into one class whose two Object fields, delegate and host, are cast
 * differently by each method, so a method only works on an instance built for its role. The
 * action-mode methods forward to a wrapped callback and tear down an action-mode state.
 * onApplyWindowInsets measures the insets a pager's children leave unconsumed. The two loaders
 * read class names from classpath resources and instantiate them, storeAccountInfo saves token
 * data as JSON, and onResult turns a JSON response into a reply Message; the static parser and the
 * color constructors only fill the two fields.
 */
package app.payment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionModeState;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationBuilder;

import plugins.PluginInterface;


/** Holds two values whose meaning depends on the constructor that was used. */
public final class CallbackHelper
        implements ActionMode.Callback, OnApplyWindowInsetsListener, IRunnableCallback {
    /**
     * Cast per method to ActionMode.Callback, Rect, AccountWebChromeClient, Context,
     * NotificationBuilder or the request Message; the parser stores the function name here and the
     * color constructors an int[] of colors.
     */
    public Object delegate;
    /**
     * Cast per method to ActionModeState, ViewPager, the alias Set, an inner CallbackHelper
     * (loadInstance) or the reply target (onResult); the parser stores its decoded parameter list
     * here and the color constructors a float[] of positions.
     */
    public Object host;

    /** Parses the given serialized data and creates an instance for parsed action. */
    public static CallbackHelper parseFunctionCall(String serializedData) {
        try {
            JSONObject json = new JSONObject(serializedData);
            // Returns null for text that is not a JSON object, for a missing or null "func", and
            // when "param" is absent, because getJSONArray then throws JSONException.
            if (!json.isNull("func")) {
                CallbackHelper instance = new CallbackHelper();
                instance.delegate = json.getString("func");
                instance.host = new ArrayList();
                JSONArray jsonArray = json.getJSONArray("param");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each param entry is Base64-decoded and turned into a String with the
                        // platform default charset, in array order.
                        String str =
                                new String(Base64.decode(jsonArray.getString(i), Base64.DEFAULT));
                        ((ArrayList) instance.host).add(str);
                    }
                }
                return instance;
            }
        } catch (JSONException e) {
            org.slf4j.helpers.CommonHelpers.logError("[JavaScriptDataParser] parse, JSONException");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Requires delegate to be an ActionMode.Callback; the other action-mode methods forward the
        // same way.
        return ((ActionMode.Callback) delegate).onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menuBuilder) {
        return ((ActionMode.Callback) delegate).onCreateActionMode(actionMode, menuBuilder);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        ((ActionMode.Callback) delegate).onDestroyActionMode(actionMode);
        // Only valid when host was stored as an ActionModeState, as the cast requires.
        ActionModeState androidActionModeHost = (ActionModeState) host;
        // Drops a popup-show callback still queued on the decor view, so it cannot run after the
        // mode is destroyed.
        if (androidActionModeHost.popup != null) {
            androidActionModeHost.window
                    .getDecorView()
                    .removeCallbacks(androidActionModeHost.showPopup);
        }
        if (androidActionModeHost.modeView != null) {
            // The earlier fade is cancelled first so two animators never drive the same view's
            // alpha; the new one is stored so a later call can cancel it in turn.
            ViewPropertyAnimatorCompat previousAnimator = androidActionModeHost.fadeAnimation;
            if (previousAnimator != null) {
                previousAnimator.cancel();
            }
            // Fade the action mode view out.
            ViewPropertyAnimatorCompat animator =
                    ViewCompat.animate(androidActionModeHost.modeView);
            animator.alpha(0.0F);
            androidActionModeHost.fadeAnimation = animator;
            animator.setListener(new androidx.appcompat.app.ActionModeFadeOutListener(this, 2));
        }
        // Cleared whether or not a popup or mode view existed, and only after the wrapped callback
        // has run.
        androidActionModeHost.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menuBuilder) {
        return ((ActionMode.Callback) delegate).onPrepareActionMode(actionMode, menuBuilder);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The pager consumes first; if it consumed everything, the children are not asked and the
        // result is returned unchanged.
        WindowInsetsCompat insets = ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
        if (insets.isConsumed()) {
            return insets;
        }
        // This Rect comes from the ViewPager constructor and is reused across calls, so all four
        // sides are overwritten before narrowing.
        Rect rect = (Rect) this.delegate;
        rect.left = insets.getSystemWindowInsetLeft();
        rect.top = insets.getSystemWindowInsetTop();
        rect.right = insets.getSystemWindowInsetRight();
        rect.bottom = insets.getSystemWindowInsetBottom();
        ViewPager viewPager = (ViewPager) this.host;
        int childCount = viewPager.getChildCount();
        // Keep only the insets that no child consumed.
        for (int i = 0; i < childCount; i++) {
            WindowInsetsCompat childInsets =
                    ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), insets);
            // Example: the pager sees left 24 and its children return 24 and 0, so rect.left ends
            // at 0; with no children the rect keeps the pager's own insets.
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
        }
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // replaceSystemWindowInsets exists from API 20; below that this method returns null.
        if (Build.VERSION.SDK_INT >= 20) {
            return WindowInsetsCompat.toWindowInsetsCompat(
                    insets.toWindowInsets().replaceSystemWindowInsets(left, top, right, bottom));
        }
        return null;
    }

    /**
     * Expects delegate to be an AccountWebChromeClient and host the alias Set, which is the inner
     * helper the AccountWebChromeClient constructors build. Finds every resource named after
     * PluginInterface on the thread's context class loader, or the system loader when the thread
     * has none, reads class names from all of them and instantiates each through its no-argument
     * constructor.
     */
    public final ArrayList loadImplementations() {
        String resourceName =
                "mockito-extensions/" + PluginInterface.class.getName();
        ClassLoader defaultClassLoader =
                Thread.currentThread().getContextClassLoader();
        if (defaultClassLoader == null) {
            defaultClassLoader = ClassLoader.getSystemClassLoader();
        }
        Enumeration resources;
        try {
            resources = defaultClassLoader.getResources(resourceName);
        } catch (IOException e) {
            // Lookup failure throws at once; unlike loadInstance, no error here is turned into a
            // proxy.
            throw new IllegalStateException("Failed to load " + PluginInterface.class, e);
        }
        try {
            PaymentCallbacks finder =
                    new PaymentCallbacks((AccountWebChromeClient) delegate, 0);
            ArrayList urls = new ArrayList();
            while (resources.hasMoreElements()) {
                urls.add(resources.nextElement());
            }
            ArrayList funcList = finder.readAllUrlContents(urls);
            ArrayList plugins = new ArrayList();
            Iterator it = funcList.iterator();
            while (it.hasNext()) {
                String func = (String) it.next();
                // Names found in host are replaced by their entry in AccountWebViewClient.aliases
                // before loading; others load as written.
                if (((Set) host).contains(func)) {
                    func = (String) AccountWebViewClient.aliases.get(func);
                }
                PluginInterface interfaceResult =
                        PluginInterface.class.cast(
                                defaultClassLoader
                                        .loadClass(func)
                                        .getDeclaredConstructor()
                                        .newInstance());
                plugins.add(interfaceResult);
            }
            return plugins;
        } catch (Exception e2) {
            throw new IllegalStateException(
                    "Failed to load "
                            + PluginInterface.class
                            + " implementation declared in "
                            + resources,
                    e2);
        }
    }

    /**
     * Requires host to be the inner CallbackHelper holding the chrome client and alias Set. Unlike
     * loadImplementations it uses only the first resource's content, and when that yields no name
     * it falls back to AccountWebViewClient.createInstance.
     */
    public final Object loadInstance(Class clazz) {
        CallbackHelper loader = (CallbackHelper) this.host;
        Object obj = null;
        try {
            String property = "mockito-extensions/" + clazz.getName();
            ClassLoader defaultClassLoader =
                    Thread.currentThread().getContextClassLoader();
            if (defaultClassLoader == null) {
                defaultClassLoader = ClassLoader.getSystemClassLoader();
            }
            Enumeration resources;
            try {
                resources = defaultClassLoader.getResources(property);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to load " + clazz, e);
            }
            try {
                PaymentCallbacks finder =
                        new PaymentCallbacks(
                                (AccountWebChromeClient) loader.delegate, 0);
                ArrayList urls = new ArrayList();
                while (resources.hasMoreElements()) {
                    urls.add(resources.nextElement());
                }
                String pluginName = finder.readFirstUrlContent(urls);
                if (pluginName != null) {
                    if (((Set) loader.host).contains(pluginName)) {
                        pluginName =
                                (String)
                                        AccountWebViewClient.aliases.get(
                                                pluginName);
                    }
                    obj =
                            clazz.cast(
                                    defaultClassLoader
                                            .loadClass(pluginName)
                                            .getDeclaredConstructor()
                                            .newInstance());
                }
            } catch (Exception e2) {
                throw new IllegalStateException(
                        "Failed to load "
                                + clazz
                                + " implementation declared in "
                                + resources,
                        e2);
            }
            // Reached when readFirstUrlContent found no name, so the default instance is used.
            if (obj == null) {
                obj =
                        AccountWebViewClient.createInstance(
                                clazz);
            }
        } catch (Throwable e3) {
            // The failure is reported only when the returned proxy is used.
            obj = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz},
                    new FailingInvocationHandler(e3, clazz));
        }
        // Either the loaded or default instance, or the failing proxy; a load failure does not
        // throw here, though newProxyInstance rejects a clazz that is not an interface.
        return obj;
    }

    /**
     * Requires delegate to be a Context. Builds a JSON object with access_token, user_id and, when
     * hashing succeeds, dvc_Id, then passes it to setStringPreference under NAME_CACHE_DATA and
     * ACCOUNT_INFO.
     */
    public final void storeAccountInfo(Bundle bundle) {
        org.slf4j.helpers.CommonHelpers.logInfo("Samsung Account token request result");
        String accessToken = bundle.getString("access_token");
        String userId = bundle.getString("user_id");
        String deviceAddress = bundle.getString("device_physical_address_text");
        JSONObject jSONObject = new JSONObject();
        try {
            // JSONObject.put removes a key whose value is null, so a missing bundle entry leaves
            // that field out.
            jSONObject.put("access_token", accessToken);
            jSONObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] digest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(deviceAddress.getBytes());
            digest = instance.digest();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (digest != null) {
            StringBuilder sb = new StringBuilder();
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                // Masking with 255 turns the signed byte into 0..255: byte -1 becomes 255 and
                // prints FF, byte 10 prints 0A, so the 16-byte MD5 gives 32 uppercase hex digits.
                sb.append(String.format("%02X", Integer.valueOf(digest[i] & 255)));
            }
            try {
                jSONObject.put("dvc_Id", sb.toString());
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
        org.slf4j.helpers.CommonHelpers.setStringPreference((Context) this.delegate,
                "NAME_CACHE_DATA", "ACCOUNT_INFO", jSONObject.toString());
    }

    /**
     * Attaches only on a change: passing the current builder again does nothing, and null clears
     * delegate without any attach call.
     */
    public final void setDelegate(NotificationBuilder notificationBuilder) {
        NotificationBuilder current = (NotificationBuilder) this.delegate;
        if (current != notificationBuilder) {
            this.delegate = notificationBuilder;
            if (notificationBuilder != null) {
                notificationBuilder.attach(this);
            }
        }
    }

    /**
     * Replies to the Messenger in paymentHandler.replyTo, echoing the request Message's what.
     */
    @Override
    public final void onResult(String result, int code) {
        androidx.fragment.app.f_2 paymentHandler = (androidx.fragment.app.f_2) host;
        Message message = (Message) this.delegate;
        // Defaults used by the fallback reply if parsing stops early. Non-JSON input with code = 500
        // sends resultCode "500" and an empty message.
        String resultCode = Integer.toString(code);
        String resultMessage = "";
        Message sentReply = null;
        try {
            // A full reply is sent only when resultCode and resultMessage exist,
            // allCardList.billingData is non-empty and paymentMethodList is non-empty;
            // familyStatus and isRequiredPsd2 come from index 0 of each. A missing key makes its
            // get call throw and leads to the fallback.
            JSONObject jSONObject = new JSONObject(result);
            resultCode = jSONObject.getString("resultCode");
            org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 resultCode = "
                    + resultCode);
            // If resultCode parses but resultMessage is missing, the fallback carries the JSON
            // resultCode with an empty message.
            resultMessage = jSONObject.getString("resultMessage");
            org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 resultMessage = "
                    + resultMessage);
            JSONObject jSONObjFromAllCardList = jSONObject.getJSONObject("allCardList");
            if (jSONObjFromAllCardList != null) {
                JSONArray jSONArrayFromBillingData = jSONObjFromAllCardList.getJSONArray("billingData");
                if (jSONArrayFromBillingData != null) {
                    if (jSONArrayFromBillingData.length() > 0) {
                        JSONArray jSONArrayFromPaymentMethodList = jSONObject.getJSONArray("paymentMethodList");
                        if (jSONArrayFromPaymentMethodList != null) {
                            if (jSONArrayFromPaymentMethodList.length() > 0) {
                                String familyStatus = jSONArrayFromBillingData.getJSONObject(0).getString("familyStatus");
                                String isRequiredPsd2 = jSONArrayFromPaymentMethodList.getJSONObject(0).getString("isRequiredPsd2");
                                Bundle bundle = new Bundle();
                                bundle.putString("resultCode", resultCode);
                                bundle.putString("resultMessage", resultMessage);
                                bundle.putString("familyStatus", familyStatus);
                                bundle.putString("isRequiredPsd2", isRequiredPsd2);
                                Message reply = new Message();
                                // Once a reply has been built, no fallback reply is sent.
                                sentReply = reply;
                                reply.what = message.what;
                                reply.setData(bundle);
                                org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 client = "
                                        + message.what);
                                org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 client.replyTo = "
                                        + (Messenger) paymentHandler.replyTo);
                                org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 message = "
                                        + reply);
                                ((Messenger) paymentHandler.replyTo).send(reply);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable Exception = "
                    + e.toString());
        } finally {
            // Example: valid JSON with an empty billingData array sends its resultCode and
            // resultMessage with familyStatus DISABLED and no isRequiredPsd2 key.
            if (sentReply == null) {
                try {
                    Bundle fallbackData = new Bundle();
                    fallbackData.putString("resultCode", resultCode);
                    fallbackData.putString("resultMessage", resultMessage);
                    fallbackData.putString("familyStatus", "DISABLED");
                    Message fallbackReply = new Message();
                    fallbackReply.what = message.what;
                    fallbackReply.setData(fallbackData);
                    org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 client = "
                            + message.what);
                    org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 client.replyTo = "
                            + (Messenger) paymentHandler.replyTo);
                    org.slf4j.helpers.CommonHelpers.logInfo("[FamilyCreditCardService] RequestRunnable1 message = "
                            + fallbackReply);
                    ((Messenger) paymentHandler.replyTo).send(fallbackReply);
                } catch (Exception e) {
                    // A failing fallback send is logged and swallowed.
                    androidx.appcompat.app.StringHelpers.appendMessageAndLogError(e,
                            new StringBuilder("[FamilyCreditCardService] RequestRunnable Exception2 = "));
                }
            }
        }
    }

    public CallbackHelper() {}

    /**
     * Two colors at positions 0 and 1; index i of the int[] in delegate pairs with index i of the
     * float[] in host.
     */
    public CallbackHelper(int startColor, int endColor) {
        delegate = new int[] {startColor, endColor};
        host = new float[] {0.0F, 1.0F};
    }

    /**
     * The center color sits at position 0.5.
     */
    public CallbackHelper(int startColor, int centerColor, int endColor) {
        delegate = new int[] {startColor, centerColor, endColor};
        host = new float[] {0.0F, 0.5F, 1.0F};
    }

    public CallbackHelper(AccountWebChromeClient client) {
        // Builds the loader pair: delegate is a new AccountWebViewClient and host an inner helper
        // with the chrome client and an empty alias Set, the shape loadInstance expects.
        this(new AccountWebViewClient(), new CallbackHelper(client, Collections.emptySet()));
    }

    public CallbackHelper(AccountWebChromeClient client, String... aliases) {
        // Same shape, with the given aliases in a HashSet; duplicates collapse and an empty
        // varargs call behaves like the one-argument constructor.
        this(new AccountWebViewClient(), new CallbackHelper(client, new HashSet(Arrays.asList(aliases))));
    }

    /**
     * Pairs the pager with a fresh Rect, the shape onApplyWindowInsets expects.
     */
    public CallbackHelper(ViewPager viewPager) {
        host = viewPager;
        delegate = new Rect();
    }

    public CallbackHelper(Object delegate, Object host) {
        this.delegate = delegate;
        this.host = host;
    }

    /** Same as the two-value constructor, with the arguments in reverse order. */
    public CallbackHelper(Object host, Object delegate, boolean reversed) {
        this.host = host;
        this.delegate = delegate;
    }

    /**
     * positions must hold Float values and be at least as long as colors; extra positions are
     * ignored and a null color fails on unboxing.
     */
    public CallbackHelper(ArrayList colors, ArrayList positions) {
        int size = colors.size();
        delegate = new int[size];
        host = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) delegate)[i] = (Integer) colors.get(i);
            ((float[]) host)[i] = (Float) positions.get(i);
        }
    }
}
