/*
 * Failure reasons passed to the card list and card detail callbacks.
 */
package com.samsung.android.sps.common.browser;

public enum SpsBrowserProcessorError {
	OPERATION_NOT_ALLOWED,
	BROWSER_NOT_INSTALLED,
	SERVICE_NOT_AVAILABLE,
	OPERATION_FAILED,
	NO_DATA_FOUND,
	OPERATION_TIMED_OUT
}
