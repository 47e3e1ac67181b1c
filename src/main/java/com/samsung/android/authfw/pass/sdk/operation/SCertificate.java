package com.samsung.android.authfw.pass.sdk.operation;

import java.security.cert.X509Certificate;

/**
 * A certificate the pass service holds, with its R value and the authenticator it is bound to.
 */
public class SCertificate {
    private final X509Certificate certificate;
    private final byte[] rValue;
    private String authenticatorType;

    public SCertificate(X509Certificate certificate, byte[] rValue) {
        this.certificate = certificate;
        this.rValue = rValue;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public byte[] getRValue() {
        return rValue;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }
}
