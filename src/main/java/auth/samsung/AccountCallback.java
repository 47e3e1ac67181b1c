package auth.samsung;

import android.os.Bundle;

/**
 * Told the outcome of an account token request made through AccessTokenRequest: the service connection result,
 * then the token (onRestoreInstanceState) or its failure (onDragEnded).
 */
public abstract class AccountCallback {
    public abstract void setEnabledState(boolean connected);

    public abstract void onRestoreInstanceState(Bundle bundle);

    public abstract void onDragEnded();
}
