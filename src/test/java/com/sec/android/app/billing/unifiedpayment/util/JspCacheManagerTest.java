/*
 * Tests JspCacheManager's two stores. One is the cache version, which isCacheRenewal judges
 * through a stored flag. The other is cached pages, written through the context so that a new
 * manager with an empty memory cache can still load them.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JspCacheManagerTest {

    @Test
    public void theCacheVersionDecidesRenewalThroughTheStoredFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting 20000000 turns renewal on; setting the lower 19999999 afterwards turns it off,
        // so the flag follows the version set last.
        JspCacheManager.setCacheVersion(context, 20000000, "CACHE_VERSION");
        assertTrue(JspCacheManager.isCacheRenewal(context));
        JspCacheManager.setCacheVersion(context, 19999999, "CACHE_VERSION");
        assertFalse(JspCacheManager.isCacheRenewal(context));
    }

    @Test
    public void aStoredPageIsReadBackByAManagerWithAnEmptyMemoryCache() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new JspCacheManager(0).setCachedPage(context, "register.do", "<html>page</html>"));

        JspCacheManager fresh = new JspCacheManager(0);
        assertEquals("<html>page</html>", fresh.getCachedPage(context, "register.do"));
        // getCachedPage also fills the new manager's memory cache, and a key never stored gives
        // null.
        assertEquals("<html>page</html>", fresh.getMemoryCachedPage("register.do"));
        assertNull(fresh.getCachedPage(context, "other.do"));
    }
}
