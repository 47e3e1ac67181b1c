/*
 * Describes the outcome of a ticket service call: a status code, optionally the operation and its
 * event code, identifiers, and the resulting ticket and certificates. Instances come from a
 * Builder that starts from the status code alone, or from JSON, and both paths call validate. The
 * status code must be non-null and accepted by ErrorCode.contains. When an operation code is
 * present, it must be 70, 71 or 72, and its event code must belong to the event code set for that
 * operation. All other fields are optional and unchecked.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.ErrorCode;

public class TicketServiceResultArgs implements Arguments {

    private final Integer statusCode;
    private final Integer opCode;
    private final Integer opEventCode;
    private final String appId;
    private final String appVer;
    private final String svcUserId;
    private final String svcEventId;
    private final String ticketEventId;
    private final String drkCertificate;
    private final String userCertificate;
    private final String ticket;

    private TicketServiceResultArgs(TicketServiceResultArgs.Builder builder) {
        this.statusCode = builder.statusCode;
        this.opCode = builder.opCode;
        this.opEventCode = builder.opEventCode;
        this.appId = builder.appId;
        this.appVer = builder.appVer;
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.ticketEventId = builder.ticketEventId;
        this.drkCertificate = builder.drkCertificate;
        this.userCertificate = builder.userCertificate;
        this.ticket = builder.ticket;
    }

    /**
     * Wraps every parse failure in an IllegalArgumentException with the original as cause, so
     * invalid JSON and rejected values reach the caller as the same exception type.
     */
    public static TicketServiceResultArgs fromJson(String jsonStr) {
        TicketServiceResultArgs args;
        try {
            args = JsonHelper.fromJson(jsonStr, TicketServiceResultArgs.class);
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

    private String getTicketEventId() {
        return this.ticketEventId;
    }

    /**
     * Only the status code is needed to start. Every other field begins null and is filled in
     * through the setters before build.
     */
    public static TicketServiceResultArgs.Builder newBuilder(int statusCode) {
        return new TicketServiceResultArgs.Builder(statusCode);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVer() {
        return this.appVer;
    }

    public String getDrkCertificate() {
        return this.drkCertificate;
    }

    public Integer getOpCode() {
        return this.opCode;
    }

    public Integer getOpEventCode() {
        return this.opEventCode;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public String getTicket() {
        return this.ticket;
    }

    public String getUserCertificate() {
        return this.userCertificate;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Returns a fixed text, so the ticket and certificates never appear in string output.
        return "Hidden";
    }

    @Override
    public void validate() {
        if (null == this.statusCode) {
            throw new IllegalArgumentException("statusCode is mandatory");
        } else if (!ErrorCode.contains(this.statusCode)) {
            throw new IllegalArgumentException("statusCode is invalid");
        } else if (null != this.opCode) {
            // 70: register, 71: authenticate, 72: deregister
            if (this.opCode != 70
                    && this.opCode != 71
                    && this.opCode != 72) {
                throw new IllegalArgumentException("opCode is invalid");
            } else if (null == this.opEventCode) {
                throw new IllegalArgumentException("opEventCode is invalid");
            } else if (this.opCode == 70
                    && !OpTicketRegisterEventCode.contains(this.opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            } else if (this.opCode == 71
                    && !OpTicketAuthenticateEventCode.contains(this.opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            } else if (this.opCode == 72
                    && !OpTicketDeregisterEventCode.contains(this.opEventCode)) {
                throw new IllegalArgumentException("opEventCode is invalid");
            }
        }
    }

    /**
     * statusCode is final and set once by the constructor; the other fields are mutable so the
     * result can be assembled step by step.
     */
    public static final class Builder implements Arguments.Builder {
        private final Integer statusCode;
        private Integer opCode;
        private Integer opEventCode;
        private String appId;
        private String appVer;
        private String svcUserId;
        private String svcEventId;
        private String ticketEventId;
        private String drkCertificate;
        private String userCertificate;
        private String ticket;

        private Builder(Integer statusCode) {
            this.statusCode = statusCode;
            this.opCode = null;
            this.opEventCode = null;
            this.appId = null;
            this.appVer = null;
            this.svcUserId = null;
            this.svcEventId = null;
            this.ticketEventId = null;
            this.drkCertificate = null;
            this.userCertificate = null;
            this.ticket = null;
        }

        /**
         * Validation is deferred to here, so the setters accept any value until build rejects it.
         * This includes an opEventCode that does not belong to the chosen opCode.
         */
        @Override
        public TicketServiceResultArgs build() {
            TicketServiceResultArgs tickServiceResArgs = new TicketServiceResultArgs(this);
            tickServiceResArgs.validate();
            return tickServiceResArgs;
        }

        private void setTicketEventId(String ticketEventId) {
            this.ticketEventId = ticketEventId;
        }

        /**
         * This setter and the other void setters cannot be chained; only setDrkCertificate,
         * setTicket and setUserCertificate return the builder.
         */
        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public TicketServiceResultArgs.Builder setDrkCertificate(String drkCertificate) {
            this.drkCertificate = drkCertificate;
            return this;
        }

        /**
         * Setting an opCode makes opEventCode required at build time, while leaving opCode null
         * skips both operation checks.
         */
        public void setOpCode(Integer opCode) {
            this.opCode = opCode;
        }

        public void setOpEventCode(Integer opEventCode) {
            this.opEventCode = opEventCode;
        }

        public void setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
        }

        public void setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
        }

        public TicketServiceResultArgs.Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public TicketServiceResultArgs.Builder setUserCertificate(String userCertificate) {
            this.userCertificate = userCertificate;
            return this;
        }
    }
}
