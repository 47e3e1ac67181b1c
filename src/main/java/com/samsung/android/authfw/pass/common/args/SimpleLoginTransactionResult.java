package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.common.utils.Preconditions;

/**
 * Payload of a successful simple login transaction: how long the transaction stays valid, in
 * seconds, and when it was sent, in milliseconds since the epoch.
 */
public class SimpleLoginTransactionResult implements Arguments {
    private final int expireSec;
    private final long sentTime;

    private SimpleLoginTransactionResult(int expireSec, long sentTime) {
        this.expireSec = expireSec;
        this.sentTime = sentTime;
    }

    public static SimpleLoginTransactionResult fromJson(String jsonArgs) {
        SimpleLoginTransactionResult result;
        try {
            result = JsonHelper.fromJson(jsonArgs, SimpleLoginTransactionResult.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
        result.validate();
        return result;
    }

    public int getExpireSec() {
        return expireSec;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkArgument(expireSec >= 0, "expireSec is invalid");
        Preconditions.checkArgument(sentTime >= 0, "sentTime is invalid");
    }
}
