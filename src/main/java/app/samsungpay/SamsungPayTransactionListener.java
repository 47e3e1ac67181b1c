/*
 * Receives the custom payment sheet's card and transaction events for a SamsungPayInApp. On a card
 * change it sets the sheet's amount and pushes the sheet, using the stored US tax amount once the
 * billing address was accepted. A completed payment sends the credential, plus the tax JSON for US
 * orders, to the WebView through jsSamsungPayResult. A failure asks the page to re-initialise, and
 * each callback stops when the activity is finishing.
 */
package app.samsungpay;

import android.os.Bundle;

import androidx.appcompat.app.StringHelpers;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.helpers.CommonHelpers;

public final class SamsungPayTransactionListener implements PaymentManager.CustomSheetTransactionInfoListener {
	public final SamsungPayInApp payment;

	public SamsungPayTransactionListener(SamsungPayInApp payment) {
		this.payment = payment;
	}

	@Override
	public final void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
		// The sheet is stored before the finishing check, so payment.sheet holds it even when this
		// call does nothing else.
		payment.sheet = customSheet;

		if (payment.activity.isFinishing()) {
			CommonHelpers.logInfo("[SamsungPayInApp] onCardInfoUpdated, isFinishing");
			return;
		}

		StringHelpers.appendAndLogInfo(new StringBuilder("[SamsungPayInApp] onCardInfoUpdated, country = "), payment.country);

		boolean isCountryUsa = "USA".equals(payment.country);

		try {
			if (isCountryUsa) {
				// For US orders the amount is shown only once the address update status is set;
				// e.g. taxAmount "1.25" sets 1.25 and "0" sets 0.00. Without the status, the
				// address control is marked in error and no updateSheet is sent.
				if (SamsungPayInApp.getAddressUpdateStatus(payment)) {
					PaymentManager paymentManager;
					String itemPrice;
					if (!"0".equals(payment.taxInfo.taxAmount)) {
						CommonHelpers.logInfo("[SamsungPayInApp] onCardInfoUpdated, has tax");
						paymentManager = payment.paymentManager;
						itemPrice = payment.taxInfo.taxAmount;
					} else {
						CommonHelpers.logInfo("[SamsungPayInApp] onCardInfoUpdated, without tax");
						paymentManager = payment.paymentManager;
						itemPrice = "0.00";
					}
					payment.updateAmountControl(itemPrice, customSheet);
					paymentManager.updateSheet(customSheet);
					// Marks the address as accepted again after the sheet was pushed.
					payment.setAddressUpdateStatus(true);
				} else {
					payment.updateAddressControlWithErrorCode(customSheet);
				}
			} else {
				PaymentManager paymentManager = payment.paymentManager;
				payment.updateAmountControl("0.00", customSheet);
				paymentManager.updateSheet(customSheet);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommonHelpers.logInfo("[SamsungPayInApp] onCardInfoUpdated, IllegalStateException");
		} catch (NullPointerException e) {
			e.printStackTrace();
			CommonHelpers.logInfo("[SamsungPayInApp] onCardInfoUpdated, NullPointerException");
		}
	}

	@Override
	public final void onFailure(int errorCode, Bundle extraError) {
		if (payment.activity.isFinishing()) {
			CommonHelpers.logInfo("[SamsungPayInApp] onFailure(TransactionInfoListener), isFinishing");
			return;
		}
		CommonHelpers.logInfo("[SamsungPayInApp] onFailure(TransactionInfoListener), errCode = " + errorCode + " / errorData = " + extraError);
		payment.webView.loadUrl("javascript:window.android.reInit()");
	}

	@Override
	public final void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String paymentCredential, Bundle extraPaymentData) {
		payment.sheet = customSheetPaymentInfo.getCustomSheet();

		if (payment.activity.isFinishing()) {
			CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(TransactionInfoListener), isFinishing");
			return;
		}

		try {
			// Fixed payment_year and payment_month values are added to the credential JSON; if the
			// credential is null or not JSON it is passed on unchanged.
			JSONObject jsonObject = new JSONObject(paymentCredential);
			jsonObject.put("payment_year", 9999);
			jsonObject.put("payment_month", 12);
			paymentCredential = jsonObject.toString();
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
		}

		String webViewUrl;
		// US results carry a third argument, the tax JSON stored by the tax lookup; a null taxJson
		// is appended as the text null.
		if ("USA".equals(payment.country)) {
			StringHelpers.appendAndLogInfo(new StringBuilder("[SamsungPayInApp] onSuccess(TransactionInfoListener), tax = "), payment.taxInfo.taxJson);
			StringBuilder uri = new StringBuilder("javascript:window.android.jsSamsungPayResult('");
			StringHelpers.appendAll(uri, payment.country, "','", escapeJsString(paymentCredential), "','");
			uri.append(escapeJsString(payment.taxInfo.taxJson));
			uri.append("')");
			webViewUrl = uri.toString();
		} else {
			CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(TransactionInfoListener)");
			StringBuilder uri = new StringBuilder("javascript:window.android.jsSamsungPayResult('");
			uri.append(payment.country);
			uri.append("','");
			uri.append(escapeJsString(paymentCredential));
			uri.append("')");
			webViewUrl = uri.toString();
		}

		payment.webView.loadUrl(webViewUrl);
	}

	// values are placed inside single-quoted JavaScript string literals
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; e.g. a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
}
