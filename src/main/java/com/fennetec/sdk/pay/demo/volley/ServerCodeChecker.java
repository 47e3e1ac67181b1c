/*
 * Turns an error code from a server reply into an ErrorMessage that carries a caller-facing code
 * and its message text. Known codes keep their own value except three: 6003 (order being
 * confirmed) becomes 8000, and 6001 and 6002 (order missing, order unpaid) both become 4000. Any
 * other code is logged and reported as server error 4001.
 */
package com.fennetec.sdk.pay.demo.volley;

import android.util.Log;

import com.fennetec.sdk.pay.config.Const;
import com.fennetec.sdk.pay.config.StringConst;
import com.fennetec.sdk.pay.entity.ErrorMessage;

public class ServerCodeChecker {
    /**
     * Every call returns a new ErrorMessage with both fields set. For example, 1002 gives code
     * 1002 with the parameter-error text, while 9999 falls to default and gives 4001 with the
     * server-error text.
     */
    public static ErrorMessage getServerErrorInfo(int errorcode) {
        ErrorMessage errorMessage = new ErrorMessage();
        String errmsg;
        switch (errorcode) {
            case Const.API_RET_ERR_KEY:
                errorMessage.code = Const.API_RET_ERR_KEY;
                errmsg = StringConst.ErrorMessage.sign;
                break;

            case Const.API_RET_ERR_PARAMETER:
                errorMessage.code = Const.API_RET_ERR_PARAMETER;
                errmsg = StringConst.ErrorMessage.parameter;
                break;

            case Const.API_RET_ERR_REPEATED_PAYMENT:
                errorMessage.code = Const.API_RET_ERR_REPEATED_PAYMENT;
                errmsg = StringConst.ErrorMessage.repeated_payment;
                break;

            case Const.API_RET_ERR_REPEATED_SUBMISSION:
                errorMessage.code = Const.API_RET_ERR_REPEATED_SUBMISSION;
                errmsg = StringConst.ErrorMessage.repated_submission;
                break;
            case Const.API_RET_ERR_HANDLING:
                errorMessage.code = 8000;
                errmsg = StringConst.ErrorMessage.handling;
                break;
            case Const.API_RET_ERR_NO_EXISTENT_ORDER:
                errorMessage.code = 4000;
                errmsg = StringConst.ErrorMessage.no_exis;
                break;

            case Const.API_RET_ERR_UNPAID:
                errorMessage.code = 4000;
                errmsg = StringConst.ErrorMessage.unpaid;
                break;
            case Const.API_RET_ERR_NULL:
                errorMessage.code = Const.API_RET_ERR_NULL;
                errmsg = StringConst.ErrorMessage.nullerr;
                break;

            default:
                // The raw code is logged because the returned object only carries 4001.
                Log.e("pengtai", "ServerCodeChecker default Code:" + errorcode);
                errorMessage.code = Const.API_RET_ERR_SERVER;
                errmsg = StringConst.ErrorMessage.server;
                break;
        }
        errorMessage.errmsg = errmsg;
        return errorMessage;
    }
}
