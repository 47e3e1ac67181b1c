/*
 * Combines an SLF4J logger factory that hands out only the no-op logger with two shared instances,
 * a cached TLS context and weight and italic readers for font entries. getInstance creates its
 * instance once, under double-checked locking, with variant 0. getSecondaryInstance creates its
 * own with variant 1 and no lock. getTrustContext builds its SSLContext on the first successful
 * call and returns that cached object afterwards. getOrder and isEnabled cast their argument
 * according to variant.
 */
package pay.order;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.ILoggerFactory;
import org.slf4j.helpers.NOPLogger;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import org.slf4j.Logger;

/**
 * variant picks behaviour: 4 reads a FontInfo, any other value reads a FontFileResourceEntry.
 */
public final class TrustedLoggerFactory implements ILoggerFactory {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile TrustedLoggerFactory instance;
    public static SSLContext trustContext;
    /**
     * Created on first use by getSecondaryInstance without synchronization.
     */
    public static TrustedLoggerFactory secondaryInstance;

    public TrustedLoggerFactory(byte[] tokenBytes) {
        // Variant 6 falls through to the FontFileResourceEntry branches.
        this.variant = 6;
        int length = tokenBytes.length;
        byte[] copy = new byte[length];
        System.arraycopy(tokenBytes, 0, copy, 0, length);
    }

    public static TrustedLoggerFactory getInstance() {
        // The outer check avoids the lock once the instance is built. The inner check, under the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (TrustedLoggerFactory.class) {
                if (instance == null) {
                    instance = new TrustedLoggerFactory(0);
                }
            }
        }
        return instance;
    }

    public static TrustedLoggerFactory getSecondaryInstance() {
        if (secondaryInstance == null) {
            secondaryInstance = new TrustedLoggerFactory(1);
        }
        return secondaryInstance;
    }

    // SSL context that trusts only the "system:" certificates from "AndroidCAStore"
    public static SSLContext getTrustContext() throws KeyStoreException {
        Enumeration<String> aliases;
        if (trustContext == null) {
            try {
                KeyStore ks;
                // Starts from an empty keystore of the default type, since load(null, null)
                // initialises it with no entries.
                ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);

                KeyStore caStore;
                caStore = KeyStore.getInstance("AndroidCAStore");
                caStore.load(null);

                aliases = caStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    // Entries with any other alias prefix are left out of ks.
                    if (alias.startsWith("system:")) {
                        ks.setCertificateEntry(alias, caStore.getCertificate(alias));
                    }
                }

                TrustManagerFactory tmf;
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The trust managers take their anchors from ks alone, not from the platform
                // default store.
                tmf.init(ks);

                TrustManager[] tms;
                tms = tmf.getTrustManagers();
                trustContext = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom let the provider choose its defaults.
                trustContext.init(null, tms, null);
            } catch (KeyStoreException kse) {
                throw new KeyStoreException(kse);
            } catch (Exception e) {
                throw new KeyStoreException(e);
            }
        }
        return trustContext;
    }

    public int getOrder(Object factory) {
        switch (this.variant) {
            case 4:
                // An argument of the other font type throws ClassCastException.
                return ((FontsContractCompat.FontInfo) factory).getWeight();
            default:
                return ((FontResourcesParserCompat.FontFileResourceEntry) factory).getWeight();
        }
    }

    public boolean isEnabled(Object factory) {
        switch (this.variant) {
            case 4:
                return ((FontsContractCompat.FontInfo) factory).isItalic();
            default:
                return ((FontResourcesParserCompat.FontFileResourceEntry) factory).isItalic();
        }
    }

    @Override
    public Logger getLogger(String name) {
        // Every name gets the same NOPLogger, which discards all output.
        return NOPLogger.NOP_LOGGER;
    }

    public TrustedLoggerFactory(int variant) {
        this.variant = variant;
    }

    /**
     * Set once per object: getInstance uses 0, getSecondaryInstance uses 1 and the byte-array
     * constructor uses 6.
     */
    public final int variant;
}
