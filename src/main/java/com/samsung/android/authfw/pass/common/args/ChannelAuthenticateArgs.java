/*
 * Wraps AuthenticateArgs together with the channel id and secret for the channel operations. The
 * Builder validates on build, and that check covers the nested arguments as well. toString leaves
 * out the secret and prints the nested arguments through their own toString.
 */
package com.samsung.android.authfw.pass.common.args;

import com.samsung.android.authfw.pass.common.utils.Preconditions;

/**
 * Arguments of the channel operations: the channel id and secret, and the service arguments when
 * the operation has them (prepare calls) or null (bind, authenticate, unbind).
 */
public class ChannelAuthenticateArgs implements Arguments {
    private final String channelId;
    private final String channelSecret;
    private final AuthenticateArgs authenticateArgs;

    private ChannelAuthenticateArgs(Builder builder) {
        this.channelId = builder.channelId;
        this.channelSecret = builder.channelSecret;
        this.authenticateArgs = builder.authenticateArgs;
    }

    public static Builder newBuilder(String channelId, String channelSecret, AuthenticateArgs authenticateArgs) {
        return new Builder(channelId, channelSecret, authenticateArgs);
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Both channel strings must be non-empty, and they are checked before the nested
        // arguments, so a bad channel id is reported even when the nested arguments are also bad.
        Preconditions.checkArgument(channelId != null && channelId.length() > 0, "channelId is invalid");
        Preconditions.checkArgument(channelSecret != null && channelSecret.length() > 0, "channelSecret is invalid");
        // Null nested arguments are allowed and skipped; present ones are checked by their own
        // rules, so an invalid one makes this build fail too.
        if (authenticateArgs != null) {
            authenticateArgs.validate();
        }
    }

    public static final class Builder implements Arguments.Builder {
        private final String channelId;
        private final String channelSecret;
        private final AuthenticateArgs authenticateArgs;

        private Builder(String channelId, String channelSecret, AuthenticateArgs authenticateArgs) {
            this.channelId = channelId;
            this.channelSecret = channelSecret;
            this.authenticateArgs = authenticateArgs;
        }

        @Override
        public ChannelAuthenticateArgs build() {
            ChannelAuthenticateArgs args = new ChannelAuthenticateArgs(this);
            args.validate();
            return args;
        }
    }

    @Override
    public String toString() {
        // The secret is not printed.
        return "ChannelAuthenticateArgs{channelId = " + channelId + ", authenticateArgs = " + authenticateArgs + "}";
    }
}
