package com.samsung.android.sdk.smp;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.interfaceimpl.SmpInterfaceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Set of APIs for configuring notification options.<br>
 */
public class SmpConfiguration {

    /**
     * Held only in a static field, so it lasts as long as the process and resets to 0 on restart.
     * 0 means "not set" and is what getNotifSmallIcon returns until a setter call.
     */
    static private int mSmallIconId = 0;

    /**
     * Sets the notification channels used for push notifications.
     *
     * @param context     An application context to use
     * @param channelInfo ChannelInfo consisting of notice and marketing channel
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNotifChannel(Context context, ChannelInfo channelInfo) throws IllegalStateException, SmpException.NullArgumentException {
        // Both null checks must come before getApplicationContext. Otherwise a null context fails
        // with NullPointerException instead of the declared NullArgumentException.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (channelInfo == null) throw new SmpException.NullArgumentException("channelInfo is null");

        // The implementation always receives the application context, whether the caller passed an
        // Activity, a Service or the application itself.
        final Context appContext = context.getApplicationContext();
        // The builder's own map is passed on. ChannelInfo does not copy it, and getChannels is
        // private, so only this class reaches it.
        SmpInterfaceImpl.setNotifChannel(appContext, channelInfo.getChannels());
    }

    /**
     * Sets the notification channels used for push notifications.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context     An application context to use
     * @param channelInfo ChannelInfo consisting of notice and marketing channel
     * @param success     Success callback with void data
     * @param error       Error callback with error data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNotifChannel(Context context, ChannelInfo channelInfo, SmpCallback.Success<Void> success, SmpCallback.Error error) throws SmpException.NullArgumentException {
        // The same checks as the synchronous overload. The success and error callbacks are not
        // checked, so null callbacks reach the implementation.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (channelInfo == null) throw new SmpException.NullArgumentException("channelInfo is null");

        final Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setNotifChannel(appContext, channelInfo.getChannels(), success, error);
    }

    /**
     * Gets current notification channel used for push notifications according to Notice and Marketing categories.
     *
     * @param type    Type of notification message
     * @param context An application context to use
     * @return Notification channel Id
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @SuppressWarnings("SameParameterValue")
    @TargetApi(Build.VERSION_CODES.O)
    public static String getNotifChannelId(Context context, ChannelInfo.Type type) throws SmpException.NullArgumentException {
        // A null type is rejected here rather than being used as a map key further down.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (type == null) throw new SmpException.NullArgumentException("channel type is null");
        final Context appContext = context.getApplicationContext();
        // The implementation's result is returned unchanged, with no fallback when it has no id
        // for the type.
        String channelId = SmpInterfaceImpl.getNotifChannelId(appContext, type);

        return channelId;
    }

    /**
     * Gets current notification channel id used for push notifications according to Notice and Marketing categories.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param type    Type of notification message
     * @param success Success callback with result data
     * @param context An application context to use
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @SuppressWarnings("SameParameterValue")
    @TargetApi(Build.VERSION_CODES.O)
    public static void getNotifChannelId(Context context, ChannelInfo.Type type, SmpCallback.Success<String> success) throws SmpException.NullArgumentException {
        // The type is checked but the success callback is not.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (type == null) throw new SmpException.NullArgumentException("channel type is null");

        final Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.getNotifChannelId(appContext, type, success);
    }

    /**
     * Sets the accent color of the notifications.
     *
     * @param context An application context to use
     * @param notifColor ARGB color used for notification accent color
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setNotifColor(Context context, int notifColor) throws SmpException.NullArgumentException {
        // The color has no range check. Any int is accepted, including 0.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setNotifColor(appContext, notifColor);
    }

    /**
     * Sets the accent color of the notifications.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param notifColor ARGB color used for notification accent color
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setNotifColor(Context context, int notifColor, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        // The success callback is passed on unchecked.
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setNotifColor(appContext, notifColor, success);
    }

    /**
     * Gets the current accent color of the notifications.
     *
     * @param context An application context to use
     * @return ARGB color
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static int getNotifColor(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        // The color is returned as the implementation gives it, with no default applied here.
        return SmpInterfaceImpl.getNotifColor(appContext);
    }

    /**
     * Gets the current accent color of the notifications.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getNotifColor(Context context, SmpCallback.Success<Integer> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.getNotifColor(appContext, success);
    }

    /**
     * Sets the resource id of the small icon displayed in the status bar.<br>
     * <b>Note: This value is not persistent. It must be set again every time the process starts.</b>
     *
     * @param smallIconId Resource id of the small icon
     */
    public static void setNotifSmallIcon(int smallIconId) {
        // No validation. Passing 0 puts the value back into the "not set" state.
        mSmallIconId = smallIconId;
    }

