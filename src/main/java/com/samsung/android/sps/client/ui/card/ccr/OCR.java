package com.samsung.android.sps.client.ui.card.ccr;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.spay.ui.cardreg.ccr.intsig.BankCardScan;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.card.enrollment.SpsAddCardActivity;
import com.samsung.android.sps.common.SpsOperationManager;
import com.samsung.android.sps.common.utils.SpsCommonConstants;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsStatus;

import java.io.File;

/**
 * Card scanner: shows the camera preview through OCREngine, hands each one-shot preview frame to
 * the recognition engine and, once a card number is read, opens SpsAddCardActivity with what was
 * read. Started for registerCard (code 4) and from the card screens, with IS_CARD_LIST_ACTIVITY_ALIVE,
 * IS_START_BY, address and sdkVersion.
 */
public class OCR extends Activity {
    private static final String TAG = "OCR";
    /** The recognition engine's authorization key, shipped with its model files (assets/ocrDB). */
    private static final String AUTH_KEY_FILE = "ccr.key";
    private static final int ERROR_NO_ENGINE = -1;

    /** Set while a resume waits for the keyguard; the engine's request queue clears it. */
    public boolean mOnResumePending = false;

    private OCRSettings mOCRSettings;
    private OCREngine mOCREngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sps_ocr);
        // Without the engine's model files and key the native engine is not started (nor loaded).
        if (!OCRUtils.copyDatabase(this) || !new File(getFilesDir(), AUTH_KEY_FILE).exists()) {
            finishOnError(ERROR_NO_ENGINE);
            return;
        }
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
        if (mOCREngine != null) {
            BankCardScan.ReleaseMemory();
        }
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
        // Started for a merchant, not from a card list that waits for the result, the scanner
        // answers the SDK's callback with the failure, as the enrolment screen does.
        if (!getIntent().getBooleanExtra(SpsCommonConstants.KEY_IS_CARD_LIST_ACTIVITY_ALIVE, false)) {
            replyToSDK(new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                    .setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_INTERNAL).build());
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void replyToSDK(SpsStatus status) {
        SpsOperationManager manager = SpsSDKManager.getSpsOperationManager();
        if (manager == null || manager.getCallback() == null) {
            Log.d(TAG, "replyToSDK: no callback");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.setClassLoader(SpsStatus.class.getClassLoader());
        bundle.putParcelable("spsstatus", status);
        try {
            manager.getCallback().onComplete(manager.getClientRequest(), 5, bundle);
            SpsSDKManager.getInstance(this).getCardHelper().release();
        } catch (RemoteException e) {
            Log.e(TAG, "replyToSDK: " + e);
        }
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
