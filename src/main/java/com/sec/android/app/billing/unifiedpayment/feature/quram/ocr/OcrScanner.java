/*
 * Frame layout that stacks a camera Preview and an OverlayView and drives a CardScanner behind
 * them. initView must run before any other method: it creates the scanner, builds and adds the
 * preview, adds the overlay on top, and registers a listener. Through that listener the scanner
 * asks for the guide frame to be laid out and reports detections, pending states and results for
 * guide colouring. startScan clears the previous result and resumes scanning into the preview's
 * surface, while pauseScan and endScan only delegate. Detections reach the caller through an
 * optional OcrScannerListener.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;
import com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard.Preview;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener.CardScannerListener;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener.OcrScannerListener;

public class OcrScanner extends FrameLayout {


    protected Context mContext;
    protected Preview mPreview;
    protected OverlayView mOverlayView;
    protected CardScanner mCardScanner;
    /**
     * Rotation the current mPreview was built for; -1 means none, so the first setViewOrientation
     * call always builds one.
     */
    protected int mCurrentOrientation = -1;
    protected OcrConfig mOcrConfig;
    private OcrScannerListener mOcrScannerListener;

    public OcrScanner(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public OcrScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OcrScanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    public static boolean canReadCardWithCamera(int cameraIndex) {
        return true;
    }

    @Deprecated
    public static boolean canReadCardWithCamera() {
        return true;
    }

    private void setGuideFrame(SurfaceView surfaceView) {
        // The guide comes back in surface coordinates for the current surface size, so the surface
        // must already be laid out when the scanner triggers this.
        Rect guide = mCardScanner.getGuideFrame(mOcrConfig.cwPreviewDegree, mOcrConfig.orientation, surfaceView.getWidth(), surfaceView.getHeight());

        // A margin of 17dp on each side, which is 51px at density 3.0.
        int guideGroundMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, mContext.getResources().getDisplayMetrics());

        // Each edge is pushed out by the margin and shifted by the surface's offset in this
        // layout. Example: guide top 200, margin 51 and surface top 240 give 389.
        guide.top = guide.top - guideGroundMargin + surfaceView.getTop();
        guide.bottom = guide.bottom + guideGroundMargin + surfaceView.getTop();
        guide.left = guide.left - guideGroundMargin + surfaceView.getLeft();
        guide.right = guide.right + guideGroundMargin + surfaceView.getLeft();

        // The preview rect must be set before setGuideAndRotation, which builds its gradient and
        // shading path only when a preview rect is known.
        mOverlayView.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom()));
        mOverlayView.setGuideAndRotation(surfaceView.getLeft(), surfaceView.getTop(), guide, 0);
        this.setVisibility(View.VISIBLE);
    }

    public boolean endScan() {
        // Returns true regardless of what the scanner does.
        mCardScanner.endScanning();
        return true;
    }

    public void initView(Context context, OcrConfig config) {
        mOcrConfig = config;
        mContext = context;

        mCardScanner = new CardScanner(context, config);
        // Its return value is ignored.
        mCardScanner.hardwareSupported(config);

        // Sets mPreview, which must exist before the addView call below.
        setViewOrientation(context, config.orientation);
        this.addView(mPreview);

        // Added after the preview, so it draws above it and gets touches first; it never consumes
        // them, so touches pass on.
        mOverlayView = new OverlayView(context, null, config);
        mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mOverlayView);

        mCardScanner.cardScannerStartListener(new CardScannerListener() {

            @Override
            public void setOverlayViewGuide() {
                setGuideFrame(mPreview.getSurfaceView());
            }

            @Override
            public void onCardDetected(Result result) {
                if (mOcrScannerListener != null) {
                    mOcrScannerListener.onCardDetected(result);
                }
            }

            @Override
            public void pendingDetect() {
                if (mOcrScannerListener != null) {
                    mOcrScannerListener.onCardDetectePending();
                }
            }

            @Override
            public void changeGuideColor(Result result) {
                // Results reach the overlay only when the config enables colour changes.
                if (mOcrConfig.changeOverlayColor) {
                    if (mOverlayView != null) {
                        mOverlayView.setResultInfo(result);
                    }
                }
            }

        });
    }

    public boolean pauseScan() {
        mCardScanner.pauseScanning();
        return true;
    }

    public void setFlash(boolean flashOn) throws Exception {
        mCardScanner.setFlash(flashOn);
    }

    public void setOcrScannerListener(OcrScannerListener listener) {
        mOcrScannerListener = listener;
    }

    public void setViewOrientation(Context context, int cwDisplayRotation) {
        if (cwDisplayRotation != mCurrentOrientation) {
            mCurrentOrientation = cwDisplayRotation;
            // The new Preview replaces the field but is not added to the layout here; initView
            // adds it.
            mPreview = new Preview(context, null, mOcrConfig.cameraPreviewWidth, mOcrConfig.cameraPreviewHeight, cwDisplayRotation);
            mPreview.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP));
        }
    }

    public boolean startScan() {
        // Re-applies config.orientation so later layouts use it.
        mPreview.setOrientationInfo(mOcrConfig.orientation);
        if (mOverlayView != null) {
            // Null clears the tint left from the previous run before scanning restarts.
            mOverlayView.setResultInfo(null);
        }
        mCardScanner.resetResult();
        // Returns whatever resumeScanning reports for this surface.
        return mCardScanner.resumeScanning(mPreview.getSurfaceHolder());
    }

}