    /**
     * Gets the resource id of the small icon displayed in the status bar.
     *
     * @return Resource id of the small icon, 0 if not set
     */
    public static int getNotifSmallIcon() {
        return mSmallIconId;
    }

    /**
     * Sets the notification sound.
     *
     * @param context An application context to use
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setSound(Context context, Uri uri) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        // A null uri is rejected, so this method cannot clear the sound by passing null.
        if (uri == null) throw new SmpException.NullArgumentException("sound uri is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setSound(appContext, uri);
    }

    /**
     * Sets the notification sound.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setSound(Context context, Uri uri, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        // Same checks as the synchronous overload. Only the callback is left unchecked.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (uri == null) throw new SmpException.NullArgumentException("sound uri is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setSound(appContext, uri, success);
    }

    /**
     * Gets the notification sound.
     *
     * @param context An application context to use
     * @return Notification sound uri
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static Uri getSound(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        return SmpInterfaceImpl.getSound(appContext);
    }

    /**
     * Gets the notification sound.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getSound(Context context, SmpCallback.Success<Uri> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.getSound(appContext, success);
    }

    /**
     * Sets the vibrate pattern.
     *
     * @param context An application context to use
     * @param pattern The vibration pattern to use
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setVibratePattern(Context context, long[] pattern) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        // Only null is rejected. An empty array passes the check and is handed on as is.
        if (pattern == null) throw new SmpException.NullArgumentException("vibrate pattern is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setVibratePattern(appContext, pattern);
    }

    /**
     * Sets the vibrate pattern.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param pattern The vibration pattern to use
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setVibratePattern(Context context, long[] pattern, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        // Same checks as the synchronous overload. Only the callback is left unchecked.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        if (pattern == null) throw new SmpException.NullArgumentException("vibrate pattern is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.setVibratePattern(appContext, pattern, success);
    }

    /**
     * Gets the vibrate pattern.
     *
     * @param context An application context to use
     * @return The vibration pattern
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static long[] getVibratePattern(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        // The synchronous getter returns a primitive long[].
        return SmpInterfaceImpl.getVibratePattern(appContext);
    }

    /**
     * Gets the vibrate pattern.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getVibratePattern(Context context, SmpCallback.Success<Long[]> success) throws SmpException.NullArgumentException {
        // The asynchronous getter delivers a boxed Long[] through its callback, unlike the
        // primitive array from the synchronous getter.
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.getVibratePattern(appContext, success);
    }

    /**
     * Sets whether vibration is enabled.
     *
     * @param context        An application context to use
     * @param enabled Vibration is enabled if it is true
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setVibrateEnabled(Context context, boolean enabled) throws SmpException.NullArgumentException {
        // Only the context can be invalid here, since the flag is a primitive boolean.
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setVibrateEnabled(appContext, enabled);
    }

    /**
     * Sets whether vibration is enabled.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context        An application context to use
     * @param enabled Vibration is enabled if it is true
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setVibrateEnabled(Context context, boolean enabled, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setVibrateEnabled(appContext, enabled, success);
    }

    /**
     * Gets whether vibration is enabled.
     *
     * @param context An application context to use
     * @return whether vibration is enabled
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static boolean getVibrateEnabled(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        // Returns a primitive, so the implementation's result cannot be null at this point.
        return SmpInterfaceImpl.getVibrateEnabled(appContext);
    }

    /**
     * Gets whether vibration is enabled.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getVibrateEnabled(Context context, SmpCallback.Success<Boolean> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.getVibrateEnabled(appContext, success);
    }

    /**
     * Sets whether the notification sound is enabled.
     *
     * @param context        An application context to use
     * @param enabled Sound is enabled if it is true
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setSoundEnabled(Context context, boolean enabled) throws SmpException.NullArgumentException {
        // Only the context can be invalid here, since the flag is a primitive boolean.
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setSoundEnabled(appContext, enabled);
    }

    /**
     * Sets whether the notification sound is enabled.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context        An application context to use
     * @param enabled Sound is enabled if it is true
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void setSoundEnabled(Context context, boolean enabled, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setSoundEnabled(appContext, enabled, success);
    }

    /**
     * Gets whether the notification sound is enabled.
     *
     * @param context An application context to use
     * @return Whether the sound is enabled
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static boolean getSoundEnabled(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        return SmpInterfaceImpl.getSoundEnabled(appContext);
    }

    /**
     * Gets whether the notification sound is enabled.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getSoundEnabled(Context context, SmpCallback.Success<Boolean> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");

        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.getSoundEnabled(appContext, success);
    }

    /**
     * Sets the notification group key used for push notifications.
     * Notifications with the same notification group key are grouped together.
     *
     * @param context An application context to use
     * @param groupKey Notifications with same notification group key is bundled together.
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void setNotifGroup(Context context, String groupKey) throws SmpException.NullArgumentException {
        // Unlike the other setters, groupKey is not checked. A null or empty key reaches the
        // implementation.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setNotifGroup(appContext, groupKey);
    }

    /**
     * Sets the notification group key used for push notifications.
     * Notifications with the same notification group key are grouped together.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param groupKey Notifications with same notification group key is bundled together.
     * @param success Success callback with void data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void setNotifGroup(Context context, String groupKey, SmpCallback.Success<Void> success) throws SmpException.NullArgumentException {
        // Neither groupKey nor the callback is checked. Only the context is.
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        Context appContext = context.getApplicationContext();
        SmpInterfaceImpl.setNotifGroup(appContext, groupKey, success);
    }

    /**
     * Gets the notification group key used for push notifications.
     *
     * @param context An application context to use
     * @return Notification group
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static String getNotifGroup(Context context) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        Context appContext = context.getApplicationContext();
        return SmpInterfaceImpl.getNotifGroup(appContext);
    }

    /**
     * Gets the notification group key used for push notifications.
     * This is asynchronous API and results are notified using the result callback.
     *
     * @param context An application context to use
     * @param success Success callback with result data
     * @throws SmpException.NullArgumentException If one or more required parameters are null
     */
    public static void getNotifGroup(Context context, SmpCallback.Success<String> success) throws SmpException.NullArgumentException {
        if (context == null) throw new SmpException.NullArgumentException("context is null");
        Context appContext = context.getApplicationContext();

        SmpInterfaceImpl.getNotifGroup(appContext, success);
    }

