/*
 * Builds a cancelled pay response and sends it through the SDK's MMessageActV2 channel. The test
 * takes the intent that the send started and creates WXPayEntryActivity with it. The activity must
 * copy the cancel into FenneTecPayActivity's static result fields and finish. Because those fields
 * are static and shared across tests in the process, resultCode is set to 2 before the activity
 * runs and put back to 2 at the end.
 */
package com.sec.android.app.billing.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.fennetec.sdk.pay.demo.FenneTecPayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat app answers a payment by starting the pay answer screen through its SDK's message
 * channel; a cancelled payment reaches the partner pay screen as its cancel code.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryJobTest {

    @Test
    public void cancelledPayAnswerReachesPartnerPayScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        // This errCode and errStr are expected to come out as FenneTecPay.PAY_ERR_CANCEL and as
        // resultMessage.
        resp.errCode = -2;
        resp.errStr = "user cancelled";
        resp.prepayId = "prepay-1";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = answer;
        // Under Robolectric the started intent is recorded rather than launched, so
        // getNextStartedActivity returns what the chat app would deliver to the pay answer screen.
        assertTrue(MMessageActV2.send(app, args));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        FenneTecPayActivity.resultCode = 2;

        // Only create runs, so the result must be handed on, and finish called, within onCreate.
        ActivityController<WXPayEntryActivity> controller =
                Robolectric.buildActivity(WXPayEntryActivity.class, started).create();

        assertEquals(FenneTecPay.PAY_ERR_CANCEL, FenneTecPayActivity.resultCode);
        assertEquals("user cancelled", FenneTecPayActivity.resultMessage);
        assertTrue(controller.get().isFinishing());
        FenneTecPayActivity.resultCode = 2;
    }
}
