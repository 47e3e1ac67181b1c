/*
 * Unchecked exception type that adds no fields or constructors beyond the default ones.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.creditcard;

public class CameraUnavailableException extends RuntimeException {
  private static final long serialVersionUID = 1L;
}
