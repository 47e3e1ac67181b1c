/*
 * Engine state object that acts on engine messages and queued requests while the preview is
 * starting, working through the OCREngine and CeRequestQueue given to the constructor. Message 1
 * moves the engine to state 4, reports that the preview start is done and completes the current
 * request. Message 8 only completes it. Request 13 is the only request accepted; any other is
 * logged and completed at once.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateStartingPreview extends AbstractCeState {

    private static final String TAG = "CeStateStartingPreview";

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
    public CeStateStartingPreview(OCREngine ocrEngine, CeRequestQueue requestQueue, int stateId) {
        super(ocrEngine, requestQueue, stateId);
    }

    /**
     * Does nothing, so a request cannot be withdrawn in this state.
     */
    @Override
    public void cancelRequest(CeRequest request) {
    }

    @Override
    public void handleMessage(Message msg) {

        Log.v(TAG, "HandleMessage - " + msg.what);

        switch (msg.what) {
            case 1:
                getOCREngine().changeEngineState(4);
                getOCREngine().startingPreviewCompleted();
                getRequestQueue().completeRequest();
                break;

            case 8:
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
            case 13:
                // The param must be an Integer, or the cast throws ClassCastException. Unlike the
                // default branch, this branch does not complete the request.
                getOCREngine().doWaitAsync((Integer) request.getParam());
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
