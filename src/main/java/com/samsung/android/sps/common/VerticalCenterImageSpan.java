/*
 * ImageSpan that draws its drawable vertically centred on the font's line height and widens the
 * span by a horizontal padding. Each constructor passes a per-side padding in dp to init, which
 * stores the total for both sides in pixels. getSize adds that total to the width, and draw shifts
 * the image right by half of it. The drawable is held through a weak reference and fetched again
 * from getDrawable once it has been collected.
 */
package com.samsung.android.sps.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class VerticalCenterImageSpan
        extends ImageSpan {
    private int mPaddingInPixelBothSides;
    private WeakReference<Drawable> mDrawableRef;

    public VerticalCenterImageSpan(Context context, int resourceId, float paddingInDipOneSide) {
        super(context, resourceId);

        init(context, paddingInDipOneSide);
    }

    public VerticalCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);

        init(context, 0.0F);
    }

    public VerticalCenterImageSpan(Context context, Drawable drawable, float paddingInDipOneSide) {
        super(drawable);

        init(context, paddingInDipOneSide);
    }

    public VerticalCenterImageSpan(Context context, Drawable drawable) {
        super(drawable);

        init(context, 0.0F);
    }

    private static float convDip2Pxl(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = this.mDrawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            d = getDrawable();
            this.mDrawableRef = new WeakReference<>(d);
        }
        return d;
    }

    // Draws the drawable centered vertically on the text line.
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        if (b == null) {
            return;
        }
        canvas.save();

        int heightImage = b.getBounds().height();
        if (heightImage <= 0) {
            heightImage = b.getIntrinsicHeight();
        }
        // tDsc is the drawable's bottom edge; when the bounds are unset, the intrinsic height is
        // used instead.
        int tDsc = b.getBounds().bottom;
        if (tDsc <= 0) {
            tDsc = b.getIntrinsicHeight();
        }
        int centerImage = heightImage / 2;

        int heightTransition = paint.getFontMetricsInt().top;
        int heightTextLine = paint.getFontMetricsInt().bottom - heightTransition;

        int centerTextLine = heightTextLine / 2;

        // Example: font top -30 and bottom 10 give a line height of 40 and a centre of 20; an
        // image 24 high has a centre of 12, so delta is 8 and translateY is bottom - 24 - 8.
        int deltaCentralization = centerTextLine - centerImage;

        int translateY = bottom - tDsc - deltaCentralization;

        // Only half the total padding is applied on the left, so the other half remains as
        // trailing space within the width that getSize reports.
        canvas.translate(this.mPaddingInPixelBothSides / 2.0F + x, translateY);

        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return super.getSize(paint, text, start, end, fontMetricsInt) + this.mPaddingInPixelBothSides;
    }

    protected void init(Context context, float paddingInDipOneSide) {
        if (paddingInDipOneSide == 0.0F) {
            this.mPaddingInPixelBothSides = 0;
        } else {
            // Doubles the per-side value and rounds to the nearest pixel. For example, 4dp per
            // side at density 2.0 gives 16 + 0.5 = 16.5, which truncates to 16.
            this.mPaddingInPixelBothSides =
                    ((int) (convDip2Pxl(context, 2.0F * paddingInDipOneSide) + 0.5F));
        }
    }
}
