/*
 * Abstract AsyncTask base that creates a StubApiClient from the given context and URL when
 * constructed. Subclasses call requestWithRetry, which forwards to that client and hands back its
 * VaultTask. Any security or I/O checked exception the client throws is printed and turned into a
 * null result.
 */
package billing.cardinfo;

import android.content.Context;
import android.os.AsyncTask;

import billing.vault.VaultTask;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class CardInfoTask extends AsyncTask {
    public final Context context;
    public StubApiClient client = null;

    public CardInfoTask(Context context, String urlStr) {
        this.context = context;
        this.client = new StubApiClient(context, urlStr);
    }

    /**
     * The result is null whenever the client call threw, so callers must null-check rather than
     * expect an exception.
     */
    public final VaultTask requestWithRetry(String apiUrl, String params, boolean retry) {
        VaultTask rv = null;
        try {
            rv = this.client.requestWithRetry(apiUrl, params, retry);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex2) {
            ex2.printStackTrace();
        } catch (CertificateException ex3) {
            ex3.printStackTrace();
        } catch (IOException ex4) {
            ex4.printStackTrace();
        }
        return rv;
    }
}
