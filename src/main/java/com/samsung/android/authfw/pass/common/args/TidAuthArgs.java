/*
 * Holds the arguments of an authentication request tied to a partner site. These are app
 * identifiers, site data, a business code, a callback address, partner certificates, a nonce, user
 * data, an authenticator type and optional additional data. The object is immutable and is created
 * either through a Builder, which takes twelve values at once, or by parsing JSON; both paths
 * finish with validate. validate requires non-empty values for most fields, a three-character
 * business code and an authenticator accepted by AuthenticatorType.contains. seId, userData and
 * additionalData are not checked.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

public class TidAuthArgs implements Arguments {

    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final String svcBizCode;
    private final String seId;
    private final String callbackUrl;
    private final String prtnrCerts;
    private final String nonce;
    private final String userData;
    /**
     * Stored as a String and matched by name through AuthenticatorType.contains in validate.
     */
    private final String authenticator;
    private final String additionalData;

    private TidAuthArgs(TidAuthArgs.Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.callbackUrl = builder.callbackUrl;
        this.prtnrCerts = builder.prtnrCerts;
        this.nonce = builder.nonce;
        this.userData = builder.userData;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    /**
     * Parse failures are rethrown as new exceptions of the same type, so JsonSyntaxException,
     * NullPointerException, ClassCastException and JsonIOException reach the caller with their
     * type unchanged. After parsing, validate applies the same checks as build.
     */
    public static TidAuthArgs fromJson(String jsonStr) {
        TidAuthArgs args;
        try {
            args = JsonHelper.fromJson(jsonStr, TidAuthArgs.class);
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        } catch (ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        } catch (JsonIOException e) {
            throw new JsonIOException(e);
        }
        args.validate();
        return args;
    }

    /**
     * Every value except additionalData must be given here, even seId and userData, which validate
     * does not check, so null is accepted for those two.
     */
    public static TidAuthArgs.Builder newBuilder(String sPassAppId, String sPassAppVer,
                                                 String svcEventId, String siteId,
                                                 String siteUrlHashEnc, String svcBizCode,
                                                 String seId, String callbackUrl,
                                                 String prtnrCerts, String nonce, String userData,
                                                 String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, siteId, siteUrlHashEnc,
                svcBizCode, seId, callbackUrl, prtnrCerts, nonce, userData, authenticator);
    }

    public String getAdditionalData() {
        return this.additionalData;
    }

    public String getAppId() {
        return this.sPassAppId;
    }

    public String getAppVer() {
        return this.sPassAppVer;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getPrtnrCerts() {
        return this.prtnrCerts;
    }

    public String getSeId() {
        return this.seId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSiteUrlHashEnc() {
        return this.siteUrlHashEnc;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getUserData() {
        return this.userData;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(this.sPassAppId.length() > 0, "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer.length() > 0, "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcEventId.length() > 0, "svcEventId is invalid");
        Preconditions.checkArgument(this.siteId.length() > 0, "siteId is invalid");
        Preconditions.checkArgument(this.siteUrlHashEnc.length() > 0, "siteUrlHashEnc is invalid");
        // The business code must be exactly three characters, so "ABC" passes and "AB" fails.
        Preconditions.checkArgument(3 == this.svcBizCode.length(), "svcBizCode is invalid");
        Preconditions.checkArgument(
                this.authenticator != null && this.authenticator.length() > 0,
                "authenticator is invalid");
        Preconditions.checkArgument(this.callbackUrl.length() > 0, "callbackUrl is invalid");
        Preconditions.checkArgument(this.prtnrCerts.length() > 0, "prtnrCerts is invalid");
        Preconditions.checkArgument(this.nonce.length() > 0, "nonce is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator),
                "not supported authenticator type");
    }

    @Override
    public String toString() {
        return "TidAuthArgs{" +
                "sPassAppId = " + sPassAppId +
                ", sPassAppVer = " + sPassAppVer +
                ", svcEventId = " + svcEventId +
                ", siteId = " + siteId +
                ", svcBizCode = " + svcBizCode +
                ", seId = " + seId +
                ", authenticator = " + authenticator +
                ", callbackUrl = " + callbackUrl +
                ", prtnrCerts = " + prtnrCerts +
                ", nonce = " + nonce +
                ", userData = " + userData +
                ", additionalData = " + additionalData +
                "}";
    }

    /**
     * Only additionalData is mutable; the other twelve values are fixed when newBuilder creates
     * the builder.
     */
    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String svcBizCode;
        private final String seId;
        private final String callbackUrl;
        private final String prtnrCerts;
        private final String nonce;
        private final String userData;
        private final String authenticator;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String svcEventId, String siteId,
                        String siteUrlHashEnc, String svcBizCode, String seId, String callbackUrl,
                        String prtnrCerts, String nonce, String userData, String authenticator) {

            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.callbackUrl = callbackUrl;
            this.prtnrCerts = prtnrCerts;
            this.nonce = nonce;
            this.userData = userData;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        @Override
        public TidAuthArgs build() {
            TidAuthArgs args = new TidAuthArgs(this);
            args.validate();
            return args;
        }

        public TidAuthArgs.Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
