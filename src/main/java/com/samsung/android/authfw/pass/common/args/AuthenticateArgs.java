/*
 * Carries the arguments for the pass service's prepare, bind, authenticate and unbind calls.
 * Callers build it through Builder, which validates before handing it out. The receiving side
 * rebuilds it with fromJson, which parses and then validates, so an instance that breaks the rules
 * is not returned either way. toJson serializes it with JsonHelper's Gson.
 */
package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

/**
 * Arguments of the service authentication operations (prepare, bind, authenticate, unbind). Six
 * fields are required, and additionalData is optional and never validated.
 */
public class AuthenticateArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String svcBizCode;
    private final String authenticator;
    private final String additionalData;

    private AuthenticateArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.svcBizCode = builder.svcBizCode;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    @Override
    public void validate() {
        // Each required string must be non-null and non-empty, and whitespace alone passes. The
        // first failing check throws, so the message names only the first bad field.
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0, "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0, "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcUserId != null && this.svcUserId.length() > 0, "svcUserId is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0, "svcEventId is invalid");
        Preconditions.checkArgument(this.svcBizCode != null && this.svcBizCode.length() > 0, "svcBizCode is invalid");
        // The authenticator must match one of AuthenticatorType's names exactly, so "Fingerprint"
        // passes while "fingerprint" or null fails.
        Preconditions.checkArgument(AuthenticatorType.contains(this.authenticator), "authenticator is invalid");
    }

    /**
     * Parse failures and rule violations both become IllegalArgumentException.
     */
    public static AuthenticateArgs fromJson(String jsonArgs) {
        AuthenticateArgs args;
        try {
            // Parsing does not go through the Builder, so the rules are applied again by the
            // validate call below.
            args = JsonHelper.fromJson(jsonArgs, AuthenticateArgs.class);
        } catch (RuntimeException e) {
            // Runtime parse errors are wrapped so that callers of fromJson need to catch only
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        args.validate();
        return args;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * The six required values come in here, in this order, and stay final; only additionalData can
     * be set afterwards.
     */
    public static Builder newBuilder(String sPassAppId, String sPassAppVer, String svcUserId,
            String svcEventId, String svcBizCode, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcUserId, svcEventId, svcBizCode, authenticator);
    }

    public String getAppId() {
        return this.sPassAppId;
    }

    public String getAppVer() {
        return this.sPassAppVer;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getAdditionalData() {
        return this.additionalData;
    }

    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcUserId;
        private final String svcEventId;
        private final String svcBizCode;
        private final String authenticator;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String svcUserId,
                String svcEventId, String svcBizCode, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.authenticator = authenticator;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        @Override
        public AuthenticateArgs build() {
            AuthenticateArgs args = new AuthenticateArgs(this);
            // The Builder validates here, so an invalid instance is never returned from build, and
            // the IllegalArgumentException reaches the caller instead.
            args.validate();
            return args;
        }
    }

    @Override
    public String toString() {
        // additionalData is left out, so it does not reach logs through toString.
        return "AuthenticateArgs{sPassAppId = " + sPassAppId + ", sPassAppVer = " + sPassAppVer
                + ", svcUserId = " + svcUserId + ", svcEventId = " + svcEventId
                + ", svcBizCode = " + svcBizCode + ", authenticator = " + authenticator + "}";
    }
}
