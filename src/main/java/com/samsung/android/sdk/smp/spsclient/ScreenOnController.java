/*
 * Waits for the device to be unlocked, then fires a screen-on marketing task for each pending id
 * whose display window is open. Ids and their time windows live in a map guarded by the instance
 * lock. A user-present receiver is registered on the application context when the first id is
 * added and unregistered when the map empties. An id leaves the map when its task fires or its end
 * time passes. Ids still outside their window, or inside do-not-disturb, stay until a later
 * unlock.
 */
package com.samsung.android.sdk.smp.spsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.util.TimeUtil;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScreenOnController {
    private static final String TAG = ScreenOnController.class.getSimpleName();
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ScreenOnController sController;
    /**
     * Keyed by id. The receiver is meant to stay registered while this map holds entries.
     */
    private Map<String, TimeData> mScreenOnMap = new HashMap<>();

    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SmpLog.i(TAG, "screen unlock");

            // iterate over a copy since stopCheckingScreenOn removes entries from the map
            synchronized (ScreenOnController.this) {
                // Takes the same lock as the synchronized methods, so entries cannot be added or
                // cleared mid-loop; the nested stopCheckingScreenOn call re-enters that lock.
                for (String mid : new ArrayList<>(mScreenOnMap.keySet())) {

                    TimeData timeData = mScreenOnMap.get(mid);
                    if (timeData == null) {
                        SmpLog.w(TAG, mid, "fail to get timedata");
                        continue;
                    }

                    // An expired entry is logged and falls through to removal without firing.
                    if (timeData.screenOnEndTime < System.currentTimeMillis()) {
                        // screenon Endtime passed
                        SmpLog.i(TAG, mid, "already passed screen on end time");
					} else if (!canDisplayNow(timeData.displayTimeStart, timeData.displayTimeEnd, timeData.doNotDisturbTimeStart, timeData.doNotDisturbTimeEnd)) {
						// display time is not yet, but do display later when time is due
						SmpLog.i(TAG, mid, "not yet display time. " +
								"keep on waiting screen on event");
                        // Skips removal so the entry waits for the next unlock. For example, an
                        // unlock at 08:00 with a 09:00–18:00 window keeps the entry.
                        continue;
                    } else {
                        // fire screenon mtask
                        Bundle extras = new Bundle();
                        extras.putString("marketing_sub_action", "screen_on_fired");
                        STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.SCREEN_ON, extras, mid));
                    }

                    // Reached for both expired and fired entries. Removing the last one also
                    // unregisters this receiver.
                    stopCheckingScreenOn(context, mid);
                }
            }
        }
    };

    /**
     * One id's display window, do-not-disturb window and absolute end time, in epoch milliseconds
     * since it is compared with System.currentTimeMillis.
     */
    private static class TimeData {
        private TimeUtil.Time displayTimeStart;
        private TimeUtil.Time displayTimeEnd;
        private TimeUtil.Time doNotDisturbTimeStart;
        private TimeUtil.Time doNotDisturbTimeEnd;
        private long screenOnEndTime;

        private TimeData(TimeUtil.Time displayTimeStart, TimeUtil.Time displayTimeEnd, TimeUtil.Time doNotDisturbTimeStart,
                         TimeUtil.Time doNotDisturbTimeEnd, long screenOnEndTime) {

            this.displayTimeStart = displayTimeStart;
            this.displayTimeEnd = displayTimeEnd;
            this.doNotDisturbTimeStart = doNotDisturbTimeStart;
            this.doNotDisturbTimeEnd = doNotDisturbTimeEnd;
            this.screenOnEndTime = screenOnEndTime;
        }
    }

    public static ScreenOnController getInstance() {
        if (sController == null) {
            synchronized (ScreenOnController.class) {
                if (sController == null) {
                    sController = new ScreenOnController();

                    return sController;
                }
            }
        }
        return sController;
    }

    /**
     * Unregistering only once the map is empty keeps the shared receiver alive for the remaining
     * ids. A failing unregister is logged and ignored.
     */
    private synchronized void stopCheckingScreenOn(Context context, String mid) {
        SmpLog.i(TAG, mid, "stop checking screen on event");
        mScreenOnMap.remove(mid);

        if (!mScreenOnMap.isEmpty()) {
            return;
        }

        SmpLog.i(TAG, "unregister screenOnReceiver");
        try {
            context.getApplicationContext().unregisterReceiver(mScreenOnReceiver);
        } catch (Exception e) {
            SmpLog.e(TAG, "error while unregister receiver. " + e.toString());
        }
    }

    public synchronized void clear(Context context) {

        SmpLog.d(TAG, "clear screen on controller");
        // An empty map means no receiver is waiting, so there is nothing to unregister.
        if (mScreenOnMap.size() == 0) {
            return;
        }
        mScreenOnMap.clear();
        try {
            context.getApplicationContext().unregisterReceiver(mScreenOnReceiver);
        } catch (Exception e) {
            SmpLog.e(TAG, "error while unregister receiver. " + e.toString());
        }
    }

    public synchronized void startCheckingScreenOn(Context context, String mid,
                                                   TimeUtil.Time displayTimeStart, TimeUtil.Time displayTimeEnd, TimeUtil.Time doNotDisturbTimeStart,
                                                   TimeUtil.Time doNotDisturbTimeEnd, long screenOnEndTime) {
        // An end time already in the past neither stores the id nor registers anything.
        if (screenOnEndTime < System.currentTimeMillis()) {
            SmpLog.i(TAG, mid, "already screen on end time. skip screen on listening");
            return;
        }

        // If the screen is already on and the window is open, the task fires at once and the id is
        // never stored.
        if (DeviceInfoUtil.isScreenOn(context)) {
            if (canDisplayNow(displayTimeStart, displayTimeEnd, doNotDisturbTimeStart, doNotDisturbTimeEnd)) {
                SmpLog.i(TAG, mid, "already screen on. create screen on event");
                Bundle extras = new Bundle();
                extras.putString("marketing_sub_action", "screen_on_fired");
                STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.SCREEN_ON, extras, mid));
                return;
            }
        }

        SmpLog.i(TAG, mid, "start checking screen on event");
        // A second call with the same id replaces its stored windows.
        mScreenOnMap.put(mid, new TimeData(displayTimeStart, displayTimeEnd, doNotDisturbTimeStart,
                doNotDisturbTimeEnd, screenOnEndTime));

        // Only the call that brings the map to one entry registers the receiver; later entries
        // share it.
        if (mScreenOnMap.size() > 1) {
            return;
        }

        SmpLog.i(TAG, "register screenOnReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.getApplicationContext().registerReceiver(mScreenOnReceiver, intentFilter);
    }

	/**
	 * Do-not-disturb is checked first and wins over the display window. With display 09:00–18:00
	 * and do-not-disturb 12:00–13:00, a check at 12:30 returns false and one at 10:00 returns
	 * true.
	 */
	private boolean canDisplayNow(TimeUtil.Time displayTimeStart, TimeUtil.Time displayTimeEnd,
								  TimeUtil.Time doNotDisturbTimeStart, TimeUtil.Time doNotDisturbTimeEnd) {
		long currentTime = System.currentTimeMillis();
		String message;

		// hour -1 means no do-not-disturb time is set
		if (doNotDisturbTimeStart.getHour() != -1 &&
				TimeUtil.isTimeInBetween(doNotDisturbTimeStart, doNotDisturbTimeEnd, currentTime)) {
			message = "can't display now due to doNotDisturbTime";
		} else if (TimeUtil.isTimeInBetween(displayTimeStart, displayTimeEnd, currentTime)) {
			return true;
		} else {
			message = "can't display now. not yet display time";
		}

		SmpLog.i(TAG, message);

		return false;
	}
}
