/*
 * Full-screen camera activity that reads a credit card by OCR and hands the card number and expiry
 * back to its caller as extras. onCreate checks camera permission; once it is granted,
 * setPreviewLayout builds the scanner view, the flash toggle and the manual-entry link. onResume
 * then keeps the screen on, writes the orientation into the shared OcrConfig and restarts the
 * scan. The scanner reports a card through its listener, which moves to the UI thread and ends in
 * showCreditCardResult. The activity ends with RESULT_OK plus extras on detection, RESULT_OK alone
 * for manual entry, or 100 on denied permission, and it closes itself on a pending detection or a
 * camera failure.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.OcrConfig;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.OcrScanner;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener.OcrScannerListener;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import app.iap.util.PlatformCompat;

import org.slf4j.helpers.CommonHelpers;

public final class QuramScanActivity extends Activity {
    public static final String SCANCONFIG_SCANNER_TYPE = "com.samsung.android.samsungpay.gear.ui.cardreg.ccr.quram.payment.scannertype";
    public static final int SCANNER_TYPE_CREDIT_CARD = 0;
    /**
     * Must match the code that PermissionHelper.requestCameraPermissions sends (11), or
     * onRequestPermissionsResult ignores the grant.
     */
    private static final int PERMISSION_REQUEST_ID = 11;
    /**
     * Static, so it counts onCreate calls across every instance in the process; onCreate logs a
     * warning whenever the count is not 1.
     */
    private static int numActivityAllocations = 0;
    QuramScanActivity mThis;
    TextView tv_manually;
    /**
     * Gate for onResume, where no scanner work happens until this is true; it is set by
     * checkPermission when no request is needed, or by the permission result.
     */
    private boolean requestPermissionGranted = false;
    private OcrScanner mOCRScanner;
    /**
     * Lets the flash button's layout listener fix the button width only once per layout build.
     */
    private boolean bInitFlashBtnWidth = false;
    /**
     * Passed to the scanner through initView; the colors, camera index and orientation are written
     * into it by this activity.
     */
    private OcrConfig ocrConfig = new OcrConfig();
    /**
     * Desired flash state; it is flipped by the flash button and reset to false if the scanner
     * rejects it.
     */
    boolean bTurnOn = false;

    private void checkPermission() {
        CommonHelpers.logInfo("[QuramScanActivity] checkPermission");

        // -1 is PERMISSION_DENIED; below Android 6.0 there are no runtime permissions, so the
        // overlay is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PlatformCompat.checkCameraPermission(this) == -1) {
            // The answer arrives in onRequestPermissionsResult, which builds the overlay if it is
            // granted.
            PermissionHelper.requestCameraPermissions(this, new String[]{android.Manifest.permission.CAMERA});
        } else {
            requestPermissionGranted = true;
            showCameraScannerOverlay();
        }
    }

    private void handleGeneralExceptionError(Exception e) {
        CommonHelpers.logError("[QuramScanActivity] Unknown exception - please send the stack trace : " + e.getMessage());
    }

    private boolean restartPreview() {
        CommonHelpers.logInfo("[QuramScanActivity] restartPreview");
        // With no scanner yet this reports failure, which makes onResume show the manual-entry
        // message and close the activity.
        if (mOCRScanner == null) return false;
        mOCRScanner.pauseScan();
        return mOCRScanner.startScan();
    }

    private void setCheckingFalsh() {
        if (mOCRScanner != null) {
            try {
                mOCRScanner.setFlash(bTurnOn);
            } catch (Exception e) {
                // The flash click handler reads bTurnOn after this call, so a click whose flash
                // call throws leaves the button showing its off label and look.
                bTurnOn = false;
                try {
                    showErrorDialog(this, getString(R.string.mids_ph_body_samsung_billing_m_application_system_name), getString(R.string.DREAM_ST_TPOP_CANT_USE_THIS_FEATURE_IN_MULTI_WINDOW_VIEW));
                } catch (IllegalStateException e2) {
                    // An IllegalStateException from building or showing the dialog is only logged
                    // and does not end the activity.
                    e2.printStackTrace();
                    CommonHelpers.logInfo("[QuramScanActivity] setCheckingFalsh, IllegalStateException");
                }
            }
        }
    }

    private void setPreviewLayout() {
        CommonHelpers.logInfo("[QuramScanActivity] setPreviewLayout");

        // Replaces the layout set in onCreate, so all views must be looked up after this call.
        setContentView(R.layout.ocr_layout);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.quramscanmainlayout);
        // Dark mode uses a gray guide on black and light mode a black guide on white, with the
        // same background before and after detection.
        if (CommonUtil.isDarkMode(this)) {
            ocrConfig.guideColor = 0xFF4B4B4B;
            ocrConfig.guideBackgroundColorDefault = 0xFF000000;
            ocrConfig.guideBackgroundColorDetect = 0xFF000000;
        } else {
            ocrConfig.guideColor = 0xFF000000;
            ocrConfig.guideBackgroundColorDefault = 0xFFFFFFFF;
            ocrConfig.guideBackgroundColorDetect = 0xFFFFFFFF;
        }

        mOCRScanner = new OcrScanner(this);
        mOCRScanner.setOcrScannerListener(new OcrScannerListener() {
            @Override
            public void onCardDetectePending() {
                CommonHelpers.logInfo("[QuramScanActivity] onCardDetectePending , Auto Close OCR after 60Sec");
                finish();
            }

            @Override
            public void onCardDetected(Result result) {
                // The detection result is posted to the UI thread before the activity sets its
                // result and finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCardDetectedResult(result);
                    }
                });
            }
        });
        // Receives ocrConfig after the colors above and cameraIdx from onCreate are set; the
        // orientation is filled in later by onResume.
        mOCRScanner.initView(this, ocrConfig);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mOCRScanner.setLayoutParams(params);
        mOCRScanner.setVisibility(View.INVISIBLE);

        previewLayout.addView(mOCRScanner);

        final Button flashBtn = (Button) findViewById(R.id.btn_flash);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before setCheckingFalsh, which may reset it to false if the flash cannot
                // be set; the branch below reads the final value.
                bTurnOn = !bTurnOn;
                setCheckingFalsh();

                if (bTurnOn) {
                    ((android.widget.Button) v).setText(getString(R.string.ocr_light_on));

                    ((android.widget.Button) v).setTextColor(Color.parseColor("#FFFAFAFA"));
                    ((android.widget.Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.flash_on, 0, 0, 0);
                    ((android.widget.Button) v).setBackgroundResource(R.drawable.btn_flash_on);
                } else if (v instanceof android.widget.Button) {
                    String color;
                    if (CommonUtil.isDarkMode(getApplicationContext())) {
                        color = "#FAFAFA";
                    } else {
                        color = "#252525";
                    }

                    ((android.widget.Button) v).setText(getString(R.string.ocr_light_off));
                    ((android.widget.Button) v).setTextColor(Color.parseColor(color));
                    ((android.widget.Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.flash_off, 0, 0, 0);
                    ((android.widget.Button) v).setBackgroundResource(R.drawable.btn_flash_off);
                }
            }
        });

        // The button first shows whichever of the two labels is wider, so its first layout takes
        // the width of the longer text.
        bInitFlashBtnWidth = false;
        flashBtn.setText(flashBtn.getPaint().measureText(getString(R.string.ocr_light_off)) >
                flashBtn.getPaint().measureText(getString(R.string.ocr_light_on)) ? getString(R.string.ocr_light_off) : getString(R.string.ocr_light_on));
        flashBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int
                    bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bInitFlashBtnWidth) return;
                bInitFlashBtnWidth = true;
                // Pins the current width and then switches to the off label, so later toggles keep
                // that width. Example: if the on label measures 80 px and the off label 60 px, the
                // button keeps the width laid out for the on text.
                flashBtn.setWidth(flashBtn.getWidth());
                flashBtn.setText(getString(R.string.ocr_light_off));
            }
        });

        // Without a flash the button still takes up its space, because INVISIBLE keeps it in the
        // layout.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashBtn.setVisibility(View.VISIBLE);
        } else {
            flashBtn.setVisibility(View.INVISIBLE);
        }

        tv_manually = (TextView) findViewById(R.id.btn_manually);
        tv_manually.setPaintFlags(tv_manually.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Manual entry returns RESULT_OK with no extras; a scan result differs only by carrying
        // cardNumber and cardDate.
        findViewById(R.id.btn_manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelpers.logInfo("[QuramScanActivity] btn_manually");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showCameraScannerOverlay() {
        CommonHelpers.logInfo("[QuramScanActivity] showCameraScannerOverlay");
        // Any failure is only logged and the activity stays open; if it happened before the
        // scanner was created, restartPreview later returns false.
        try {
            setPreviewLayout();
        } catch (Exception e) {
            handleGeneralExceptionError(e);
        }
    }

    private void showCreditCardResult(final Result result) {
        CommonHelpers.logInfo("[QuramScanActivity] showCreditCardResult");

        String cardNumber = "";
        String cardExpire = "";

        // A null result still finishes with RESULT_OK, with an empty card number and date.
        if (result != null) {
            // Index 0 is sent back as cardNumber and index 1 as cardDate.
            cardNumber = String.valueOf(result.lineText[0]);
            cardExpire = String.valueOf(result.lineText[1]);
        } else {
            CommonHelpers.logInfo("[QuramScanActivity] mDetectedCard is null");
        }

        Intent intent = new Intent();
        intent.putExtra("cardNumber", cardNumber);
        intent.putExtra("cardDate", cardExpire);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Static, with the activity passed in; it is not cancelable, so only the OK button, which just
     * logs, closes it.
     */
    private static void showErrorDialog(Activity a, String title, String message) {
        CommonHelpers.logInfo("[QuramScanActivity] showErrorDialog, message = " + message);

        AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.ErrorDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mids_ph_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonHelpers.logInfo("[QuramScanActivity] showErrorDialog, positive button");
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        CommonHelpers.logInfo("[QuramScanActivity] onBackPressed");
        super.onBackPressed();
    }

    public void onCardDetectedResult(Result result) {
        CommonHelpers.logInfo("[QuramScanActivity] onCardDetectedResult");
        showCreditCardResult(result);
    }

    public void onClickBackBtn(View v) {
        CommonHelpers.logInfo("[QuramScanActivity] onClickBackBtn");
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        CommonHelpers.logInfo("[QuramScanActivity] onCreate");

        setContentView(R.layout.ocr_layout);

        numActivityAllocations++;
        if (numActivityAllocations != 1) {
            CommonHelpers.logInfo(String.format("[QuramScanActivity] INTERNAL WARNING: There are %d (not 1) QuramScanActivity allocations!",
                    numActivityAllocations));
        }

        // Set before checkPermission, which may build the scanner with this config straight away.
        ocrConfig.cameraIdx = 0;

        try {
            checkPermission();
        } catch (Exception e) {
            handleGeneralExceptionError(e);
        }

        // Tablets keep free rotation; phones are locked to portrait here and again on each resume.
        if (!CommonUtil.isTabletMode(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        CommonHelpers.logInfo("[QuramScanActivity] onDestroy");
        // Stops the scanner if one was built; without camera permission mOCRScanner is null and
        // there is nothing to end.
        if (mOCRScanner != null) mOCRScanner.endScan();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CommonHelpers.logInfo("[QuramScanActivity] onOptionsItemSelected");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonHelpers.logInfo("[QuramScanActivity] onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        CommonHelpers.logInfo("[QuramScanActivity] onRequestPermissionsResult");

        // Only request 11 can set the flag; any other code falls through to the check below with
        // the flag's current value.
        switch (requestCode) {
            case PERMISSION_REQUEST_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionGranted = true;
                }
        }

        if (requestPermissionGranted) {
            // Calls onResume directly, so the screen-on flag, the orientation and the scan start
            // run now that the flag is true.
            showCameraScannerOverlay();
            onResume();
        } else {
            // Permission denied: caller falls back to manual card entry
            setResult(100);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonHelpers.logInfo("[QuramScanActivity] onResume");

        // Without permission this does nothing, so a resume while a request is pending leaves the
        // camera untouched.
        if (requestPermissionGranted) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (!CommonUtil.isTabletMode(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (ocrConfig != null) {
                // Maps display rotation to ocrConfig.orientation: 0° gives 1, 90° gives 2 and 270°
                // gives 0, while 180° keeps the previous value.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_270:
                        ocrConfig.orientation = 0;
                        break;
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_90:
                        ocrConfig.orientation = 2;
                        break;
                    case Surface.ROTATION_0:
                        ocrConfig.orientation = 1;
                        break;
                }
            }

            // On failure the guide text becomes the manual-entry message and the activity finishes
            // after 3000 ms with no result set here, so the caller gets the default
            // RESULT_CANCELED.
            if (!restartPreview()) {
                CommonHelpers.logError("[QuramScanActivity] Could not connect to camera.");
                TextView tvPosionMsg = (TextView) mThis.findViewById(R.id.tvPosionMsg);
                tvPosionMsg.setText(getString(R.string.DREAM_PH_BODY_CANT_RECOGNIZE_YOUR_CARD_YOULL_NEED_TO_MANUALLY_ENTER_YOUR_CARD_INFO));
                // The Handler binds to the looper of the current thread, which is the main thread
                // in onResume, so finish runs there.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }

            // Reapplies the saved flash state after each resume, since the scan was just
            // restarted.
            setCheckingFalsh();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
