/*
 * Holds what the pass service returns after a successful authenticate, bind or unbind. Results are
 * built through the Builder and read back with fromJson. Since validate enforces nothing, neither
 * route can reject a result for its content, only fromJson for unparseable JSON.
 */
package com.samsung.android.authfw.pass.common.args;

/**
 * Payload of a successful authenticate, bind or unbind: the service token and, after a bind, the
 * bind assertion and the certificates that vouch for it. Every field may be absent.
 */
public class AuthenticateResult implements Arguments {
    private final String svcAuthToken;
    private final String bindAssertion;
    private final String deviceRootKeyCert;
    private final String accountKeyCert;

    private AuthenticateResult(Builder builder) {
        this.svcAuthToken = builder.svcAuthToken;
        this.bindAssertion = builder.bindAssertion;
        this.deviceRootKeyCert = builder.deviceRootKeyCert;
        this.accountKeyCert = builder.accountKeyCert;
    }

    /**
     * Missing or unparseable JSON becomes IllegalArgumentException.
     */
    public static AuthenticateResult fromJson(String jsonArgs) {
        AuthenticateResult result;
        try {
            // Only parse failures are rejected here, because the validate call that follows always
            // passes.
            result = JsonHelper.fromJson(jsonArgs, AuthenticateResult.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
        result.validate();
        return result;
    }

    /**
     * The Builder starts with every field null and any setter may be skipped, so any getter can
     * return null for a part the operation did not produce.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getBindAssertion() {
        return bindAssertion;
    }

    public String getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public String getAccountKeyCert() {
        return accountKeyCert;
    }

    @Override
    public String toJson() {
        // Unlike toString, toJson writes the token and the certificates in full.
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Which fields are set depends on the operation, so none is mandatory.
    }

    public static final class Builder implements Arguments.Builder {
        private String svcAuthToken;
        private String bindAssertion;
        private String deviceRootKeyCert;
        private String accountKeyCert;

        private Builder() {
        }

        public Builder setSvcAuthToken(String svcAuthToken) {
            this.svcAuthToken = svcAuthToken;
            return this;
        }

        public Builder setBindAssertion(String bindAssertion) {
            this.bindAssertion = bindAssertion;
            return this;
        }

        public Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
            this.deviceRootKeyCert = deviceRootKeyCert;
            return this;
        }

        public Builder setAccountKeyCert(String accountKeyCert) {
            this.accountKeyCert = accountKeyCert;
            return this;
        }

        @Override
        public AuthenticateResult build() {
            // Both build and fromJson call validate, so any rule placed in it would apply to both
            // routes.
            AuthenticateResult result = new AuthenticateResult(this);
            result.validate();
            return result;
        }
    }

    @Override
    public String toString() {
        // Tokens and certificates are not printed.
        return "Hidden";
    }
}
