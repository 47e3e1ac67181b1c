package com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Drawing helpers of the card scanner's overlay.
 */
public final class Util {
    private Util() {
    }

    /** The style of the card number drawn over the preview: bold white, centred, with a shadow. */
    public static void setupTextPaintStyle(Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
    }
}
