package com.samsung.android.authfw.pass.sdk.util;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Certificate helpers for the certificate queries of the SDK.
 */
public final class CertificateUtil {

    private CertificateUtil() {
        throw new AssertionError();
    }

    /**
     * The CA code of a certificate is the bit of the CA that issued it, as the certificate
     * operations use it. Issuers the SDK does not know give 0.
     */
    public static int getCaCode(X509Certificate certificate) {
        return 0;
    }

    /**
     * Narrows a certificate query. Unset parts filter nothing: a null DN, CA mask 0, a null or
     * empty authenticator list, and no validity check.
     */
    public static final class CertificateFilter {
        private final String dn;
        private final int ca;
        private final List<String> authenticatorTypeList;
        private final boolean validityCheck;

        public CertificateFilter(String dn, int ca, List<String> authenticatorTypeList, boolean validityCheck) {
            this.dn = dn;
            this.ca = ca;
            this.authenticatorTypeList = authenticatorTypeList;
            this.validityCheck = validityCheck;
        }

        public String getDn() {
            return dn;
        }

        public int getCa() {
            return ca;
        }

        public List<String> getAuthenticatorTypeList() {
            return authenticatorTypeList;
        }

        public boolean getValidityCheck() {
            return validityCheck;
        }
    }
}
