/*
 * Engine state object used while waiting for a surface. Message 100 moves the OCREngine to state 2
 * and completes the current request; other messages are ignored. Request 1 stops the engine and
 * completes the request. Any other request is logged as invalid and also completed. handleRequest
 * returns true only for request 1.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateWaitForSurface extends AbstractCeState {

    private static final String TAG = "CeStateWaitForSurface";

    /**
     * Constructor.
     * 
     * @param ocrEngine
     *            the object which have interfaces for processing main data
     * @param requestQueue
     *            the request queue object
     * @param stateId
     *            the state id
     */
    public CeStateWaitForSurface(OCREngine ocrEngine, CeRequestQueue requestQueue, int stateId) {
        super(ocrEngine, requestQueue, stateId);
    }

    /**
     * Empty, so requests cannot be cancelled in this state.
     */
    @Override
    public void cancelRequest(CeRequest request) {
    }

    @Override
    public void handleMessage(Message msg) {
        Log.v(TAG, "HandleMessage - " + msg.what);

        switch (msg.what) {
            case 100:
                getOCREngine().changeEngineState(2);
                getRequestQueue().completeRequest();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean handleRequest(CeRequest request) {
        boolean result = false;

        Log.v(TAG, "HandleRequest - " + request.getRequest());

        switch (request.getRequest()) {
            case 1:
                // The stop runs synchronously, so completeRequest is called only after the stop
                // call has returned.
                getOCREngine().doStopEngineSync();
                getRequestQueue().completeRequest();
                result = true;
                break;
            default:
                Log.e(TAG, "invalid request id for current state");
                getRequestQueue().completeRequest();
                break;
        }

        return result;
    }
}
