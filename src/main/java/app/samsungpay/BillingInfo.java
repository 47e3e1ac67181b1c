package app.samsungpay;

/**
 * A wallet payment that owes US sales tax: the order (l1.WalletPaymentInfo) plus the account the tax service is
 * asked with, the billing address the tax is for, and the tax found (amount and its JSON).
 */
public class BillingInfo extends l1.WalletPaymentInfo {
    public String accessToken;
    public String authAppId;
    public String userId;
    public String appServiceId;
    public String confirmPasswordFlag;
    public String openAccount;
    public String zipCode;
    public String stateCode;
    public String city;
    public String taxAmount = "0";
    public String taxJson;
}
