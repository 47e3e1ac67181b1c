/*
 * Serves the card service to older SDK clients over raw Binder transactions. onTransact unpacks
 * transaction 1 and hands it to requestBilling. requestBilling checks the request, parses its JSON
 * into a BillingVO stored in the shared BillingService.requestMap, and returns a PendingIntent
 * that opens the card list screen with the same package name and request code. That screen can
 * then find the stored request under the same key.
 */
package binder;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;
import com.sec.android.app.billing.unifiedpayment.service.BillingService;
import com.sec.android.app.billing.unifiedpayment.service.BillingVO;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.helpers.CommonHelpers;

/**
 * The card service's binder for old-SDK callers (transaction 1, requestBilling(int apiVersion,
 * Bundle request, String etc)): a request with PACKAGE_NAME, a non-zero REQUEST_CODE and the
 * card request as JSON in REQUEST_DATA is kept in BillingService.requestMap, and the reply
 * carries RESPONSE_CODE 1 and BILLING_INTENT, the card list screen to start; any other request
 * gets RESPONSE_CODE 2 and RESPONSE_MESSAGE.
 */
public final class BillingBinder extends Binder {
    public static final String DESCRIPTOR = "com.sec.android.app.billing.unifiedpayment.service.IBillingService";
    private final Service service;

    public BillingBinder(Service service) {
        this.service = service;
        // With a null owner, queryLocalInterface returns nothing, so even callers in the same
        // process reach onTransact; the descriptor is still what enforceInterface checks against.
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code, such as the interface-descriptor or ping transactions, goes to Binder's
        // default handling.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        // Reads must follow the client's write order: version, request bundle, then the etc
        // string. That string is read only to advance the parcel and is otherwise ignored.
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        Bundle request = data.readBundle(getClass().getClassLoader());
        data.readString();
        Bundle response = requestBilling(apiVersion, request);
        // The client proxy reads the exception header before the bundle, so writeNoException must
        // come first.
        reply.writeNoException();
        reply.writeBundle(response);
        return true;
    }

    public Bundle requestBilling(int apiVersion, Bundle request) {
        Bundle response = new Bundle();
        String packageName = request == null ? null : request.getString("PACKAGE_NAME");
        int requestCode = request == null ? 0 : request.getInt("REQUEST_CODE");
        String json = request == null ? null : request.getString("REQUEST_DATA");
        CommonHelpers.logInfo("[BillingService] requestBilling, apiVersion = " + apiVersion + ", package = " + packageName);
        try {
            if (packageName == null || packageName.isEmpty() || requestCode == 0 || json == null) {
                throw new IllegalArgumentException("PACKAGE_NAME, REQUEST_CODE and REQUEST_DATA are required");
            }
            BillingVO billingVO = new BillingVO();
            billingVO.creditCardInfo = new ObjectMapper().readValue(json, CreditCardInfo.class);
            // The key is a plain concatenation, so package "a.b" with code 12 is stored as
            // "a.b12". A repeated request from the same package and code replaces the earlier
            // entry.
            BillingService.requestMap.put(packageName + requestCode, billingVO);
            Intent intent = new Intent(service, CreditCardRetrieveActivity.class);
            intent.setAction("CREDIT_CARD");
            intent.putExtra("PACKAGE_NAME", packageName);
            intent.putExtra("REQUEST_CODE", requestCode);
            response.putInt("RESPONSE_CODE", 1);
            // Extras do not tell PendingIntents apart, so requestCode is passed as the
            // PendingIntent request code, and FLAG_UPDATE_CURRENT overwrites the extras of a
            // matching one.
            response.putParcelable("BILLING_INTENT", PendingIntent.getActivity(service, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
            CommonHelpers.logError("[BillingService] requestBilling : " + e.getMessage());
            // Any failure, including a JSON parse error, becomes RESPONSE_CODE 2. String.valueOf
            // turns a null exception message into the text "null" rather than a null extra.
            response.putInt("RESPONSE_CODE", 2);
            response.putString("RESPONSE_MESSAGE", String.valueOf(e.getMessage()));
        }
        return response;
    }
}
