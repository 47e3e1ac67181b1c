/*
 * Reacts to Samsung Pay sheet updates and to tax lookups for the billing address. When the billing
 * address control changes on a US order, one of two things happens. If a token exists, the address
 * goes to the WebView as zero-tax JSON. Otherwise it is POSTed to a tax endpoint on a new thread,
 * whose response comes back to a fresh instance through onResult(String, int). That callback
 * stores the tax JSON or marks the address control in error. Non-US orders get a zero amount and
 * an immediate sheet update, and all state written lives on the shared SamsungPayInApp.
 */
package app.samsungpay;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.StringHelpers;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetUpdatedListener;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.helpers.CommonHelpers;

public final class SamsungPaySheetListener implements SheetUpdatedListener, IRunnableCallback {
	/**
	 * Shared payment session; both callbacks read and write its sheet, taxInfo and address update
	 * status.
	 */
	public final SamsungPayInApp payment;

	public SamsungPaySheetListener(SamsungPayInApp payment) {
		this.payment = payment;
	}

	/**
	 * Handles the tax request's response body. Success needs resultCode "0000" and a "tax" key,
	 * e.g. {"resultCode":"0000","tax":...}, which stores getTaxInfoJsonWithoutToken's result in
	 * taxInfo.taxJson and returns before the status reset; every other path marks the address
	 * control in error.
	 */
	@Override
	public void onResult(String responseData, int responseCode) {
		SamsungPayInApp payment = this.payment;
		try {
			CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, taxInfo = " + responseData);
			if (!TextUtils.isEmpty(responseData)) {
				JSONObject jsonObject = new JSONObject(responseData);
				// getString throws JSONException when resultCode is absent, which the last catch
				// turns into the same error handling as a bad code.
				responseData = jsonObject.getString("resultCode");
				if ("0000".equals(responseData)) {
					if (jsonObject.has("tax")) {
						String taxInfoJsonWithoutToken = payment.getTaxInfoJsonWithoutToken(jsonObject);
						// A null result is handled like a response with no tax.
						if (taxInfoJsonWithoutToken != null) {
							CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, make json: " + taxInfoJsonWithoutToken);
							payment.taxInfo.taxJson = taxInfoJsonWithoutToken;
							return;
						} else {
							CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, invalid JSON object");
							payment.updateAddressControlWithErrorCode(payment.sheet);
						}
					} else {
						CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, can not get the tax or exception occurred.");
						payment.updateAddressControlWithErrorCode(payment.sheet);
					}
				} else {
					CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, tax resultCode error : " + responseData);
					payment.updateAddressControlWithErrorCode(payment.sheet);
				}
			} else {
				CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, taxInfo is null.");
				payment.updateAddressControlWithErrorCode(payment.sheet);
			}
			// Every failure branch above ends here, clearing the address status. A JSONException
			// clears it too; the other exceptions skip this reset.
			payment.setAddressUpdateStatus(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, IllegalStateException");
		} catch (NullPointerException e) {
			e.printStackTrace();
			CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, NullPointerException");
		} catch (JSONException e) {
			e.printStackTrace();
			CommonHelpers.logInfo("[SamsungPayInApp] updateTaxInfoWithoutToken, JSONException");
			payment.updateAddressControlWithErrorCode(payment.sheet);
			payment.setAddressUpdateStatus(false);
		}
	}

	/**
	 * Called when a sheet control changes. The sheet is stored first so later calls such as
	 * updateAddressControlWithErrorCode(payment.sheet) act on the newest one. Only the billing
	 * address control is handled; other ids are logged and ignored.
	 */
	@Override
	public void onResult(String controlId, CustomSheet customSheet) {
		StringHelpers.logInfo("[SamsungPayInApp] onResult control id : ", controlId);
		payment.sheet = customSheet;

		CommonHelpers.logInfo("[SamsungPayInApp] updateSheet : " + controlId);
		switch (controlId) {
			case "billingAddressControlId": {
				AddressControl addressControl = (AddressControl) customSheet.getSheetControl(controlId);
				// A missing control ends the call without any sheet update.
				if (addressControl == null) {
					CommonHelpers.logInfo("[SamsungPayInApp] receivedBillingAddress addressControl : null ");
					return;
				}
				CustomSheetPaymentInfo.Address billingAddress = addressControl.getAddress();
				if (payment.activity.isFinishing()) {
					CommonHelpers.logInfo("[SamsungPayInApp] receivedBillingAddress, isFinishing");
					return;
				}

				String country = payment.country;
				CommonHelpers.logInfo("[SamsungPayInApp] receivedBillingAddress, country = " + country);
				if ("USA".equals(country)) {
					if (billingAddress != null) {
						String zipcode = billingAddress.getPostalCode();
						String state = billingAddress.getState();
						String city = billingAddress.getCity();
						// A US tax lookup needs both postal code and state; a null or empty city
						// is replaced by the literal "city" so every taxInfo field is set.
						if (zipcode != null && !zipcode.isEmpty() && state != null && !state.isEmpty()) {
							if (city == null || city.isEmpty()) {
								city = "city";
							}

							payment.taxInfo.zipCode = zipcode;
							payment.taxInfo.stateCode = state;
							payment.taxInfo.city = city;
							CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, zipcode = " + zipcode + " / state = " + state + " / city = " + city + "]");
							String tokenId = payment.paymentInfo.tokenExists;
							// With tokenExists "Y" no tax request is sent: a zero-tax JSON holding
							// the address goes to the page through jsSamsungPayResult with the
							// "updateToken" action.
							if ("Y".equals(tokenId)) {
								CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, update the token(token exists)");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("tax", "0");
									jsonObject.put("taxRate", "0");
									jsonObject.put("zipCode", payment.taxInfo.zipCode);
									jsonObject.put("stateCode", payment.taxInfo.stateCode);
									jsonObject.put("city", payment.taxInfo.city);
									jsonObject.put("country", "USA");
									jsonObject.put("taxIncluded", "N");
									tokenId = jsonObject.toString();
								} catch (JSONException e1) {
									CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, JSONException");
									// On a JSON error an empty string is sent as the token info.
									tokenId = "";
								}
								// the JSON is placed inside a single-quoted JavaScript string literal
								String escapedTokenInfo = tokenId.replace("\\", "\\\\").replace("'", "\\'");
								String webViewUrl = "javascript:window.android.jsSamsungPayResult('" + country + "','updateToken','" + escapedTokenInfo + "')";
								payment.webView.loadUrl(webViewUrl);
							} else {
								CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, update the tax(token doesn't exist)");
								if (!zipcode.isEmpty()) {
									CommonHelpers.logInfo("[SamsungPayInApp] retrieveTaxInfoWithoutToken, zipCode = " + zipcode);
									Bundle reqData = new Bundle();
									// headerType and headerValue are parallel arrays of eight
									// entries paired by index, so an added header needs an entry
									// in both.
									reqData.putString("path", payment.orderId + "/up-api/payment/tax/getTax");
									reqData.putStringArray("headerType", new String[]{"Content-Type", "Accept", "x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-open-account", "x-osp-country"});
									reqData.putStringArray("headerValue", new String[]{"application/json", "application/json", payment.taxInfo.accessToken, payment.taxInfo.userId, payment.taxInfo.appServiceId, payment.taxInfo.authAppId, payment.taxInfo.openAccount, payment.country});
									JSONObject jsonObject = new JSONObject();
									try {
										// The body carries the request id, a fixed en_US language
										// code and the zip code, sent as a JSON string under
										// billingVoInfo.
										jsonObject.put("requestID", payment.paymentInfo.requestId);
										jsonObject.put("languageCode", "en_US");
										jsonObject.put("zipCode", zipcode);
										reqData.putString("billingVoInfo", jsonObject.toString());
									} catch (JSONException e2) {
										// If the body cannot be built no request is sent; the
										// address is marked in error and its status cleared.
										payment.updateAddressControlWithErrorCode(payment.sheet);
										payment.setAddressUpdateStatus(false);
										return;
									}
									// The request runs off the calling thread; its response
									// reaches a new listener's onResult(String, int) on the same
									// payment.
									RequestRunnable runnable = new RequestRunnable("POST", reqData, new SamsungPaySheetListener(payment));
									new Thread(runnable).start();
								} else {
									CommonHelpers.logInfo("[SamsungPayInApp] retrieveTaxInfoWithoutToken, zipCode is invalid.");
									try {
										payment.updateAddressControlWithErrorCode(payment.sheet);
										payment.setAddressUpdateStatus(false);
									} catch (IllegalStateException e) {
										e.printStackTrace();
										CommonHelpers.logInfo("[SamsungPayInApp] retrieveTaxInfoWithoutToken, IllegalStateException");
									}
								}
							}
						} else {
							CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, postalCode or state is empty.");
							try {
								// Missing postal code or state marks the address in error on this
								// sheet and clears the status; an IllegalStateException from that
								// update is only logged.
								payment.updateAddressControlWithErrorCode(customSheet);
								payment.setAddressUpdateStatus(false);
							} catch (IllegalStateException e) {
								e.printStackTrace();
								CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, IllegalStateException");
							}
						}
					} else {
						CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, invalid address");
						try {
							payment.updateAddressControlWithErrorCode(customSheet);
							payment.setAddressUpdateStatus(false);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInApp] onAddressUpdated, IllegalStateException");
						}
					}
				} else {
					// explicitly invoke updateSheet for non-US countries.
					customSheet.updateControl(addressControl);
					// The amount is set to 0.00 before the sheet is pushed; non-US orders never
					// reach the tax lookup.
					try {
						PaymentManager paymentManager = payment.paymentManager;
						payment.updateAmountControl("0.00", customSheet);
						paymentManager.updateSheet(customSheet);
					} catch (IllegalStateException | NullPointerException e) {
						// Any exception here, including one from a null paymentManager, is only
						// printed.
						e.printStackTrace();
					}
				}
				break;
			}
			default: {
				CommonHelpers.logWarning("[SamsungPayInApp] sheetUpdatedListener default called:");
			}
		}
	}
}
