/*
 * Holds the user and device values for one request as an immutable Arguments object, created
 * either through Builder or parsed from JSON by fromJson, and written back with toJson. Both ways
 * of creating it end in validate, so an instance returned by build or fromJson has non-null
 * sPassCc2, sPassModel, scAppId, accessToken and saGuId. xSPassCsc may be null, and the two long
 * IDs are not checked.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class UserDataArgs implements Arguments {
    private final String sPassCc2;
    private final String sPassModel;
    private final long sPassUserId;
    private final long sPassDeviceId;
    private final String scAppId;
    private final String accessToken;
    private final String saGuId;
    private final String xSPassCsc;

    /**
     * Copies every field from the builder. Only build calls this, and build validates the result
     * before returning it.
     */
    private UserDataArgs(Builder builder){
        this.sPassCc2 = builder.sPassCc2;
        this.sPassModel = builder.sPassModel;
        this.sPassUserId = builder.sPassUserId;
        this.sPassDeviceId = builder.sPassDeviceId;
        this.scAppId = builder.scAppId;
        this.accessToken = builder.accessToken;
        this.saGuId = builder.saGuId;
        this.xSPassCsc = builder.xSPassCsc;
    }

    /**
     * Checks only for null, in field order, and throws IllegalArgumentException at the first null
     * it finds. Empty strings pass, xSPassCsc is skipped, and the long IDs have no check, so an ID
     * of 0 is accepted.
     */
    @Override
    public void validate() {
        if (this.sPassCc2 == null) {
            throw new IllegalArgumentException("spassCc2 is null");
        }
        if (this.sPassModel == null) {
            throw new IllegalArgumentException("sPassModel is null");
        }
        if (this.scAppId == null) {
            throw new IllegalArgumentException("scAppId is null");
        }
        if (this.accessToken == null) {
            throw new IllegalArgumentException("accessToken is null");
        }
        if (this.saGuId == null) {
            throw new IllegalArgumentException("saGuId is null");
        }
    }

    /**
     * Parses arguments with JsonHelper and turns the four caught Gson and runtime exceptions into
     * IllegalArgumentException, keeping the original as its cause, so callers handle one exception
     * type for bad input. The parsed object is then validated, which also throws
     * IllegalArgumentException when a required field is missing.
     */
    public static UserDataArgs fromJson(String arguments) {
        UserDataArgs temp;
        try {
            temp = JsonHelper.fromJson(arguments, UserDataArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        temp.validate();
        return temp;
    }

    @Override
    public String toJson() {

        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Takes all eight values at once, in the order user ID, device ID, then the six strings. The
     * Builder has no setters, so build can only validate what is passed here.
     */
    public static Builder newBuilder
            (long sPassUserId, long sPassDeviceId, String sPassCc2, String sPassModel, String scAppId, String accessToken, String saGuId, String xSPassCsc) {
            return new Builder(sPassUserId, sPassDeviceId, sPassCc2, sPassModel, scAppId, accessToken, saGuId, xSPassCsc);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getGUID() {
        return this.saGuId;
    }

    public String getScAppId() {
        return this.scAppId;
    }

    public String getXSpassCsc() {return this.xSPassCsc;}

    public String getPassCc2() {return this.sPassCc2;}

    public long getPassUserId() {return this.sPassUserId;}

    public String getPassModel() {return this.sPassModel;}

    public long getPassDeviceId() {return this.sPassDeviceId;}

    /**
     * Keeps private copies of the outer fields. build creates the instance and runs validate, so a
     * null required string fails at build time rather than when it is used.
     */
    public static final class Builder implements com.samsung.android.authfw.pass.common.args.Arguments.Builder {
        private String sPassCc2;
        private long sPassUserId;
        private String sPassModel;
        private long sPassDeviceId;
        private String scAppId;
        private String accessToken;
        private String saGuId;
        private String xSPassCsc;

        private Builder(long sPassUserId, long sPassDeviceId, String sPassCc2, String sPassModel, String scAppId, String accessToken, String saGuId, String xSPassCsc){

            this.sPassCc2 = sPassCc2;
            this.sPassModel = sPassModel;
            this.sPassUserId = sPassUserId;
            this.sPassDeviceId = sPassDeviceId;
            this.scAppId = scAppId;
            this.accessToken = accessToken;
            this.saGuId = saGuId;
            this.xSPassCsc = xSPassCsc;

        }

        @Override
        public UserDataArgs build() {
            UserDataArgs temp = new UserDataArgs(this);
            temp.validate();
            return temp;
        }
    }

    /**
     * Lists all eight fields by name, in the order shown.
     */
    @Override
    public String toString() {
        return "UserDataArgs{"+
                "sPassCc2 = " + sPassCc2 +
                ", sPassUserId = " + sPassUserId +
                ", sPassModel = " + sPassModel +
                ", sPassDeviceId = " + sPassDeviceId +
                ", scAppId = " + scAppId +
                ", accessToken = " + accessToken +
                ", saGuId = " + saGuId +
                ", xSPassCsc = " + xSPassCsc +
                "}";
    }

}
