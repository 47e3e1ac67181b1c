package zalvalia.payment;

/**
 * The current in-app purchase request: who asked (the third-party package) and what for. The
 * binder stub and the purchase screen fill it; the request builders and result bundles read it.
 */
public final class IapSession {

    private static int transactionId = 0;

    /** The caller's operation mode from init: 0 production, 1 test, -1 test failure. */
    public int mode;
    public int startNum;
    public int endNum;
    public String packageName;
    public String thirdPartyVersion;
    public String appId;
    public String itemId;
    public String itemGroupId;
    public String type;
    public String startDate;
    public String endDate;

    public static synchronized int getTransactionId() {
        return transactionId;
    }

    public static synchronized int nextTransactionId() {
        return ++transactionId;
    }

    public String getAppId() {
        return appId;
    }
}
