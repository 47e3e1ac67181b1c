/*
 * Carries the arguments of a simple-login authentication request: app id and version, service
 * event id, business code, authenticator, a wrapped byte payload and optional additional data.
 * Builders take all required values in newBuilder and let only additionalData be set afterwards.
 * build and fromJson both end in validate, which needs non-empty strings, an authenticator
 * AuthenticatorType accepts, and wrappedData unless the authenticator is "Fingerprint". Gson
 * through JsonHelper turns the object into JSON and back.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

public class SimpleLogInAuthArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String svcBizCode;
    private final String authenticator;
    /**
     * Stored and returned as the same array, with no copy in this class, so a caller changing the
     * bytes after build changes what this object holds.
     */
    private final byte[] wrappedData;
    private final String additionalData;

    /**
     * Shows only the length of wrappedData, for example 32 for a 32-byte array, so the payload
     * bytes never reach a log.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SimpleLogInPushArgs{");
        sb.append("sPassAppId = ").append(sPassAppId);
        sb.append(", sPassAppVer = ").append(sPassAppVer);
        sb.append(", svcEventId = ").append(svcEventId);
        sb.append(", svcBizCode = ").append(svcBizCode);
        sb.append(", authenticator = ").append(authenticator);
        sb.append(", wrappedData length = ").append(wrappedData == null ? "null" : wrappedData.length);
        sb.append(", additionalData = ").append(additionalData);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Public, so a direct call skips validate; only build and fromJson run the checks.
     */
    public SimpleLogInAuthArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.svcBizCode = builder.svcBizCode;
        this.authenticator = builder.authenticator;
        this.wrappedData = builder.wrappedData;
        this.additionalData = builder.additionalData;
    }

    /**
     * Unlike RegisterArgs, parse failures are rethrown as the same exception types rather than
     * wrapped, so callers must catch JsonSyntaxException, NullPointerException, ClassCastException
     * and JsonIOException separately. A failed check in validate can follow once parsing succeeds.
     */
    public static SimpleLogInAuthArgs fromJson(String jsonArgs) {
        SimpleLogInAuthArgs args;
        try {
            args = JsonHelper.fromJson(jsonArgs, SimpleLogInAuthArgs.class);
        } catch (JsonSyntaxException jse) {
            throw new JsonSyntaxException(jse);
        } catch (NullPointerException ne) {
            throw new NullPointerException(ne.getMessage());
        } catch (ClassCastException ce) {
            throw new ClassCastException(ce.getMessage());
        } catch (JsonIOException je) {
            throw new JsonIOException(je);
        }
        args.validate();
        return args;
    }

    public static Builder newBuilder(String sPassAppId, String sPassAppVer,
                                     String svcEventId, String svcBizCode,
                                     String authenticator, byte[] wrappedData) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, svcBizCode, authenticator, wrappedData);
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

    public String getAuthenticator() {
        return authenticator;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public byte[] getWrappedData() {
        return wrappedData;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * The checks run in order and the first failure decides the message. For example, svcEventId
     * "" fails with "svcEventId is invalid" before svcBizCode is looked at.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument((sPassAppId != null && sPassAppId.length() > 0),
                "sPassAppId is invalid");
        Preconditions.checkArgument((sPassAppVer != null && sPassAppVer.length() > 0),
                "sPassAppVer is invalid");
        Preconditions.checkArgument((svcEventId != null && svcEventId.length() > 0),
                "svcEventId is invalid");
        Preconditions.checkArgument((svcBizCode != null && svcBizCode.length() > 0),
                "svcBizCode is invalid");
        Preconditions.checkArgument((AuthenticatorType.contains(authenticator)),
                "authenticator is invalid");
        // Fingerprint authentication does not need wrapped data
        if (!"Fingerprint".equals(authenticator)) {
            // The comparison is case-sensitive and runs only after AuthenticatorType has accepted
            // the value. Any other accepted authenticator with null wrappedData fails here,
            // although an empty array still passes.
            Preconditions.checkArgument((wrappedData != null), "wrappedData is invalid");
        }

    }


    /**
     * Every field except additionalData is final, so the required values are fixed by newBuilder
     * and only additionalData can change before build.
     */
    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String svcBizCode;
        private final String authenticator;
        private final byte[] wrappedData;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer,
                        String svcEventId, String svcBizCode,
                        String authenticator, byte[] wrappedData) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.svcBizCode = svcBizCode;
            this.authenticator = authenticator;
            this.wrappedData = wrappedData;
            additionalData = null;
        }

        @Override
        public SimpleLogInAuthArgs build() {
            SimpleLogInAuthArgs args = new SimpleLogInAuthArgs(this);
            args.validate();
            return args;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
