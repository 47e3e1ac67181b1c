/*
 * Callbacks through which the OCR scanner reports either a detected card or a pending detection to
 * its host activity.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener;

import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;

public interface OcrScannerListener {
    void onCardDetectePending();

    void onCardDetected(Result result);

}
