package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment control (UPPayAssistEx), which no registry serves: it hands a
 * transaction number to the UnionPay payment app, or to the device wallet through it, and that
 * app's answer comes back to the caller's onActivityResult. The payment app is absent here, so
 * every payment is answered unpaid: pay_result "fail", delivered on the main looper.
 */
public final class UPPayAssistEx {
    static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        answerUnpaid((Activity) context);
        return 0;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String orderInfo, String mode,
            String seType) {
        answerUnpaid((Activity) context);
        return 0;
    }

    private static void answerUnpaid(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
