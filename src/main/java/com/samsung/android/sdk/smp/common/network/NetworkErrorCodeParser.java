/*
 * Maps a numeric response code and detail text to a failed SmpResult whose Bundle holds an SMP
 * error code under "error_code" and a message under "error_message".
 */
package com.samsung.android.sdk.smp.common.network;

import android.os.Bundle;

import com.samsung.android.sdk.smp.SmpResult;

public class NetworkErrorCodeParser {
    public static SmpResult parseErrorToSmpResult(int responseCode, String detailMsg) {
        Bundle bundle = new Bundle();
        String errorCode;
        String errorMsg;
        // Codes below 1000 keep the detail text: 500 with "timeout" gives SMP_0501 and "Internal
        // server error - timeout". Codes from 1000 up, other than 1015, 1010, 1002 and 1003, give
        // SMP_0401.
        if (responseCode < 1000) {
            errorCode = "SMP_0501";
            errorMsg = "Internal server error - " + detailMsg;
        } else if (responseCode == 1015) {
            errorCode = "SMP_0502";
            errorMsg = "Invalid server response";
        } else if (responseCode == 1010 || responseCode == 1002 || responseCode == 1003) {
            errorCode = "SMP_0301";
            errorMsg = "Network is not available";
        } else {
            errorCode = "SMP_0401";
            errorMsg = "Internal error";
        }

        bundle.putString("error_code", errorCode);
        bundle.putString("error_message", errorMsg);

        return new SmpResult(false, bundle);
    }
}
