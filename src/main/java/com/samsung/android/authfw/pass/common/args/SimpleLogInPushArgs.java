/*
 * Carries the arguments of a simple-login push request: app id and version, service event id, site
 * id, site URL hash, business code, seId, authenticator and optional additional data. newBuilder
 * takes every required value at once, setAdditionalData adds the optional one, and build runs
 * validate before returning. fromJson parses JSON through JsonHelper and runs the same validate,
 * so both ways of creating an instance enforce the same rules. toJson writes the fields back out
 * through Gson.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

public class SimpleLogInPushArgs implements Arguments {
    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final String svcBizCode;
    private final String seId;
    private final String authenticator;
    private final String additionalData;

    private SimpleLogInPushArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;
    }

    /**
     * Prints all fields in full, including seId and siteUrlHashEnc; nothing is masked here.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SimpleLogInPushArgs{");
        sb.append("sPassAppId = ").append(sPassAppId);
        sb.append(", sPassAppVer = ").append(sPassAppVer);
        sb.append(", svcEventId = ").append(svcEventId);
        sb.append(", siteId = ").append(siteId);
        sb.append(", siteUrlHashEnc = ").append(siteUrlHashEnc);
        sb.append(", svcBizCode = ").append(svcBizCode);
        sb.append(", seId = ").append(seId);
        sb.append(", authenticator = ").append(authenticator);
        sb.append(", additionalData = ").append(additionalData);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Parse failures are rethrown as their own types instead of IllegalArgumentException, so
     * callers catch the four parse exceptions here plus whatever a failed check in validate
     * throws.
     */
    public static SimpleLogInPushArgs fromJson(String jsonArgs) {
        SimpleLogInPushArgs args;
        try {
            args = JsonHelper.fromJson(jsonArgs, SimpleLogInPushArgs.class);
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
                                     String svcEventId, String siteId,
                                     String siteUrlHashEnc, String svcBizCode,
                                     String seId, String authenticator) {
        return new Builder(sPassAppId, sPassAppVer, svcEventId, siteId, siteUrlHashEnc,
                svcBizCode, seId, authenticator);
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

    public String getSeId() {
        return seId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteUrlHashEnc() {
        return siteUrlHashEnc;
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

    /**
     * Checks run in order and stop at the first failure. Every string must be non-null and
     * non-empty, and svcBizCode has an exact length.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument((sPassAppId != null && sPassAppId.length() > 0),
                "sPassAppId is invalid");
        Preconditions.checkArgument((sPassAppVer != null && sPassAppVer.length() > 0),
                "sPassAppVer is invalid");
        Preconditions.checkArgument((svcEventId != null && svcEventId.length() > 0),
                "svcEventId is invalid");
        Preconditions.checkArgument((siteId != null && siteId.length() > 0),
                "siteId is invalid");
        Preconditions.checkArgument((siteUrlHashEnc != null && siteUrlHashEnc.length() > 0),
                "siteUrlHashEnc is invalid");
        // Requires exactly three characters: "A01" passes, while "A1" or "A001" fail with
        // "svcBizCode is invalid".
        Preconditions.checkArgument((svcBizCode != null && 3 == svcBizCode.length()),
                "svcBizCode is invalid");
        Preconditions.checkArgument((seId != null && seId.length() > 0),
                "seId is invalid");
        // Null or empty values are caught here with "authenticator is invalid". A non-empty value
        // that AuthenticatorType does not list reaches the next check and fails with "not
        // supported authenticator type" instead.
        Preconditions.checkArgument((authenticator != null && authenticator.length() > 0),
                "authenticator is invalid");

        Preconditions.checkArgument(AuthenticatorType.contains(authenticator),
                "not supported authenticator type");
    }

    /**
     * The required values are final and set only through newBuilder. additionalData is the one
     * field a caller can still change, and a second setAdditionalData call replaces the first.
     */
    public static final class Builder implements Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String svcBizCode;
        private final String seId;
        private final String authenticator;
        private String additionalData;

        private Builder(String sPassAppId, String sPassAppVer,
                        String svcEventId, String siteId,
                        String siteUrlHashEnc, String svcBizCode,
                        String seId, String authenticator) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.authenticator = authenticator;
            additionalData = null;
        }

        @Override
        public SimpleLogInPushArgs build() {
            SimpleLogInPushArgs args = new SimpleLogInPushArgs(this);
            args.validate();
            return args;
        }

        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
