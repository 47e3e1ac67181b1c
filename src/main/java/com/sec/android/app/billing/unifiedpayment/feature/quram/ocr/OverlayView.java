/*
 * Transparent layer over the camera preview that shades the area around the card guide and tints
 * it by detection state. OcrScanner first sets the preview rectangle and then calls
 * setGuideAndRotation. That call stores the guide, its offset in the parent and a rotation, and
 * builds a faint gradient over the guide plus a path covering the preview with the rounded guide
 * cut out. onDraw paints nothing until both rectangles are known. After that it draws the gradient
 * and, once setResultInfo supplies a result, fills the path with the config's detect or default
 * colour and maps the first text line's positions from config guide space into view space.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;
import com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard.Util;

import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class OverlayView extends View {

    private static final String TAG = OverlayView.class.getSimpleName();

    // cached as instance members for performance
    private final Paint mCardEdgePaint;
    private final Paint mCardNumberPaint;
    private final Paint mGuidePaint;
    private final Paint mLockedBackgroundPaint;
    private final Paint mTextPaint;
    private OcrConfig mOcrconfig;
    private Path mLockedBackgroundPath;
    private GradientDrawable mGradientDrawable;
    private String scanInstructions;
    private Rect mCameraPreviewRect;
    private int mRotation;
    private Rect mGuide;
    private Result mResult;
    private int surfaceTop = 0;
    private int surfaceLeft = 0;
    private int[] cardCorners = new int[8];
    Rect bounds = new Rect();
    /**
     * Indexed by rotation/90 mod 4: 0 gives top-to-bottom, 90 left-to-right, 180 bottom-to-top and
     * 270 right-to-left.
     */
    private static final GradientDrawable.Orientation GRADIENT_ORIENTATIONS[] = {GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.RIGHT_LEFT};

    public OverlayView(Context context, AttributeSet attrs, OcrConfig config) {
        super(context, attrs);

        mOcrconfig = config;
        mCardEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCardNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLockedBackgroundPaint = new Paint((Paint.ANTI_ALIAS_FLAG));
        {
            mLockedBackgroundPaint.clearShadowLayer();
            mLockedBackgroundPaint.setStyle(Paint.Style.FILL);
            // White at alpha 0xBB until the first result; onDraw replaces it with a config colour
            // whenever a result exists.
            mLockedBackgroundPaint.setColor(0xBBFFFFFF);
        }
        scanInstructions = null;

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        {
            mTextPaint.setColor(Color.WHITE);
        }

        // Util sets the number text style, and onDraw sets the size later.
        Util.setupTextPaintStyle(mCardNumberPaint);
    }

    public String getScanInstructions() {
        return scanInstructions;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (mGuide == null || mCameraPreviewRect == null) {
            return; // don't draw if there's no reference to the camera or guide
        }
        canvas.save();

        // mGradientDrawable exists only if the preview rect was set before setGuideAndRotation, an
        // order OcrScanner keeps.
        mGradientDrawable.draw(canvas);

        if (mResult != null) {
            // detectCard picks the config's detect colour and otherwise the default; the even-odd
            // path fills only the area around the guide.
            mLockedBackgroundPaint.setColor(mResult.detectCard ? mOcrconfig.guideBackgroundColorDetect : mOcrconfig.guideBackgroundColorDefault);
            canvas.drawPath(mLockedBackgroundPath, mLockedBackgroundPaint);
        }
        mGuidePaint.clearShadowLayer();
        mGuidePaint.setStyle(Paint.Style.FILL);
        mGuidePaint.setColor(mOcrconfig.guideColor);

        if (mResult != null) {
            // Scales from config guide space to the on-screen guide, which includes the margins
            // OcrScanner added. Example: a guide 1000 wide over a 500-wide config guide gives
            // scaleX 2.0.
            final float scaleX = (float) mGuide.width() / (float) mOcrconfig.guideLineOnView.width();
            final float scaleY = (float) mGuide.height() / (float) mOcrconfig.guideLineOnView.height();
            // Positions are read only when the first line has text; lineOriginalPos must hold at
            // least 14 entries, read as x,y pairs at 0/1, 4/5, 8/9 and 12/13.
            if (mResult.lineText[0].toString().length() > 0) {
                // Each x is scaled and then offset by the surface's left edge: pos 40 at scale 2.0
                // with surfaceLeft 0 gives 80.
                int X0 = (int) ((float) mResult.lineOriginalPos[0] * scaleX) + surfaceLeft;
                int X1 = (int) ((float) mResult.lineOriginalPos[4] * scaleX) + surfaceLeft;

                int Y0 = (int) ((float) mResult.lineOriginalPos[1] * scaleY) + surfaceTop;
                int Y1 = (int) ((float) mResult.lineOriginalPos[5] * scaleY) + surfaceTop;
                mCardNumberPaint.setTextSize(50);
                mCardNumberPaint.getTextBounds(String.valueOf(mResult.lineText[0]), 0, String.valueOf(mResult.lineText[0]).length(), bounds);
                Log.i("QURAMTEST", "mGuide.windth() = " + (mGuide.right - mGuide.left) + ", guide width = " + (mOcrconfig.guideLineOnView.right - mOcrconfig.guideLineOnView.left));
                Log.i("QURAMTEST", "scale up ratio = " + ((float) (mGuide.right - mGuide.left) / (float) (mOcrconfig.guideLineOnView.right - mOcrconfig.guideLineOnView.left)));
                Log.i("QURAMTEST", "surfaceTop = " + surfaceTop + ", " + surfaceLeft);
                Log.i("QURAMTEST", "overlay guideLineOnView pos = " + mOcrconfig.guideLineOnView.left + ", " + mOcrconfig.guideLineOnView.top + ", " + mOcrconfig.guideLineOnView.right + ", " + mOcrconfig.guideLineOnView.bottom);
                Log.i("QURAMTEST", "overlay guide pos = " + mGuide.left + ", " + mGuide.top + ", " + mGuide.right + ", " + mGuide.bottom);
                Log.i("QURAMTEST", "lineOriginalPos = " + mResult.lineOriginalPos[0] + ", " + mResult.lineOriginalPos[1] + ", " + mResult.lineOriginalPos[4] + ", " + mResult.lineOriginalPos[5]);
                Log.i("QURAMTEST", "overlay print pos = " + X0 + ", " + Y0 + ", " + X1 + ", " + Y1);


                // Box corners use integer math, multiplying before dividing, and add no surface
                // offset: 40 * 1000 / 500 = 80. A zero-width config guide makes this division
                // throw.
                int X0_box = mResult.lineOriginalPos[8] * mGuide.width() / mOcrconfig.guideLineOnView.width();
                int X1_box = mResult.lineOriginalPos[12] * mGuide.width() / mOcrconfig.guideLineOnView.width();
                int Y0_box = mResult.lineOriginalPos[9] * mGuide.height() / mOcrconfig.guideLineOnView.height();
                int Y1_box = mResult.lineOriginalPos[13] * mGuide.height() / mOcrconfig.guideLineOnView.height();

                // The 30 stays on the paint until the next draw resets it to 50 before measuring.
                mCardNumberPaint.setTextSize(30);
            }
        }
        // Balances the save at the start of the draw.
        canvas.restore();
    }


    /**
     * Called when a touch event is dispatched to this view. The event is never consumed.
     *
     * @param event MotionEvent.
     * @return boolean always false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            event.getAction();

        } catch (NullPointerException ex) {
            Log.d(TAG, "NullPointerException caught in onTouchEvent method");
        }

        return false;
    }

    /**
     * Set the reference to the camera's Rect.
     *
     * @param rect the rect to set
     */
    public void setCameraPreviewRect(Rect rect) {
        mCameraPreviewRect = rect;
    }

    public void setGuideAndRotation(int l, int t, Rect guide, int rotation) {
        // invalidate only schedules a redraw, so the fields set after it still reach the next
        // onDraw; as a plain invalidate, this must run on the UI thread.
        mRotation = rotation;
        mGuide = guide;
        invalidate();

        surfaceLeft = l;
        surfaceTop = t;

        if (mCameraPreviewRect != null) {
            int mGradientColors[] = {Color.WHITE, Color.BLACK};
            // The index needs a non-negative rotation; 450 maps to index 1, LEFT_RIGHT.
            mGradientDrawable = new GradientDrawable(GRADIENT_ORIENTATIONS[(mRotation / 90) % 4], mGradientColors);
            mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mGradientDrawable.setBounds(mGuide);
            // An alpha of 50 out of 255 keeps the gradient faint.
            mGradientDrawable.setAlpha(50);

            mLockedBackgroundPath = new Path();
            // using even odd makes only the bounding rectangles drawn
            mLockedBackgroundPath.setFillType(Path.FillType.EVEN_ODD);

            // The outer rectangle comes first and the rounded guide second, so under even-odd
            // filling the guide is covered twice and left empty.
            mLockedBackgroundPath.addRect(new RectF(mCameraPreviewRect), Path.Direction.CW);

            float[] corners = new float[8];
            Arrays.fill(corners, 50f); // set all radii to 50
            mLockedBackgroundPath.addRoundRect(new RectF(mGuide), corners, Path.Direction.CW);
            mLockedBackgroundPath.close();
        }
    }

    public void setResultInfo(Result result) {
        if (mResult != null || result != null) {
            // A redraw is requested when an earlier or a new result exists; postInvalidate may be
            // called from outside the UI thread.
            postInvalidate();
        }
        // Stored right after posting, so the queued redraw on the UI thread already sees the new
        // value.
        mResult = result;
    }
}
