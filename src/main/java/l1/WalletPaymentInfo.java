package l1;

/**
 * The order a wallet payment is for, as the payment page's gateway step gives it
 * (PaymentAuthRunnable): the payment server, the data (the partner's service id), and what the
 * payment sheet shows: the order (request) id, the merchant (payment details), the amount and an
 * existing card token.
 */
public class WalletPaymentInfo {
    public String pgServer;
    public Object data;
    public String requestId;
    public String paymentDetails;
    public String paymentAmount;
    public String tokenExists;
}
