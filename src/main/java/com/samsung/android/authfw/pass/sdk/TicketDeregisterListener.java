/*
 * Callbacks for a deregistration flow: completion with client data, an error code with message, or
 * readiness with a ticket.
 */
package com.samsung.android.authfw.pass.sdk;

public interface TicketDeregisterListener {
    void onFinished(String clientData, String eventId, String deRegisterType, Object obj);

    void onError(int errorCode, String errorMsg, String eventId, Object obj);
    void onFidoReady(String message, String ticket, Object obj);
}
