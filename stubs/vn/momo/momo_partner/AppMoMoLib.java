package vn.momo.momo_partner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the MoMo wallet's partner SDK (AppMoMoLib), which no registry serves: only what the
 * payment screen's launcher calls. A request goes to the wallet app (com.mservice.momotransfer)
 * with its fields as extras and the set environment, action and action type; when the wallet is
 * not installed, its store page opens instead.
 */
public class AppMoMoLib {
    public enum ENVIRONMENT { PRODUCTION }

    public enum ACTION { PAYMENT }

    public enum ACTION_TYPE { GET_TOKEN }

    static final String WALLET_PACKAGE = "com.mservice.momotransfer";
    static final int REQUEST_CODE_MOMO = 1000;
    private static final AppMoMoLib instance = new AppMoMoLib();
    private ENVIRONMENT environment;
    private ACTION action;
    private ACTION_TYPE actionType;

    public static AppMoMoLib getInstance() {
        return instance;
    }

    public void setEnvironment(ENVIRONMENT environment) {
        this.environment = environment;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public void setActionType(ACTION_TYPE actionType) {
        this.actionType = actionType;
    }

    public void requestMoMoCallBack(Activity activity, Map<String, Object> request) {
        Intent wallet = activity.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        if (wallet == null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WALLET_PACKAGE)));
            return;
        }
        for (Map.Entry<String, Object> field : request.entrySet()) {
            wallet.putExtra(field.getKey(), String.valueOf(field.getValue()));
        }
        wallet.putExtra("environment", String.valueOf(environment)).putExtra("action", String.valueOf(action))
                .putExtra("actionType", String.valueOf(actionType));
        activity.startActivityForResult(wallet, REQUEST_CODE_MOMO);
    }
}
