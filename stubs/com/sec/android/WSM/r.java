package com.sec.android.WSM;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the WSM library's server session (the native library wsm2_jni is never loaded
 * here). Plain Java: the shared secret is derived from the two ids (or a resumed session key), the
 * server sends a random challenge, and the client proves the secret with
 * HMAC-SHA256(secret, challenge); the server answers with its own proof.
 */
public final class r {
    private static final SecureRandom RANDOM = new SecureRandom();
    private byte[] secret;
    private byte[] challenge;

    public r(String serverId, String clientId) throws WSMException {
        this(serverId, clientId, null);
    }

    public r(String serverId, String clientId, l resumeKey) throws WSMException {
        if (serverId == null || clientId == null) {
            throw new WSMException("missing id");
        }
        try {
            secret = resumeKey != null ? resumeKey.key.clone()
                    : MessageDigest.getInstance("SHA-256").digest((serverId + ":" + clientId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new WSMException(e.getMessage());
        }
    }

    static byte[] hmac(byte[] key, String label, byte[] data) throws WSMException {
        if (key == null) {
            throw new WSMException("session destroyed");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(label.getBytes(StandardCharsets.UTF_8));
            return mac.doFinal(data == null ? new byte[0] : data);
        } catch (Exception e) {
            throw new WSMException(e.getMessage());
        }
    }

    /** A new challenge for the client. */
    public b_2 c(byte[] clientCommitment) throws WSMException {
        return l(false);
    }

    public b_2 l(boolean unused) throws WSMException {
        challenge = new byte[32];
        RANDOM.nextBytes(challenge);
        return new b_2(challenge.clone());
    }

    /** Checks the client's proof of the challenge and returns the server's proof. */
    public b_2 a(b_2 clientResponse) throws WSMException {
        if (challenge == null || clientResponse == null
                || !MessageDigest.isEqual(hmac(secret, "client", challenge), clientResponse.b())) {
            throw new WSMException("client response mismatch");
        }
        return new b_2(hmac(secret, "server", clientResponse.b()));
    }

    public b_2 k(b_2 clientResponse) throws WSMException {
        return a(clientResponse);
    }

    public String d() throws WSMException {
        return android.util.Base64.encodeToString(hmac(secret, "confirm", challenge), android.util.Base64.NO_WRAP);
    }

    /** The session key, to resume with r(serverId, clientId, key). */
    public l f() throws WSMException {
        return new l(hmac(secret, "esap", null));
    }

    byte[] key(long keyId) throws WSMException {
        return hmac(secret, "key" + keyId, null);
    }

    public void b() {
        if (secret != null) {
            Arrays.fill(secret, (byte) 0);
        }
        secret = null;
        challenge = null;
    }
}
