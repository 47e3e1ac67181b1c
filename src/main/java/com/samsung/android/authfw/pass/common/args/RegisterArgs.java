/*
 * Carries the arguments of a register request: app id, app version, authenticator and optional
 * additional data. Objects come either from newBuilder(...).build() or from fromJson, and both
 * paths end in validate. A returned instance therefore has the three required values non-null.
 * toJson and fromJson use Gson through JsonHelper to turn the object into a JSON string and back.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class RegisterArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String authenticator;
    private final String additionalData;

    private RegisterArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RegisterArgs{");
        sb.append("AppId = ").append(sPassAppId);
        sb.append(", AppVer = ").append(sPassAppVer);
        sb.append(", authenticator = ").append(authenticator);
        sb.append(", addtionalData = ").append(additionalData);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Each caught parse failure is rethrown as IllegalArgumentException, the same type validate
     * throws, so callers handle one exception type for bad input. Parsing never passes through
     * Builder.build, which is why validate must run here.
     */
    public static RegisterArgs fromJson(String jsonArgs) {
        RegisterArgs args;
        try {
            args = JsonHelper.fromJson(jsonArgs, RegisterArgs.class);
        } catch (JsonSyntaxException jse) {
            throw new IllegalArgumentException(jse);
        } catch (NullPointerException| ClassCastException| JsonIOException ne) {
            throw new IllegalArgumentException(ne);
        }
        args.validate();
        return args;
    }

    public static Builder newBuilder(String sPassAppId, String sPassAppVer,
                                     String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, authenticator);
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

    /**
     * Gson reflects over the private fields, so renaming or removing one changes what this writes
     * and what fromJson can read back.
     */
    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Checks only for null, so an empty string such as "" still passes for the app id, the version
     * or the authenticator. additionalData is never checked.
     */
    @Override
    public void validate() {
        if (this.sPassAppId == null) {
            throw new IllegalArgumentException("App Id is null");
        }
        if (this.sPassAppVer == null) {
            throw new IllegalArgumentException("App version is null");
        }
        if (this.authenticator == null) {
            throw new IllegalArgumentException("authenticator is null");
        }
    }

    public static final class Builder implements Arguments.Builder {
        private String sPassAppId;
        private String sPassAppVer;
        private String authenticator;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.authenticator = authenticator;
            // additionalData starts null and stays optional; only setAdditionalData changes it
            // before build.
            additionalData = null;
        }

        @Override
        public RegisterArgs build() {
            RegisterArgs args = new RegisterArgs(this);
            args.validate();
            return args;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
