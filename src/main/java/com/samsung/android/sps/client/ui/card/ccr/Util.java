/*
 * Static helpers for the camera screens, plus static fields set by callers. setResource stores the
 * Resources object that getDimension reads. initialize records the display density and whether the
 * smallest screen width is at least 600dp. The other helpers decode little-endian bytes, compare
 * objects that may be null, detect TalkBack, open a camera unless device policy forbids it, and
 * strip listeners and drawables from a view tree.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.IOException;
import java.util.StringTokenizer;

/** This class contains all of the utility methods. */
public class Util {
    private static final String TAG = "Util";

    private static Resources sResources;

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private Util() {
    }

    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Reads four bytes starting at offset as a little-endian int, so offset+3 must be inside the
     * array. Example: bytes 0x01, 0x02, 0x00, 0x00 give 1 + (2 << 8) = 513. A last byte of 0xFF
     * makes the result negative.
     */
    public static int byteArrayToInt(byte[] value, int offset) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            int tempVal = value[i + offset];

            // Java bytes are signed, so -1 becomes 255 here, and the mask below then changes
            // nothing.
            if (tempVal < 0) {
                tempVal += 256;
            }
            ret += (tempVal & 0x000000FF) << (shift);
        }
        return ret;
    }

    /**
     * Null is ignored, and an IOException from close is printed rather than thrown.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * flatten joins the key=value pairs with semicolons, so each logged token is one parameter.
     */
    public static void dumpParameters(Camera.Parameters parameters) {
        String flattened = parameters.flatten();
        StringTokenizer tokenizer = new StringTokenizer(flattened, ";");
        Log.d(TAG, "Dump all camera parameters:");
        while (tokenizer.hasMoreElements()) {
            Log.d(TAG, tokenizer.nextToken());
        }
    }

    /**
     * Unlike Objects.equals, two nulls compare as unequal. The result is true only when both
     * values are non-null and equal.
     */
    public static boolean equals(Object a, Object b) {
        return null != a && null != b && a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return null != a && null != b && a.equals(b);
    }

    /**
     * Returns 0 until setResource has been called.
     */
    public static float getDimension(int id) {
        if (sResources != null) {
            return sResources.getDimension(id);
        } else {
            return 0;
        }
    }

    // Returns the index of the given value in the given array. If the value is
    // not found, returns -1.
    public static <T> int indexOf(T[] array, T value) {
        // Calls equals on each element, so a null element throws NullPointerException; a null
        // value is simply never found.
        for (int i = 0, n = array.length; i < n; ++i) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sIsTabletUI = false;

    public static void initialize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // 600dp matches the common sw600dp tablet qualifier.
        sIsTabletUI = (config.smallestScreenWidthDp >= 600);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        sPixelDensity = metrics.density;
    }

    /**
     * Stays 1 until initialize stores the real display density.
     */
    private static float sPixelDensity = 1;

    public static boolean isTalkBackEnabled(Context context) {
        // Is false only for a null context, since every non-null argument is already a Context.
        if (context instanceof Context) {
            // Check if Talkback is enabled
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
            // The setting lists the enabled accessibility services as flattened component names
            // joined by colons. A null setting is treated as empty, which gives false.
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue == null) {
                settingValue = "";
            }

            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();
                // unflattenFromString returns null for malformed entries, which are skipped.
                ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
                if (enabledService != null && "com.google.android.marvin.talkback".equals(enabledService.getPackageName())) {
                    return true;
                }
            }

        }
        return false;
    }

    public static Camera openCamera(Activity activity, int cameraId) throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks whether any device admin has disabled the camera. If one has, opening
        // is refused with a plain Exception.
        if (dpm.getCameraDisabled(null)) {
            throw new Exception("openCamera failed");
        }

        try {
            return CameraHolder.instance().open(cameraId);
        } catch (Exception e) {
            // In eng build, the failure is wrapped in a RuntimeException
            if ("eng".equals(Build.TYPE)) {
                throw new RuntimeException("openCamera failed", e);
            } else {
                throw e;
            }
        }
    }

    public static void setResource(Context context) {
        sResources = context.getResources();
    }

    /**
     * Recursively detaches listeners, animations and drawable callbacks from a view and all its
     * descendants; null is a no-op.
     */
    public static void unbindView(View v) {
        if (v != null) {
            try {
                v.setOnCreateContextMenuListener(null);
                v.setOnFocusChangeListener(null);
                v.setOnKeyListener(null);
                v.setOnLongClickListener(null);
                v.setOnTouchListener(null);

                // AdapterView rejects setOnClickListener with an exception, so for it the
                // item-click listener is cleared instead.
                if (v instanceof AdapterView<?>) {
                    ((AdapterView<?>) v).setOnItemClickListener(null);
                } else {
                    v.setOnClickListener(null);
                }

                v.clearAnimation();
                v.setAnimation(null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Drawable drawable = v.getBackground();
            if (drawable != null) {
                drawable.setCallback(null);
                v.setBackground(null);
            }
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                viewGroup.setOnHierarchyChangeListener(null);

                // Children are unbound before removeAllViews below, because after removal there
                // would be none left to visit.
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    unbindView(viewGroup.getChildAt(i));
                }

                // AdapterView throws on removeAllViews, so only its item listeners are cleared and
                // its children stay attached.
                if (v instanceof AdapterView<?>) {
                    ((AdapterView<?>) v).setOnItemClickListener(null);
                    ((AdapterView<?>) v).setOnItemLongClickListener(null);
                    ((AdapterView<?>) v).setOnItemSelectedListener(null);
                } else {
                    ((ViewGroup) v).removeAllViews();
                }

            }
            // An ImageView's content drawable is released separately from the background handled
            // above.
            if (v instanceof ImageView) {
                ImageView iv = ((ImageView) v);
                drawable = iv.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                    ((ImageView) v).setImageDrawable(null);
                }
            }

        }
    }
}
