/*
 * Compile-time switches and timings for the card scanner, all public static final constants:
 * feature flags for the ID reader, the debug drawing and the auto-run test, plus delays, a scan
 * timeout and a frame-processing interval.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard;

public class DevConfig {

  public static final boolean USE_ID_OCR = true;
  public static final boolean SHOW_DETECTED_CARD_EDGE = false;
  public static final boolean SHOW_DETECTED_NUMBER_POS = true;

  public static final boolean USE_AUTO_RUNNING_TEST = false;

  public static final long AUTO_RUNNING_DELAY = 500;

  public static final long SHOW_RESULT_DELAY = 0;

  /** use multi thread model */
  public static final boolean USE_MULTI_THREAD = true;

  public static final boolean SCAN_COUNTINUOSLY = true;
  public static final long SCAN_TIMEOUT = 10000;

  public static final int PROCESS_FRAME_INTERVAL = 50;
}
