/*
 * View group holding one SurfaceView for the camera preview, which it sizes to the full view width
 * and centres vertically, with a height chosen from the preview aspect ratio. The constructor
 * stores the preview size and orientation and adds the surface. onMeasure simply takes the size
 * the parent offers. onLayout then places the surface using the stored orientation and the current
 * display rotation, and setOrientationInfo changes the orientation used by later layouts.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class Preview extends ViewGroup {
  SurfaceView mSurfaceView;
  private int mPreviewHeight;
  private int mPreviewWidth;
  private int mOrientation;
  private Context mContext;
  private static final String TAG = Preview.class.getSimpleName();

  public Preview(Context context, AttributeSet attrs, int previewSizeHeight, int previewSizeWidth, int orientation) {
    super(context, attrs);

    mPreviewWidth = previewSizeWidth;
    mPreviewHeight = previewSizeHeight;
    mOrientation = orientation;
    mContext = context;
    Log.i("QURAM_OCR_DEBUG", "Preview info = " + mPreviewHeight + " / " + mPreviewWidth + ", " + mOrientation);
    mSurfaceView = new SurfaceView(context);
    addView(mSurfaceView);
  }

  public SurfaceHolder getSurfaceHolder() {
    return getSurfaceView().getHolder();
  }

  public SurfaceView getSurfaceView() {
    return mSurfaceView;
  }

  @Override
  public void onDraw(Canvas canvas) {
    Log.d(TAG, "Preview.onDraw()");
    super.onDraw(canvas);
    canvas.drawARGB(0xFF, 0xFF, 0, 0);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {

    // Repositions the surface only when the bounds changed and the surface child has been added.
    if (changed && getChildCount() > 0) {
      final int width = r - l;
      final int height = b - t;
      WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      Log.i(TAG, "onLayout : " + width + " / " + height + " : " + l + ", " + t + ", " + r + ", " + b + " : orientation = " + mOrientation + " : display orientatoin = " + display.getRotation());
      // Computes height and width for potentially doing fit width.
      int cwRotationFromDisplayToCamera = mOrientation + display.getRotation();
      // Only the parity of orientation plus display rotation matters: 1 selects the height/width
      // ratio and 0 the width/height ratio.
      cwRotationFromDisplayToCamera &= 1;
      // Example: width 1080 with mPreviewHeight 1920 and mPreviewWidth 1080 gives 1920 when the
      // bit is 1, and 1080*1080/1920 = 607 (integer division) when it is 0.
      final int previewWidth = (cwRotationFromDisplayToCamera == 1) ? (width * mPreviewHeight / mPreviewWidth) : (width * mPreviewWidth / mPreviewHeight);
      // The surface spans the full width and is centred vertically. With a height of 2400 and 1920
      // it runs from 240 to 2160. If the computed height is taller than the view, the top goes
      // negative and the surface overflows equally at both ends.
      mSurfaceView.layout(0, (height - previewWidth) / 2, width, (height + previewWidth) / 2);
    }

  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the parent's offered size, or the suggested minimum when unspecified, without
    // measuring the child; the surface is sized later in onLayout.
    final int width = View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    final int height = View.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  public void setOrientationInfo(int degree) {
    mOrientation = degree;
  }

}
