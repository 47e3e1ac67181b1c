/*
 * Holds a ticket service request as an immutable object: an operation code plus app and service
 * identifiers. It is created through a Builder or from JSON and serialised back with toJson.
 * validate, run at the end of both build and fromJson, requires every field to be non-null and the
 * operation code to be 70, 71 or 72. There are no optional fields, so the builder only takes the
 * five values and builds.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class TicketServiceRequestArgs implements Arguments {

    private final Integer opCode;
    private final String appId;
    private final String appVer;
    private final String svcUserId;
    private final String svcEventId;

    private TicketServiceRequestArgs(TicketServiceRequestArgs.Builder builder) {
        this.opCode = builder.opCode;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
    }

    /**
     * Turns each of the four caught parse exceptions into an IllegalArgumentException with the
     * original as cause. One catch therefore covers both unparseable input and values rejected by
     * validate.
     */
    public static TicketServiceRequestArgs fromJson(String jsonStr) {
        TicketServiceRequestArgs args;
        try {
            args = JsonHelper.fromJson(jsonStr, TicketServiceRequestArgs.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        args.validate();
        return args;
    }

    /**
     * Because the int opCode is boxed, a builder-made request never has a null opCode; the null
     * branch of validate serves parsed JSON.
     */
    public static TicketServiceRequestArgs.Builder newBuilder(int opCode, String appId,
                                                              String appVer, String svcUserId, String svcEventId) {
        return new TicketServiceRequestArgs.Builder(opCode, appId, appVer, svcUserId, svcEventId);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVer() {
        return this.appVer;
    }

    public Integer getOpCode() {
        return this.opCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // A fixed string keeps identifiers such as the service user id out of logs.
        return "Hidden";
    }

    @Override
    public void validate() {
        if (null == this.opCode) {
            throw new IllegalArgumentException("opCode is mandatory");
        } else if (this.opCode != 70   // register
                && this.opCode != 71   // authenticate
                && this.opCode != 72) { // deregister
            throw new IllegalArgumentException("opCode is invalid");
        } else if (null == this.appId) {
            throw new IllegalArgumentException("appId is mandatory");
        } else if (null == this.appVer) {
            throw new IllegalArgumentException("appVer is mandatory");
        } else if (null == this.svcUserId) {
            throw new IllegalArgumentException("svcUserId is mandatory");
        } else if (null == this.svcEventId) {
            throw new IllegalArgumentException("svcEventId is mandatory");
        }
    }

    public static final class Builder implements Arguments.Builder {
        private final Integer opCode;
        private final String appId;
        private final String appVer;
        private final String svcUserId;
        private final String svcEventId;

        private Builder(Integer opCode, String appId, String appVer, String svcUserId, String svcEventId) {
            this.opCode = opCode;
            this.appId = appId;
            this.appVer = appVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
        }

        @Override
        public TicketServiceRequestArgs build() {
            TicketServiceRequestArgs ticketServiceRequestArgs = new TicketServiceRequestArgs(this);
            ticketServiceRequestArgs.validate();
            return ticketServiceRequestArgs;
        }
    }
}
