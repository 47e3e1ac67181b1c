package s0;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AirPay wallet SDK's payment request (the SDK's bridge activity,
 * com.ixtefen.airpay.sdk.AirPayBridgeActivity, is in the sources; this class is not): the id that
 * the bridge hands the wallet app as "airpay_request" and matches the wallet's answer against.
 */
public final class AirPayRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int requestId;

    /** A new request, with an id no other request of this process has. */
    public AirPayRequest() {
        this(NEXT_ID.getAndIncrement());
    }

    /** The request with the given id (as the wallet's answer or a saved state names it). */
    public AirPayRequest(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AirPayRequest && ((AirPayRequest) other).requestId == requestId;
    }

    @Override
    public int hashCode() {
        return requestId;
    }
}
