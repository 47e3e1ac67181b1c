/*
 * Tests the account screen that shows an account web page in a WebView and returns what the page
 * reports. Each test builds AccountActivity from an intent, checks the URL the page first loads,
 * then passes a URL to the page's WebViewClient as if the page had navigated there. The test then
 * checks whether the screen finishes and what result it returns. The isConfirmPassword extra
 * chooses between the sign-in page and the password-check page. Only the password page's success
 * close gives RESULT_OK; its back close gives RESULT_CANCELED.
 */
package com.sec.android.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountWebJobTest {

    /** The intent the payment screen starts the account page with (its request 200). */
    private static Intent accountIntent(boolean confirmPassword) {
        // The activity class is looked up from whichever manifest entry handles this action. If no
        // entry matches, target is null and the test fails on the next line.
        Intent intent = new Intent("com.sec.android.app.billing.action.ACCOUNT");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // With isConfirmPassword false the page opens with actionID=StartOAuth2; with true it
        // opens with PasswordCheckOAuth2. clientId becomes the URL's serviceID.
        return intent.putExtra("clientId", "client-7").putExtra("accessToken", "tok").putExtra("isConfirmPassword", confirmPassword)
                .putExtra("DISPLAY_TYPE", "M");
    }

    @Test
    public void signInPageHandsBackTheAccountOfItsSuccessUrl() {
        Activity screen = Robolectric.buildActivity(AccountActivity.class, accountIntent(false)).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The loaded URL ends with accessToken=Y, not with the token "tok" from the intent.
        assertTrue(loaded, loaded.contains("actionID=StartOAuth2&serviceID=client-7&") && loaded.endsWith("&accessToken=Y"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://account.example/mobile/account/signInSuccessOAuth2.do?userId=u1&inputEmailID=a%40b.example&access_token=t9");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("u1", result.getStringExtra("userID"));
        assertEquals("a@b.example", result.getStringExtra("emailID"));
        assertEquals("t9", result.getStringExtra("accessToken"));
    }

    @Test
    public void passwordPageSucceedsOnlyOnItsSuccessClose() {
        Activity ok = Robolectric.buildActivity(AccountActivity.class, accountIntent(true)).setup().get();
        WebView page = ok.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("actionID=PasswordCheckOAuth2&serviceID=client-7&"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://account.example/close?close=true&closedAction=passwordCheckSuccess");
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        // A second screen is needed because the first one has already finished with OK.
        Activity cancelled = Robolectric.buildActivity(AccountActivity.class, accountIntent(true)).setup().get();
        WebView page2 = cancelled.findViewById(R.id.webView);
        // The close URL alone does not decide the result; closedAction=back ends the screen with
        // RESULT_CANCELED.
        shadowOf(page2).getWebViewClient().shouldOverrideUrlLoading(page2, "https://account.example/close?close=true&closedAction=back");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
