/*
 * Holds the outcome of an operation: an int operation code and error code, plus optional strings
 * such as authenticateResult, saDataSecretKey, simpleLoginAuthToken, callbackUrlResponse and
 * additionalData. A builder starts from the two codes with every string null, and its setters fill
 * in the rest before build. validate accepts any state, so neither build nor fromJson rejects a
 * result on its content. fromJson only converts parse failures into IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class ResultDataArgs implements Arguments {
    private final int operationCode;
    private final int errorCode;
    private final String authenticateResult;
    private final String saDataSecretKey;
    private final String additionalData;
    private final String simpleLoginAuthToken;
    private final String callbackUrlResponse;

    private ResultDataArgs(Builder builder) {
        this.operationCode = builder.operationCode;
        this.errorCode = builder.errorCode;
        this.authenticateResult = builder.authenticateResult;
        this.saDataSecretKey = builder.saDataSecretKey;
        this.additionalData = builder.additionalData;
        this.simpleLoginAuthToken = builder.simpleLoginAuthToken;
        this.callbackUrlResponse = builder.callbackUrlResponse;
    }

    /**
     * Prints every field for logging but hides the two secret values, as the following lines show.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ResultDataArgs{");
        sb.append("operationCode = ").append(operationCode);
        sb.append(", errorCode = ").append(errorCode);
        sb.append(", authenticateResult = ").append(authenticateResult);
        // A set saDataSecretKey or simpleLoginAuthToken appears only as "***", and an unset one as
        // "null", so a log line reveals whether the value exists but not what it is.
        sb.append(", saDataSecretKey = ").append(saDataSecretKey == null ? "null" : "***");
        sb.append(", simpleLoginAuthToken = ").append(simpleLoginAuthToken == null ? "null" : "***");
        sb.append(", callbackUrlResponse = ").append(callbackUrlResponse);
        sb.append(", additionalData = ").append(additionalData);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Parse errors of the four caught kinds surface as IllegalArgumentException wrapping the
     * cause. The validate call adds no checks but keeps this path the same as build.
     */
    public static ResultDataArgs fromJson(String jsonArgs) {
        ResultDataArgs args;
        try {
            args = JsonHelper.fromJson(jsonArgs, ResultDataArgs.class);
        } catch (JsonSyntaxException jse) {
            throw new IllegalArgumentException(jse);
        } catch (NullPointerException| ClassCastException| JsonIOException ne) {
            throw new IllegalArgumentException(ne);
        }
        args.validate();
        return args;
    }

    public static Builder newBuilder(int operationCode, int errorCode) {
        return new Builder(operationCode, errorCode);
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getAuthenticateResult() {
        return authenticateResult;
    }
    public String getCallbackUrlResponse() {
        return callbackUrlResponse;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public String getSaDataSecretKey() {
        return saDataSecretKey;
    }

    public String getSimpleLoginAuthToken() {
        return simpleLoginAuthToken;
    }

    /**
     * Unlike toString, this goes through Gson and masks nothing, so the secret key and token are
     * written as they are.
     */
    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Empty body: zero codes and all-null strings are accepted, so build and fromJson never throw
     * on content.
     */
    @Override
    public void validate() {
        return;
    }

    /**
     * Mutable until build. Each setter returns this same builder so calls can be chained, and
     * calling a setter again replaces its earlier value.
     */
    public static final class Builder implements Arguments.Builder {
        private int operationCode;
        private int errorCode;
        private String authenticateResult;
        private String saDataSecretKey;
        private String additionalData;
        private String simpleLoginAuthToken;
        private String callbackUrlResponse;

        /**
         * Only the two codes are required; the optional strings are set to null so that unset ones
         * read as absent.
         */
        private Builder(int operationCode, int errorCode) {
            this.operationCode = operationCode;
            this.errorCode = errorCode;
            authenticateResult = null;
            additionalData = null;
            saDataSecretKey = null;
            simpleLoginAuthToken = null;
            callbackUrlResponse = null;
        }

        @Override
        public ResultDataArgs build() {
            ResultDataArgs args = new ResultDataArgs(this);
            args.validate();
            return args;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public Builder setAuthenticateResult(String authenticateResult) {
            this.authenticateResult = authenticateResult;
            return this;
        }

        public Builder setCallbackUrlResponse(String callbackUrlResponse) {
            this.callbackUrlResponse = callbackUrlResponse;
            return this;
        }

        public Builder setSaDataSecretKey(String saDataSecretKey) {
            this.saDataSecretKey = saDataSecretKey;
            return this;
        }

        public Builder setSimpleLoginAuthToken(String simpleLoginAuthToken) {
            this.simpleLoginAuthToken = simpleLoginAuthToken;
            return this;
        }
    }
}
