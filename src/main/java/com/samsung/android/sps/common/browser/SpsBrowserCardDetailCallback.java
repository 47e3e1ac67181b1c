/*
 * Receives the result of a card detail request: either the details or an error.
 */
package com.samsung.android.sps.common.browser;

public interface SpsBrowserCardDetailCallback {
    void onSuccess(SpsBrowserCardDetailInfo cardDetailInfo);
    void onFailure(SpsBrowserProcessorError error);
}
