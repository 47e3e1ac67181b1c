package com.fennetec.pay;

public final class R {

    private R() {}
}
