/*
 * Holds the certificate list of a certificate-update response. The field is package-private, and
 * the getter returns the list itself.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

import java.util.ArrayList;

public class SpsCertUpdatedServerInfo {
    ArrayList<SpsCertUpdatedCertificateInfo> certificates;

    public ArrayList<SpsCertUpdatedCertificateInfo> getCertificates() {
        return this.certificates;
    }

    public void setCertificates(ArrayList<SpsCertUpdatedCertificateInfo> certificates) {
        this.certificates = certificates;
    }
}
