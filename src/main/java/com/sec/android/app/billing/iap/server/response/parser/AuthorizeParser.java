package com.sec.android.app.billing.iap.server.response.parser;

import app.payment.util.ResponseXmlParser;

import com.sec.android.app.billing.iap.server.response.vo.AuthorizeVo;

public final class AuthorizeParser {
    private AuthorizeParser() {
    }

    /** The response's header, or null for an empty or unreadable message. */
    public static AuthorizeVo parse(String xml) {
        return ResponseXmlParser.parseHeader(xml, new AuthorizeVo());
    }
}
