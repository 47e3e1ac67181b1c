/*
 * Holds the scan settings and state that go with a DetectionInfo: the guide rectangle, preview
 * size, rotation, frame buffer, error codes and flags. setGuideLine takes a rectangle in view
 * coordinates and clips it to the preview bounds. It stores the clipped result in guideLineOnView
 * and then maps it into buffer coordinates in guide_x, guide_y, guide_w and guide_h according to
 * cwPreviewDegree. The mapping reads cwPreviewDegree and the preview size, so these should be set
 * before setGuideLine is called. The constructor calls setGuideLine with the default values.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

public class OcrConfigSDK {

    public static final String version = "2.32.0";

    public int guide_x;
    public int guide_y;
    public int guide_w;
    public int guide_h;
    public int errorCode;
    /**
     * Clipped guide rectangle in view coordinates; the guide_* fields hold the same area in buffer
     * coordinates.
     */
    public Rect guideLineOnView = new Rect();

    public boolean tryColorTest = false;
    public int scannerType = SCAN_TYPE_CREDITCARD;
    public boolean scanExpiry = true;
    public boolean scanName = false;
    public boolean validateNumber = true;
    public boolean validateExpiry = false;

    public static final int SCAN_TYPE_CREDITCARD = 0;

    public static final int ERR_CODE_NONE = 0;
    public static final int ERR_CODE_EXPIRED = -1;
    public static final int ERR_CODE_INVALID_PACKAGE = -2;
    public static final int ERR_CODE_FAILED_TO_LOAD_DATA = -3;
    public static final int ERR_CODE_ALLOC_FAILED = -100;

    public static final int DEFAULT_PREVIEW_WIDTH = 1920;
    public static final int DEFAULT_PREVIEW_HEIGHT = 1080;


    public int cameraPreviewWidth = DEFAULT_PREVIEW_WIDTH;
    public int cameraPreviewHeight = DEFAULT_PREVIEW_HEIGHT;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    public ByteBuffer frameBuffer;
    public boolean complete = false;
    public boolean timeOut;

    public int changeGuideRectOrientation;

    /**
     * Clockwise preview rotation. Only 0, 90, 180 and 270 are handled; any other value leaves the
     * clip edges at 0 and the guide_* fields unchanged.
     */
    public int cwPreviewDegree = 90; //degree

    public long handle = 0;

    /**
     * Reverse camera(Rear<->Front) switch
     */
    public boolean reverseCamera = false;

    public DetectionInfo dInfo;

    private boolean useMultiThread = true;

    public OcrConfigSDK() {
        dInfo = new DetectionInfo();
        setGuideLine(60, 658, 960, 604); //initial position
    }

    /**
     * Change the card identification area.
     * @param x Top x of the card identification area.
     * @param y Top y of the card identification area.
     * @param w width of the card identification area.
     * @param h height of the card identification area.
     * @return true
     */
    public boolean setGuideLine(int x, int y, int w, int h) {

        // Negative x or y is clamped to 0. The width and height are later recomputed from the
        // clipped edges, so a rectangle that sticks out shrinks.
        int clipLeft = Math.max(x, 0);
        int clipTop = Math.max(y, 0);
        int clipRight = 0;
        int clipBottom = 0;

        switch (cwPreviewDegree) {
            case 0:
                clipRight = Math.min(x + w, cameraPreviewWidth);
                clipBottom = Math.min(y + h, cameraPreviewHeight);
                break;
            case 90:
                // At 90 and 270 degrees the view is turned relative to the buffer, so the view's
                // horizontal limit is the preview height and its vertical limit is the preview
                // width.
                clipRight = Math.min(x + w, cameraPreviewHeight);
                clipBottom = Math.min(y + h, cameraPreviewWidth);
                break;
            case 180:
                clipRight = Math.min(x + w, cameraPreviewWidth);
                clipBottom = Math.min(y + h, cameraPreviewHeight);
                break;
            case 270:
                clipRight = Math.min(x + w, cameraPreviewHeight);
                clipBottom = Math.min(y + h, cameraPreviewWidth);
                break;
        }

        // The result is zero or negative when the rectangle lies wholly outside the bounds.
        w = clipRight - clipLeft;
        h = clipBottom - clipTop;

        guideLineOnView.left = clipLeft;
        guideLineOnView.right = clipLeft + w;
        guideLineOnView.top = clipTop;
        guideLineOnView.bottom = clipTop + h;

        // Converts view coordinates to buffer coordinates; at 90 and 270 degrees the width and
        // height swap.
        switch (cwPreviewDegree) {
            case 0:
                guide_x = clipLeft;
                guide_y = clipTop;
                guide_w = w;
                guide_h = h;
                break;
            case 90:
                guide_x = clipTop;
                // With the constructor defaults (x 60, y 658, w 960, h 604, preview 1920x1080, 90
                // degrees), this gives guide_x 658, guide_y 1080-60-960=60, guide_w 604 and
                // guide_h 960.
                guide_y = cameraPreviewHeight - clipLeft - w;
                guide_w = h;
                guide_h = w;
                break;
            case 180:
                // At 180 degrees both axes are mirrored, measured from the far edges of the
                // preview.
                guide_x = cameraPreviewWidth - clipLeft - w;
                guide_y = cameraPreviewHeight - clipTop - h;
                guide_w = w;
                guide_h = h;
                break;
            case 270:
                guide_x = cameraPreviewWidth - clipTop - h;
                guide_y = clipLeft;
                guide_w = h;
                guide_h = w;
                break;
        }
        Log.d("QURAM","GuideLine on View = [" + clipLeft + ", " + clipTop + ", " + w + ", " + h + "]");
        Log.d("QURAM","GuideLine on Buffer = [" + cwPreviewDegree + " degree, " + guide_x + ", " + guide_y + ", " + guide_w + ", " + guide_h + "]");

        // Returns true even when clipping leaves an empty or negative rectangle.
        return true;
    }

}
