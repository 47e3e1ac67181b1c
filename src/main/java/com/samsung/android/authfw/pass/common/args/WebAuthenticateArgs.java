/*
 * Carries the values for a web authentication request as an immutable Arguments object, created
 * through Builder or parsed from JSON, and serialized again with toJson. Nine values are required
 * and set through newBuilder. additionalData is the only optional value and is set afterwards with
 * setAdditionalData. Both build and fromJson run validate before handing out an instance, so any
 * object returned has passed every check there.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Preconditions;

public class WebAuthenticateArgs implements Arguments {

    private final String sPassAppId;
    private final String sPassAppVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String siteId;
    private final String siteUrlHashEnc;
    private final String svcBizCode;
    private final String seId;
    private final String authenticator;
    private final String additionalData;

    /**
     * Copies all ten builder fields, additionalData included. Instances come only from build or
     * from JSON parsing.
     */
    private WebAuthenticateArgs(Builder builder) {
        this.sPassAppId = builder.sPassAppId;
        this.sPassAppVer = builder.sPassAppVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.siteId = builder.siteId;
        this.siteUrlHashEnc = builder.siteUrlHashEnc;
        this.svcBizCode = builder.svcBizCode;
        this.seId = builder.seId;
        this.authenticator = builder.authenticator;
        this.additionalData = builder.additionalData;

    }


    /**
     * Each required string must be non-null and non-empty, except svcBizCode, which must be
     * exactly three characters: "A01" passes, while "A1" or "A012" fails. The authenticator is
     * checked last against AuthenticatorType.contains, after its null and empty check.
     * additionalData is never checked. The checks run in field order, so the first one that fails
     * decides the message given to Preconditions.checkArgument.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(this.sPassAppId != null && this.sPassAppId.length() > 0,   "sPassAppId is invalid");
        Preconditions.checkArgument(this.sPassAppVer != null && this.sPassAppVer.length() > 0,  "sPassAppVer is invalid");
        Preconditions.checkArgument(this.svcUserId != null && this.svcUserId.length() > 0, "svcUserId is invalid");
        Preconditions.checkArgument(this.svcEventId != null && this.svcEventId.length() > 0, "svcEventId is invalid");
        Preconditions.checkArgument(this.siteId != null && this.siteId.length() > 0, "siteId is invalid");
        Preconditions.checkArgument(this.siteUrlHashEnc != null && this.siteUrlHashEnc.length() > 0, "siteUrlHashEnc is invalid");
        Preconditions.checkArgument(this.svcBizCode != null && 3 == this.svcBizCode.length(), "svcBizCode is invalid");
        Preconditions.checkArgument(this.seId != null && this.seId.length() > 0, "seId is invalid");
        Preconditions.checkArgument(this.authenticator != null && this.authenticator.length() > 0, "authenticator is invalid");
        Preconditions.checkArgument((AuthenticatorType.contains(this.authenticator)), "not supported authenticator type");
    }


    /**
     * Parses with JsonHelper and then validates. Unlike UserDataArgs.fromJson, each caught
     * exception is rethrown as the same type. The Gson exceptions wrap the original as cause,
     * while NullPointerException and ClassCastException are rebuilt from the message only. Callers
     * must therefore catch these types, not IllegalArgumentException, for unreadable input.
     */
    public static WebAuthenticateArgs fromJson(String arguments)  {
        WebAuthenticateArgs temp;
        try {
            temp = JsonHelper.fromJson(arguments, WebAuthenticateArgs.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            throw new JsonSyntaxException(jsonSyntaxException);
        } catch (NullPointerException npe){
            throw new NullPointerException(npe.getMessage());
        } catch (ClassCastException ce) {
            throw new ClassCastException(ce.getMessage());
        } catch (JsonIOException jsonIoException) {
           throw new JsonIOException(jsonIoException);
        }
        temp.validate();
        return temp;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * All nine values are Strings passed by position, so the order here must match the Builder
     * constructor exactly. additionalData is left out and added later on the returned builder.
     */
    public static Builder newBuilder(
            String sPassAppId,
            String sPassAppVer,
            String svcUserId,
            String svcEventId,
            String siteId,
            String siteUrlHashEnc,
            String svcBizCode,
            String seId,
            String authenticator
    ) {
        return new Builder(
                sPassAppId,
                sPassAppVer,
                svcUserId,
                svcEventId,
                siteId,
                siteUrlHashEnc,
                svcBizCode,
                seId,
                authenticator
        );
    }

    public String getAppId() {
        return this.sPassAppId;
    }

    public String getAppVer() {
        return this.sPassAppVer;
    }

    public String getSvcEventId() { return this.svcEventId; }

    public String getSvcUserId() {
        return this.svcUserId;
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

    public String getSeId() {return this.seId;}

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getAdditionalData() {
        return this.additionalData;
    }


    /**
     * The nine required fields are final once the builder exists. additionalData starts as null
     * and is the only value that can change before build.
     */
    public static final class Builder implements com.samsung.android.authfw.pass.common.args.Arguments.Builder {
        private final String sPassAppId;
        private final String sPassAppVer;
        private final String svcUserId;
        private final String svcEventId;
        private final String siteId;
        private final String siteUrlHashEnc;
        private final String svcBizCode;
        private final String seId;
        private final String authenticator;
        private String additionalData;

        private Builder(
                String sPassAppId,
                String sPassAppVer,
                String svcUserId,
                String svcEventId,
                String siteId,
                String siteUrlHashEnc,
                String svcBizCode,
                String seId,
                String authenticator
        ) {
            this.sPassAppId = sPassAppId;
            this.sPassAppVer = sPassAppVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.siteId = siteId;
            this.siteUrlHashEnc = siteUrlHashEnc;
            this.svcBizCode = svcBizCode;
            this.seId = seId;
            this.authenticator = authenticator;
            this.additionalData = null;
        }

        /**
         * Returns the same builder so calls can be chained before build. Passing null resets the
         * value, and any string, including an empty one, is accepted.
         */
        public Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state and validates it. One
         * builder can therefore produce several objects, for example with different
         * additionalData.
         */
        @Override
        public WebAuthenticateArgs build() {
            WebAuthenticateArgs temp = new WebAuthenticateArgs(this);
            temp.validate();
            return temp;
        }
    }

    /**
     * Lists all ten fields by name, additionalData included.
     */
    @Override
    public String toString() {
        return "SimpleLogInPushArgs{" +
                "sPassAppId = " + sPassAppId +
                ", sPassAppVer = " + sPassAppVer+
                ", svcUserId = " + svcUserId +
                ", svcEventId = " + svcEventId +
                ", siteId = " + siteId +
                ", siteUrlHashEnc = " + siteUrlHashEnc +
                ", svcBizCode = " + svcBizCode +
                ", seId = " + seId +
                ", authenticator = " + authenticator +
                ", additionalData = " + additionalData +
                "}";
    }

}
