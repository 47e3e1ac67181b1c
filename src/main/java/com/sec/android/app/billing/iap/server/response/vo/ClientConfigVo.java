package com.sec.android.app.billing.iap.server.response.vo;

import com.sec.android.app.billing.iap.network.response.vo.AccountWebViewClient;

/**
 * The store's client configuration response: its header; nothing reads its body.
 */
public final class ClientConfigVo extends AccountWebViewClient {
}
