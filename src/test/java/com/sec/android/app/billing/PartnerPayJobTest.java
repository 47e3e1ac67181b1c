/*
 * Checks the older payment page's partner pay choice under Robolectric. Each test starts the
 * payment screen for a CHN request with one product, waits for the page, and makes the page's
 * pengtaiPayApp bridge call with a URL-encoded order. It then builds the partner pay screen that
 * call starts. The partner pay code takes its server address from a system property, which is set
 * to the shared page server before each test and cleared after it; one test points it at a closed
 * port instead. Outcomes are read from static fields of FenneTecPayActivity, so each check first
 * polls until the screen finishes, idling the main looper between polls.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.webkit.WebView;

import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.fennetec.sdk.pay.demo.FenneTecPayActivity;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The older payment page's partner pay choice (Pengtai): the pay type picks the channel, the
 * partner pay screen orders it from the partner pay server and hands the channel's pay data to the
 * channel's SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerPayJobTest extends OlderFlowScreens {
    /**
     * The Robolectric application, which gives the package manager, the NFC adapter and the record
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointTheSdkAtTheServer() {
        System.setProperty("partnerpay.server.url", server.url());
    }

    @After
    public void forgetTheServer() {
        // Cleared so the address, including the closed-port override set inside one test, does not
        // carry into other tests in the same process.
        System.clearProperty("partnerpay.server.url");
    }

    /**
     * Request code and fill-in code are equal, so the billing service finds the request. The
     * screen's web view is returned only after await has seen the page server's page load.
     */
    private WebView page(int requestCode) throws Exception {
        Activity screen = start(UnifiedPaymentMainActivity.class, "PAYMENT", requestCode, requestCode,
                payment("CHN", "u1@example.com", ",\"productInfo\":{\"detailProductInfos\":[{\"productName\":\"Gems\"}]}")).get();
        WebView page = screen.findViewById(R.id.webView);
        await(page);
        return page;
    }

    private static void choose(WebView page, String payType, String orderId) throws Exception {
        // The order is a flat JSON object that carries the pay type. For example, payType 406 with
        // orderId o-406 puts "paytype":"406" and "cporderid":"o-406" in it. URL-encoding lets its
        // quotes and braces travel as the transdata query parameter of the link handed to the
        // bridge, and call() then Base64-encodes the whole link.
        String order = "{\"appid\":\"app-1\",\"waresid\":\"1\",\"waresname\":\"Gems\",\"cporderid\":\"" + orderId
                + "\",\"price\":\"6.00\",\"currency\":\"RMB\",\"appuserid\":\"u1\",\"paytype\":\"" + payType + "\"}";
        call(page, "pengtaiPayApp", "https://pay.example/app?transdata=" + URLEncoder.encode(order, "UTF-8"));
    }

    @Test
    public void payType411EndsUnpaidInTheUnionPayStepOnlyWithNfcOn() throws Exception {
        // NFC is declared present and switched on so the 411 order may reach the partner pay
        // screen; the second half of the test switches it off to show the refusal.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        WebView page = page(31);
        // The order is recorded and its transaction number goes to the UnionPay payment control,
        // which answers unpaid (its payment app is absent); the page shows the failure.
        ActivityController<FenneTecPayActivity> pay = order(page, "411", "o-411");
        waitFor(pay.get()::isFinishing);
        // The pay data must be all digits. It is passed as the failure message, so a non-numeric
        // value is printed when the assertion fails.
        assertTrue(FenneTecPayActivity.payInfo, FenneTecPayActivity.payInfo.matches("[0-9]+"));
        assertEquals(FenneTecPay.PAY_ERR_FAILURE, FenneTecPayActivity.resultCode);
        // The partner pay screen is destroyed before the alert check, and the alert checked next
        // is the latest dialog Robolectric recorded.
        pay.destroy();
        assertEquals("支付失败(Code = 4000)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        choose(page, "411", "o-412");
        // With NFC off the same pay type starts no screen at all, and the web view's last load is
        // the reInit JavaScript call instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("javascript:window.android.reInit()", shadowOf(page).getLastLoadedUrl());
    }

    /** Chooses the pay type on the page and opens the partner pay screen that choice starts. */
    private ActivityController<FenneTecPayActivity> order(WebView page, String payType, String orderId) throws Exception {
        // getNextStartedActivity removes the oldest recorded start. Each choice must therefore be
        // followed by this build before another choice, or a later call would read an earlier
        // intent.
        choose(page, payType, orderId);
        return Robolectric.buildActivity(FenneTecPayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Polls up to 400 times at 25 ms, about ten seconds, idling the main looper so results posted
     * to the main thread get to run. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void alipayAndWechatOrdersEndInTheirSdksAnswerWithTheWalletAbsent() throws Exception {
        WebView page = page(32);
        // Pay type 406 must end with the missing-client message and JSON pay data that begins with
        // appid and partnerid. Pay type 405 must end with the plain failure message and
        // query-style pay data that begins with app_id and biz_content. Both orders reuse one page
        // because the first screen has finished before the second choice.
        FenneTecPayActivity pay = order(page, "406", "o-406").get();
        waitFor(pay::isFinishing);
        assertEquals(FenneTecPay.PAY_ERR_FAILURE, FenneTecPayActivity.resultCode);
        assertEquals("没有安装微信客户端", FenneTecPayActivity.resultMessage);
        assertTrue(FenneTecPayActivity.payInfo, FenneTecPayActivity.payInfo.startsWith("{\"appid\":\"app-1\",\"partnerid\":"));

        pay = order(page, "405", "o-405").get();
        waitFor(pay::isFinishing);
        assertEquals(FenneTecPay.PAY_ERR_FAILURE, FenneTecPayActivity.resultCode);
        assertEquals("支付失败", FenneTecPayActivity.resultMessage);
        assertTrue(FenneTecPayActivity.payInfo, FenneTecPayActivity.payInfo.startsWith("app_id=app-1&biz_content="));
    }

    @Test
    public void anOrderAndTheServersAnswerStayOutOfTheSystemLog() throws Exception {
        WebView page = page(35);
        waitFor(order(page, "406", "o-log").get()::isFinishing);
        // Every message ShadowLog captured in the test is checked. Neither the order link's
        // transdata parameter nor an errmsg member of a server answer may appear in any of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("transdata=") || item.msg.contains("\"errmsg\""));
        }
    }

    @Test
    public void anOrderWithTheServerUnreachableEndsWithTheNetworkErrorCode() throws Exception {
        WebView page = page(34);
        int closedPort;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves
        // nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Set after the page has loaded, so only the partner pay order uses the unreachable
        // address; the @After method clears it.
        System.setProperty("partnerpay.server.url", "http://127.0.0.1:" + closedPort);
        FenneTecPayActivity pay = order(page, "406", "o-net").get();
        waitFor(pay::isFinishing);
        // A refused connection is an I/O failure (5003), not the generic code.
        assertEquals(5003, FenneTecPayActivity.resultCode);
    }

    @Test
    public void theOrderQueryFindsTheRecordedOrderUnpaidAndAnOrderWithoutIdIsRefused() throws Exception {
        WebView page = page(33);
        FenneTecPayActivity pay = order(page, "407", "CP-407").get();
        waitFor(pay::isFinishing);

        // A paid answer, with its signed data, makes the screen ask the server for the order.
        pay.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")
                .putExtra("result_data", "{\"sign\":\"s1\",\"data\":\"d1\"}"));
        // Waits on the message rather than on finishing, because the screen had already finished
        // after the first answer. The query's answer overwrites the static result fields.
        waitFor(() -> "订单未支付".equals(FenneTecPayActivity.resultMessage));
        assertEquals(FenneTecPay.PAY_ERR_FAILURE, FenneTecPayActivity.resultCode);

        // An order with an empty cporderid ends with the parameter error.
        pay = order(page, "407", "").get();
        waitFor(pay::isFinishing);
        assertEquals(FenneTecPay.PAY_ERR_PARAMETER, FenneTecPayActivity.resultCode);
    }

    @Test
    public void theOrderIsQueriedUnderTheIdTheOrderGives() throws Exception {
        FenneTecPayActivity pay = order(page(34), "407", "CP-408").get();
        waitFor(pay::isFinishing);
        // The screen's order id is the cporderid of the chosen order, CP-408 here, not an id the
        // server made up.
        assertEquals("CP-408", pay.orderId);
    }
}
