/*
 * Holds the inputs of a simple log-in transaction as an immutable object, created either from a
 * Builder or by parsing JSON, and turned back into JSON with toJson. Both creation paths end in
 * validate. So an instance handed out by build or fromJson has a non-empty app id, app version,
 * event id and encrypted session key, and a service business code of exactly three characters. The
 * builder takes the six core values up front, and the attachment and additional data can be set
 * afterward; both default to null.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

public class SimpleLogInTransactionArgs implements Arguments {

    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String svcBizCode;
    private final String sessionKeyEnc;
    private final Boolean useCI;
    private final String attachment;
    private final String additionalData;

    /**
     * Copies every builder field as is. It is public and does not call validate, so an instance
     * made here directly skips the checks that build and fromJson apply.
     */
    public SimpleLogInTransactionArgs(SimpleLogInTransactionArgs.Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.svcBizCode = builder.svcBizCode;
        this.sessionKeyEnc = builder.sessionKeyEnc;
        this.useCI = builder.useCI;
        this.attachment = builder.attachment;
        this.additionalData = builder.additionalData;
    }

    /**
     * Parses jsonStr and then validates the result, so both malformed JSON and well-formed JSON
     * with missing or bad fields end in an exception. Each caught parse failure is rethrown as a
     * new exception of the same type, so callers see the exception types the parser raised.
     * Failures in validate propagate as thrown by Preconditions.
     */
    public static SimpleLogInTransactionArgs fromJson(String jsonStr) {
        SimpleLogInTransactionArgs args;
        try {
            args = JsonHelper.fromJson(jsonStr, SimpleLogInTransactionArgs.class);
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
     * useCI is a primitive here and is boxed into the Boolean field, so an instance from the
     * builder always has it set. Only an instance from fromJson, which bypasses the builder, can
     * leave it null, and validate does not check it.
     */
    public static SimpleLogInTransactionArgs.Builder newBuilder(String sPassAppId, String sPassAppVer, String svcEventId,
                                                        String svcBizCode, String sessionKeyEnc, boolean useCI) {
        return new SimpleLogInTransactionArgs.Builder(sPassAppId, sPassAppVer, svcEventId,
                svcBizCode, sessionKeyEnc, useCI);
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getAppId() {
        return sPassAppId;
    }

    public String getAppVer() {
        return sPassAppVer;
    }

    public String getAttachment() {
        return attachment;
    }

    public Boolean getIsUseCI() {
        return useCI;
    }

    public String getSessionKeyEnc() {
        return sessionKeyEnc;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0,
                "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0,
                "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0,
                "svcEventId is invalid");
        Preconditions.checkArgument(this.sessionKeyEnc != null && this.sessionKeyEnc.length() > 0,
                "sessionKeyEnc is invalid");
        // Unlike the other fields, the business code must have exactly three characters. For
        // example, "A1B" passes, while "AB" or "A1B2" fails with the same message as a null value.
        Preconditions.checkArgument(this.svcBizCode != null && 3 == this.svcBizCode.length(),
                "svcBizCode is invalid");
    }

    @Override
    public String toString() {
        return "SimpleLogInPushArgs{" +
                "sPassAppId = " + sPassAppId +
                ", sPassAppVer = " + sPassAppVer +
                ", svcEventId = " + svcEventId +
                ", sessionKeyEnc = " + sessionKeyEnc +
                ", useCI = " + useCI +
                ", attachment = " + attachment +
                ", additionalData = " + additionalData +
                "}";
    }

    /**
     * Collects the values for one instance. The constructor, reached only through newBuilder,
     * fixes the six core values, and the setters for the two optional strings return this so calls
     * can be chained before build.
     */
    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String svcBizCode;
        private final String sessionKeyEnc;
        private final boolean useCI;
        private String attachment;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String svcEventId, String svcBizCode, String sessionKeyEnc, boolean useCI) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.sessionKeyEnc = sessionKeyEnc;
            this.useCI = useCI;
            this.attachment = null;
            this.additionalData = null;
        }

        /**
         * Validation runs here rather than in the setters, so a builder can hold invalid values
         * until this point, where they are reported.
         */
        @Override
        public SimpleLogInTransactionArgs build() {
            SimpleLogInTransactionArgs simpleLogInTransactionArgs = new SimpleLogInTransactionArgs(this);
            simpleLogInTransactionArgs.validate();
            return simpleLogInTransactionArgs;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public Builder setAttachment(String attachment) {
            this.attachment = attachment;
            return this;
        }
    }
}
