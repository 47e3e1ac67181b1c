package config;

/**
 * Stand-in for the AirPay wallet SDK's configuration: the merchant's app id and the app name that
 * the bridge hands the wallet app ("app_name"). One instance per process, made by the first caller.
 */
public final class AirPayConfig {
    public static volatile AirPayConfig instance;

    public final int appId;
    public final String appName;

    public AirPayConfig(int appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }
}
