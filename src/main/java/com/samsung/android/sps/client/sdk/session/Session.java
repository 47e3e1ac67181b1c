/*
 * Records which client id holds a session, with -1 meaning free; doRelease clears the holder and
 * returns the previous id, and the id-checked form releases only when that id matches, otherwise
 * returning -1.
 */
package com.samsung.android.sps.client.sdk.session;

import android.content.Context;
import android.util.Log;

/**
 * Session is conceptually it is a connection between the client process and the service.
 * {@hide}
 */
public class Session {
    private static final String TAG="Session";
    private int mOccupiedId = -1;

    public Session(Context context) {
    }

    public void doOccupy(int clientId) {
        mOccupiedId = clientId;
    }

    public int doRelease() {
        Log.d(TAG,"doRelease");
        int clientId = mOccupiedId;
        mOccupiedId = -1;
        return clientId;
    }

    public int doRelease(int clientId) {
        if(isOccupiedBy(clientId)) {
            return doRelease();
        }
        return -1;
    }

    public int getOccupiedId() {
        return mOccupiedId;
    }

    public boolean hasOccupied() {
        // Only positive ids count as occupied, so an id of 0 set by doOccupy reads as free here
        // while isOccupiedBy(0) still matches.
        if (mOccupiedId > 0) {
            return true;
        }
        return false;
    }

    public boolean isOccupiedBy(int clientId) {
        if(mOccupiedId == clientId) {
            return true;
        }
        return false;
    }

}
