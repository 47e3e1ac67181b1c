package org.slf4j.helpers;

import static org.junit.Assert.fail;

import com.sec.android.app.billing.unifiedpayment.util.exception.EmptyParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MandatoryParameterCheckTest {

    @Test
    public void nullEmptyTextAndEmptyArraysAreRejectedAndValuesPass() throws Exception {
        for (Object missing : new Object[]{null, "", new String[0]}) {
            try {
                d_2.j(missing);
                fail("accepted " + missing);
            } catch (EmptyParameterException expected) {
                // rejected as the request checks expect
            }
        }
        d_2.j("KR");
        d_2.j(new String[]{"a"});
        d_2.j(new Object());
    }
}
