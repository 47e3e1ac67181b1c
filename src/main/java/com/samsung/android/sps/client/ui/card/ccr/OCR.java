package com.samsung.android.sps.client.ui.card.ccr;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.spay.ui.cardreg.ccr.intsig.BankCardScan;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.ui.card.enrollment.SpsAddCardActivity;
import com.samsung.android.sps.common.utils.SpsCommonConstants;

/**
 * Card scanner: shows the camera preview through OCREngine, hands each one-shot preview frame to
 * the recognition engine and, once a card number is read, opens SpsAddCardActivity with what was
 * read. Started for registerCard (code 4) and from the card screens, with IS_CARD_LIST_ACTIVITY_ALIVE,
 * IS_START_BY, address and sdkVersion.
 */
public class OCR extends Activity {
    private static final String TAG = "OCR";
    private static final String AUTH_KEY_FILE = "ccr.key";

    /** Set while a resume waits for the keyguard; the engine's request queue clears it. */
    public boolean mOnResumePending = false;

    private OCRSettings mOCRSettings;
    private OCREngine mOCREngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sps_ocr);
        OCRUtils.copyDatabase(this);
        int initResult = BankCardScan.InitEngine(this, getFilesDir().getAbsolutePath(), AUTH_KEY_FILE,
                getPackageName());
        if (initResult < 0) {
            finishOnError(initResult);
            return;
        }
        mOCRSettings = new OCRSettings(this);
        mOCREngine = new OCREngine(this);
        mOCREngine.setOnRecognitionStateChangedListener(new OCREngine.OnRecognitionStateChangedListener() {
            @Override
            public void onRecognitionStateChanged() {
                recognize(mOCREngine.mPreviewData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOCREngine != null) {
            mOnResumePending = isKeyguardLocked();
            mOCREngine.onResume();
            mOCREngine.scheduleStartEngine();
            mOCREngine.scheduleStartPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mOCREngine != null) {
            mOCREngine.onPause();
            mOCREngine.scheduleStopPreview();
            mOCREngine.scheduleStopEngine();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BankCardScan.ReleaseMemory();
        super.onDestroy();
    }

    public OCRSettings getOCRSettings() {
        return mOCRSettings;
    }

    /** Called by the engine once the preview runs: the first frame is asked for. */
    public void onStartingPreviewCompleted() {
        mOCREngine.setOCRPreviewDetectStart();
    }

    /** This screen has no touch focus; the engine keeps continuous focus. */
    public boolean getTouchAutoFocusActive() {
        return false;
    }

    public boolean isTouchDown() {
        return false;
    }

    public void resetTouchFocus() {
        mOCREngine.stopTouchAutoFocus();
    }

    public boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public void finishOnError(int error) {
        Log.e(TAG, "finishOnError: " + error);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void recognize(byte[] frame) {
        BankCardScan.Result result = new BankCardScan.Result();
        int recognized = BankCardScan.RecognizeCardPreview(frame, mOCREngine.getPreviewWidth(),
                mOCREngine.getPreviewHeight(), result);
        if (recognized < 0 || TextUtils.isEmpty(result.getCardNumber())) {
            mOCREngine.setOCRPreviewDetectStart();
            return;
        }
        Intent intent = new Intent(this, SpsAddCardActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("CARD_NUMBER", result.getCardNumber());
        intent.putExtra("CARD_VALID_THROUGH", result.getCardValidThru());
        intent.putExtra("CARD_HOLDER_NAME", result.getCardHoldername());
        intent.putExtra(SpsCommonConstants.KEY_OCR_ACTIVITY_STATUS, SpsCommonConstants.OCR_STATUS_DEAD);
        startActivity(intent);
        finish();
    }
}