    /**
     * Enable debug mode
     *
     * @param context An application context to use
     * @param enable  whether debug mode is enabled
     */
    public static void setDebug(Context context, boolean enable) {
        // No null check. A null context fails with NullPointerException from getApplicationContext
        // rather than NullArgumentException.
        SmpInterfaceImpl.setDebug(context.getApplicationContext(), enable);
    }

    /**
     * ChannelInfo class, which is the param of static SmpConfiguration.setNotifChannel() method.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @TargetApi(Build.VERSION_CODES.O)
    public static class ChannelInfo {
        /**
         * The reference is final, but the map is the Builder's own. A later Builder.apply call
         * changes what an already built ChannelInfo returns.
         */
        final private Map<Type, String> mChannels;

        /**
         * Private, so the Builder is the only way to create an instance.
         */
        private ChannelInfo(Map<Type, String> channels) {
            mChannels = channels;

        }

        @SuppressWarnings("SameReturnValue")
        public enum Type {
            Notice, Marketing
        }

        @SuppressWarnings("unused")
        public static class Builder {

            private Map<Type, String> mChannels;

            public Builder(String noticeChannelId, String marketingChannelId) throws SmpException.NullArgumentException {
                // Both ids must be non-empty. One message covers either failure.
                if (TextUtils.isEmpty(noticeChannelId) || TextUtils.isEmpty(marketingChannelId)) {
                    throw new SmpException.NullArgumentException("notice/marketing channelId is null");
                }

                // After this constructor both types are present, and apply only stores non-empty
                // ids. So every built ChannelInfo maps Notice and Marketing to non-empty ids.
                mChannels = new HashMap<>();
                mChannels.put(Type.Notice, noticeChannelId);
                mChannels.put(Type.Marketing, marketingChannelId);
            }

            public Builder apply(ChannelInfo.Type channelType, String channelId) throws SmpException.NullArgumentException {
                if (channelType == null) {
                    throw new SmpException.NullArgumentException("channel type is null");
                }
                if (TextUtils.isEmpty(channelId)) {
                    throw new SmpException.NullArgumentException("channelId is null");
                }

                // An existing entry is overwritten. When the same type is applied twice, the last
                // id wins.
                mChannels.put(channelType, channelId);

                return this;

            }

            /**
             * No copy is made here, so repeated build calls return instances that share one map.
             */
            public ChannelInfo build() {
                return new ChannelInfo(mChannels);
            }
        }

        /**
         * Private, but still reachable from the enclosing SmpConfiguration, which is the only
         * caller.
         */
        private Map<Type, String> getChannels() {
            return mChannels;
        }

        public String getChannelId(ChannelInfo.Type type) {
            // HashMap.get returns null for a null type.
            return mChannels.get(type);
        }
    }
}
