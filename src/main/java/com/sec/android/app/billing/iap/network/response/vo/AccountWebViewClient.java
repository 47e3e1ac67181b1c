package com.sec.android.app.billing.iap.network.response.vo;

/**
 * The common header of an in-app purchase server response, filled from the response's header
 * element; the lists and items that extend it print it in their describe().
 */
public abstract class AccountWebViewClient {
    public String transactionId = "";
    public String totalCount = "";
    public String startNum = "";
    public String endNum = "";
    public String numList = "";
    public String functionId = "";
    public String functionName = "";
    public String returnCode = "";

    /** The class name, then each public field (header and body) as a "name = value" line. */
    public String describe() {
        StringBuilder sb = new StringBuilder("##### " + getClass().getSimpleName() + " ####\n");
        for (java.lang.reflect.Field field : getClass().getFields()) {
            try {
                sb.append(field.getName()).append(" = ").append(field.get(this)).append("\n");
            } catch (IllegalAccessException e) {
                // public fields are always readable
            }
        }
        return sb.toString();
    }
}
