/*
 * Checks that CallbackHelper.parseFunctionCall splits a page's JSON call into the function name,
 * read back from delegate, and the argument list, read back from host, and that unusable input
 * gives null.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackHelperParseTest {

    @Test
    public void aPageCallIsDecodedIntoItsFunctionAndArguments() {
        // The single param entry is expected back in host as the text hi, not as the string sent.
        CallbackHelper call = CallbackHelper.parseFunctionCall("{\"func\":\"loadPayment\",\"param\":[\"aGk=\"]}");
        assertEquals("loadPayment", call.delegate);
        assertEquals(Arrays.asList("hi"), call.host);
    }

    @Test
    public void malformedOrNamelessCallsGiveNull() {
        // Three separate null cases: unparsable JSON, a null func, and no param array at all.
        assertNull(CallbackHelper.parseFunctionCall("{not json"));
        assertNull(CallbackHelper.parseFunctionCall("{\"func\":null,\"param\":[]}"));
        assertNull(CallbackHelper.parseFunctionCall("{\"func\":\"loadPayment\"}"));
    }
}
