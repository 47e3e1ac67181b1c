package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr;

import android.graphics.Color;

import com.sec.android.app.billing.unifiedpayment.feature.quram.OcrConfigSDK;

/**
 * The card scanner's settings: the engine's (OcrConfigSDK) plus the camera to open, the colours of
 * the guide frame (and whether it changes colour when a card is detected) and an optional fixed
 * preview rotation.
 */
public class OcrConfig extends OcrConfigSDK {
    public int cameraIdx = 0;
    public int guideColor = Color.WHITE;
    public int guideBackgroundColorDefault = 0x80000000;
    public int guideBackgroundColorDetect = 0x8000A000;
    public boolean changeOverlayColor = true;
    public boolean useCustomPreviewDegree = false;
    public int customPreviewDegrees = 90;
}
