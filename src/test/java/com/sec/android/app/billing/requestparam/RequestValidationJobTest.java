/*
 * Robolectric test of RequestParamValidator.check on a minimal UnifiedPaymentData built by
 * request(). Missing device fields are filled from the shadowed SIM and the language tag is
 * rewritten. The access token is required only when confirmPasswordYN is "Y".
 */
package com.sec.android.app.billing.requestparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sec.android.app.billing.util.UnifiedPaymentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestValidationJobTest {

    private static UnifiedPaymentData request(String confirmPasswordYN, String accessToken) {
        UnifiedPaymentData data = new UnifiedPaymentData();
        data.deviceInfo = new DeviceInfo();
        // "fil_PH" is given so the rewrite to "tl_PH" can be checked below.
        data.deviceInfo.language = "fil_PH";
        data.userInfo = new UserInfo();
        data.userInfo.userID = "u1";
        data.userInfo.userEmail = "a@b.example";
        data.userInfo.accessToken = accessToken;
        data.paymentInfo = new PaymentInfo();
        data.paymentInfo.confirmPasswordYN = confirmPasswordYN;
        return data;
    }

    @Test
    public void deviceDefaultsComeFromTheSimAndTheTokenOnlyWhenThePasswordIsConfirmed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready and operator "45005", check splits it into mcc "450" (first three
        // digits) and mnc "05" (the rest).
        shadowOf(telephony).setSimOperator("45005");

        // A null token passes because confirmPasswordYN is "N".
        UnifiedPaymentData checked = RequestParamValidator.check(request("N", null), context);
        assertEquals("450", checked.deviceInfo.mcc);
        assertEquals("05", checked.deviceInfo.mnc);
        assertEquals("1", checked.deviceInfo.usimType);
        assertEquals("tl_PH", checked.deviceInfo.language);

        try {
            // A token made of a single space counts as empty, so it is refused just as a null
            // token would be once the password is confirmed.
            RequestParamValidator.check(request("Y", " "), context);
            fail("a blank token passed");
        } catch (UnifiedPaymentException e) {
            assertEquals("The value of accessToken is null or empty.", e.getMessage());
        }
    }
}
