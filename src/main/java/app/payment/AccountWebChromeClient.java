package app.payment;

/**
 * The switch the plugin loaders (CallbackHelper) pass to the plugin finder (PaymentCallbacks
 * kind 0): every plugin named on the class path is enabled.
 */
public class AccountWebChromeClient {
}
