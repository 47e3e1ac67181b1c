package com.sec.android.app.billing.iap.server.response.parser;

import app.payment.util.ResponseXmlParser;

import com.sec.android.app.billing.iap.server.response.vo.ClientConfigVo;

public final class ClientConfigParser {
    private ClientConfigParser() {
    }

    /** The response's header, or null for an empty or unreadable message. */
    public static ClientConfigVo parse(String xml) {
        return ResponseXmlParser.parseHeader(xml, new ClientConfigVo());
    }
}
