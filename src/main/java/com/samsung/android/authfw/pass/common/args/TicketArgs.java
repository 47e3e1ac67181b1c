/*
 * Carries the arguments of a ticket operation as an immutable object: an operation code, app and
 * service identifiers, and optional additional data. The object is built either through a Builder
 * or by parsing JSON, and both paths end in validate. validate requires every field except
 * additionalData to be non-null and the operation code to be 70, 71 or 72. Any parse failure in
 * fromJson is turned into an IllegalArgumentException, so callers handle a single exception type
 * for both bad JSON and bad values.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class TicketArgs implements Arguments {

    private final Integer opCode;
    private final String appId;
    private final String appVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String additionalData;

    private TicketArgs(TicketArgs.Builder builder) {
        this.opCode = builder.opCode;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.additionalData = builder.additionalData;
    }

    /**
     * Wraps each parse exception as the cause of an IllegalArgumentException, which keeps the
     * original error available for diagnosis.
     */
    public static TicketArgs fromJson(String jsonStr) {
        TicketArgs args;
        try {
            args = JsonHelper.fromJson(jsonStr, TicketArgs.class);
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
     * opCode arrives as an int and is boxed, so a null opCode can only come from parsed JSON. Its
     * range is still checked in build.
     */
    public static TicketArgs.Builder newBuilder(int opCode, String appId, String appVer,
                                                String svcUserId, String svcEventId) {
        return new TicketArgs.Builder(opCode, appId, appVer, svcUserId, svcEventId);
    }

    public String getAdditionalData() {
        return this.additionalData;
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
        // Returns a fixed text, so logging or printing the object reveals none of its field
        // values.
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
        private String additionalData;

        private Builder(Integer opCode, String appId, String appVer, String svcUserId,
                        String svcEventId) {

            this.opCode = opCode;
            this.appId = appId;
            this.appVer = appVer;
            this.svcUserId = svcUserId;
            this.svcEventId = svcEventId;
            this.additionalData = null;
        }

        @Override
        public TicketArgs build() {
            TicketArgs ticketArgs = new TicketArgs(this);
            ticketArgs.validate();
            return ticketArgs;
        }

        public TicketArgs.Builder setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }
    }
}
