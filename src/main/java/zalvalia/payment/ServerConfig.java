package zalvalia.payment;

/**
 * The device and server values that every in-app purchase request carries, collected by
 * DeviceInfoCollector. url and host point the requests at the purchase server.
 */
public final class ServerConfig {
    public String deviceId;
    public String hashedDeviceId;
    public String deviceIdSuffix;
    public String deviceUid;
    public String csc;
    public String url;
    public String host;
    public String mcc;
    public String mnc;
    public String model;
    public String serial;
    public String networkType;
    public String languageCode;
    public String stduk;
    public String gearId;
    public String osVersion;
    public String platformVersion;
    public String token;
}
