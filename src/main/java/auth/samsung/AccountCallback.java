package auth.samsung;

import android.os.Bundle;

/**
 * Told the outcome of an account token request made through AccessTokenRequest: the service connection result,
 * then the token (onTokenReceived) or its failure (onTokenFailed).
 */
public abstract class AccountCallback {
    public abstract void onConnectionResult(boolean connected);

    public abstract void onTokenReceived(Bundle bundle);

    public abstract void onTokenFailed();
}
