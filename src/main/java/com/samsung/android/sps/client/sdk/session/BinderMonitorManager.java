/*
 * Tracks client binders by uid so that a listener hears when a client process dies. addLinkToDeath
 * wraps the binder in a BinderMonitor that links itself for death notice and, only if linking
 * succeeds, becomes the map entry for that uid, replacing any earlier entry. removeLinkToDeath,
 * and a death itself, unlink the monitor but drop its map entry only while it is still the current
 * one, all under the manager's lock.
 */
package com.samsung.android.sps.client.sdk.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

/**
 * Singleton which manage binder death for all session.
 *
 */
public class BinderMonitorManager {
    private static final String TAG="BinderMonitorManager";
    private static BinderMonitorManager sInstance;

    /**
     * Keyed by uid, with at most one monitor per uid: the latest one that linked successfully.
     */
    private SparseArray<BinderMonitor> mBinderMonitorMap;

    private BinderMonitorManager() {
        mBinderMonitorMap = new SparseArray<>();
    }

    public synchronized static  BinderMonitorManager getInstance() {
        if(sInstance == null) {
            sInstance = new BinderMonitorManager();
        }
        return sInstance;
    }

    public synchronized void addLinkToDeath(OnBinderDeathListener deathListener,
                               IBinder binder,int uid) {
        // Binder.getCallingPid gives the remote caller's pid only while an incoming IPC call is
        // being handled; otherwise it is this process's own pid.
        new BinderMonitor(binder,deathListener,uid, Binder.getCallingPid()).addLink();
    }

    public synchronized void removeLinkToDeath(int uid) {
        BinderMonitor bm = mBinderMonitorMap.get(uid);
        Log.d(TAG, "removeLinkToDeath " + bm);
        if(bm!=null) {
            bm.removeLink();
        }
    }

    public interface OnBinderDeathListener {
        public void onBinderDied(int deathClientId);
    }

    /**
     * Wrap the binder to implement death notification
     */
    public class BinderMonitor implements IBinder.DeathRecipient {
        private static final String TAG = "BinderMonitor";
        private int mUid;
        private int mPid;
        private IBinder mBinder;
        private OnBinderDeathListener mListener;

        private BinderMonitor() {
        }

        public BinderMonitor(IBinder binder, OnBinderDeathListener deathListener,
                             int uid,int pid) {
            mUid = uid;
            mPid = pid;
            mBinder = binder;
            mListener = deathListener;
        }

        private int addLink() {
            Log.d(TAG, "addLink " + mUid);
            try {
                // If linkToDeath throws because the binder is already dead, the monitor is never
                // stored and its listener is never called.
                mBinder.linkToDeath(this, 0);
                mBinderMonitorMap.put(mUid, this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return mUid;
        }

        private int removeLink() {
            Log.d(TAG, "removeLink " + mUid);
            try {
                // This monitor's map entry, if still current, is removed first, so it is dropped
                // even if unlinking throws.
                synchronized (BinderMonitorManager.this) {
                    if (mBinderMonitorMap.get(mUid) == this) {
                        mBinderMonitorMap.remove(mUid);
                    }
                }
                mBinder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mUid;
        }

        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied " + mUid);
            boolean current;
            synchronized (BinderMonitorManager.this) {
                // An older monitor whose uid was registered again is no longer current, so its
                // death does not notify the listener on behalf of the newer client; it still
                // unlinks itself.
                current = mBinderMonitorMap.get(mUid) == this;
            }
            if (current) {
                mListener.onBinderDied(mUid);
            }
            removeLink();
        }

    }
}
