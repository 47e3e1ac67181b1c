/*
 * Declares callbacks for reporting card detection results and for updating a scanner's guide
 * overlay.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener;

import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;

public interface CardScannerListener {
    void changeGuideColor(final Result result);

    void onCardDetected(final Result result);

    void pendingDetect();

    void setOverlayViewGuide();
}
