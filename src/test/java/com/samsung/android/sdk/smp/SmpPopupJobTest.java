/*
 * Drives the popup display through its two hosts, the overlay service SmpPopupService and the
 * activity SmpPopupActivity, and checks the broadcasts they send back to SmpReceiver. Each test
 * first has PopupDisplayManager display a popup bundle and takes the service start it records. It
 * then runs that intent in the service, or retargets it to the activity. The current display id is
 * a process-wide value that a host sets on success; setUp resets it so one test's popup does not
 * leak into the next. Results are read from the application's broadcast list, newest last.
 */
package com.samsung.android.sdk.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.display.DisplayResultHandler;
import com.samsung.android.sdk.smp.display.PopupDisplayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * A marketing popup handed to the popup display: from Android Q the display starts the overlay
 * service, before it the popup activity with the same extras. Each shows the text popup, reports
 * success to the SDK's receiver and becomes the current popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SmpPopupJobTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current popup id lives in a process-wide holder; no popup is showing at the start.
        PopupDisplayManager.setCurrentDisplayID(app, -1);
        // Its stored channel id may name a channel of an earlier test's application: made anew.
        PrefManager.getInstance(app).setNotiChannelId(1, null);
    }

    /** Has the display show a text popup and returns the service start it made. */
    private Intent displayTextPopup(String mid, int displayId) {
        // Type 1 with firstDisplay true means the first showing of a text popup.
        return displayPopup(mid, displayId, 1, true);
    }

    /** Has the display show a popup of the type (1 text, 4 web page) and returns its start. */
    private Intent displayPopup(String mid, int displayId, int type, boolean firstDisplay) {
        // The bundle holds both a body text and a web address, so the same helper serves the text
        // type and the web-page type. Every popup the tests show has disturb true and channel type
        // 1.
        Bundle popup = new Bundle();
        popup.putString("mid", mid);
        popup.putInt("displayid", displayId);
        popup.putInt("template_type", type);
        popup.putBoolean("disturb", true);
        popup.putInt("channel_type", 1);
        popup.putCharSequence("body_text", "Half price today");
        popup.putString("web", "https://marketing.example/offer.html");
        // The handler carries the mid, the clear time 1000 that assertReportedSuccess later finds
        // as clear_time, and the first-display flag, which backOnRedisplayedPopupReportsDelete
        // sets to false.
        new PopupDisplayManager().display(app, popup, new DisplayResultHandler(mid, 1000L, firstDisplay));
        // The activity tests reuse this intent with its class changed, so both hosts must read the
        // same extras.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the display started nothing", started);
        return started;
    }

    private void assertReportedSuccess(String mid, int displayId) {
        Intent result = null;
        // If several broadcasts carry a display_result of success, the loop keeps the last one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("success".equals(sent.getStringExtra("display_result"))) {
                result = sent;
            }
        }
        assertNotNull("no success was reported", result);
        assertEquals(SmpReceiver.class.getName(), result.getComponent().getClassName());
        assertEquals(mid, result.getStringExtra("mid"));
        assertEquals(1000L, result.getLongExtra("clear_time", 0));
        // A host makes its display id current only on success; the failed-inflate test expects the
        // id to stay -1.
        assertEquals(displayId, PopupDisplayManager.getCurrentDisplayID(app));
    }

    @Test
    public void overlayServiceShowsPopupAndReportsSuccess() {
        Intent started = displayTextPopup("mid-svc", 7);
        assertEquals(SmpPopupService.class.getName(), started.getComponent().getClassName());

        // startCommand runs onStartCommand with flags 0 and start id 1 on the service built from
        // the display's own start intent.
        Robolectric.buildService(SmpPopupService.class, started).create().startCommand(0, 1);

        assertReportedSuccess("mid-svc", 7);
    }

    @Test
    public void overlayKeepsItsPopupOnOtherKeysAndBackReportsDelete() {
        ServiceController<SmpPopupService> controller =
                Robolectric.buildService(SmpPopupService.class, displayTextPopup("mid-keys", 11)).create();
        controller.startCommand(0, 1);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl overlays = Shadow.extract(windows);
        // The popup is taken as the last view added to the window manager, the overlay the service
        // has just attached.
        View popup = overlays.getViews().get(overlays.getViews().size() - 1);

        // A volume key must leave the overlay up. Only back stops the service, detaches the view
        // and broadcasts the mid and display id.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(overlays.getViews().contains(popup));
        // The final broadcast is taken as the delete report. display_id is read with a default of
        // -1, so an absent extra fails the check against 11.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("mid-keys", last.getStringExtra("mid"));
        assertEquals(11, last.getIntExtra("display_id", -1));
    }

    /** An image popup without its image fails, and the stopped overlay service ends cleanly. */
    @Test
    public void overlayWhosePopupFailsToInflateStopsCleanly() {
        // Template type 2 comes without any image field in the bundle, so the service cannot build
        // the popup and stops itself during startCommand.
        ServiceController<SmpPopupService> controller =
                Robolectric.buildService(SmpPopupService.class, displayPopup("mid-fail", 12, 2, true)).create();
        controller.startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // destroy runs after the self-stop, covering teardown of a popup that never showed; the
        // current id must still be the -1 set in setUp.
        controller.destroy();
        assertEquals(-1, PopupDisplayManager.getCurrentDisplayID(app));
    }

    @Test
    public void popupActivityShowsPopupAndCloseReportsDelete() {
        Intent started = displayTextPopup("mid-act", 8);
        // setClass keeps the extras PopupDisplayManager put on the service start, so the activity
        // gets the same popup the service would.
        started.setClass(app, SmpPopupActivity.class);

        ActivityController<SmpPopupActivity> controller =
                Robolectric.buildActivity(SmpPopupActivity.class, started).setup();
        assertReportedSuccess("mid-act", 8);

        // Back on a first-shown popup broadcasts a report with the mid and finishes the activity.
        controller.get().onBackPressed();
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("mid-act", last.getStringExtra("mid"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void webPopupShowsWhenOnlyAnImageOfThePageFails() {
        // Type 4 shows a web page, which the activity hosts in its ppmt_pop_webview WebView.
        Intent started = displayPopup("mid-web", 9, 4, true);
        started.setClass(app, SmpPopupActivity.class);
        ActivityController<SmpPopupActivity> controller =
                Robolectric.buildActivity(SmpPopupActivity.class, started).setup();

        WebView page = controller.get().findViewById(R.id.ppmt_pop_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A sub-resource request: isForMainFrame false marks it as an image the page loads, not
        // the page itself.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://marketing.example/banner.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // A failed host lookup for that sub-resource, reported before the page finishes; the popup
        // must still count as shown.
        client.onReceivedError(page, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Finishing the main page is what reports success. The earlier sub-resource error must not
        // have finished the activity.
        client.onPageFinished(page, "https://marketing.example/offer.html");

        assertReportedSuccess("mid-web", 9);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backOnRedisplayedPopupReportsDelete() {
        // firstDisplay false marks a popup shown again; back on it sends MARKETING_CLEAR with the
        // mid and display id.
        Intent started = displayPopup("mid-again", 10, 1, false);
        started.setClass(app, SmpPopupActivity.class);
        ActivityController<SmpPopupActivity> controller =
                Robolectric.buildActivity(SmpPopupActivity.class, started).setup();

        controller.get().onBackPressed();
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.samsung.android.sdk.smp.MARKETING_CLEAR", last.getAction());
        assertEquals("mid-again", last.getStringExtra("mid"));
        assertEquals(10, last.getIntExtra("display_id", -1));
    }
}
