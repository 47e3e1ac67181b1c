package com.samsung.android.spay.ui.cardreg.ccr.intsig;

import android.content.Context;

/**
 * Stand-in for the card-recognition engine (a vendor's native library, never loaded here). Same
 * signatures as the native methods OCR calls, in plain Java: the engine starts only with the
 * vendor's authorization key, which this host does not have, so InitEngine always refuses and
 * nothing is ever recognised.
 */
public class BankCardScan {
    /** Result of InitEngine without a valid authorization key. */
    public static final int ERROR_NOT_AUTHORIZED = -1;

    public static int InitEngine(Context contextIn, String path, String keyOfAuth, String SETUniqueIDIn) {
        return ERROR_NOT_AUTHORIZED;
    }

    public static int ReleaseMemory() {
        return 0;
    }

    /** Without a started engine no frame is recognised: the result stays empty. */
    public static int RecognizeCardPreview(byte[] yuv, int wX, int wY, final Result resultInfo) {
        return ERROR_NOT_AUTHORIZED;
    }

    /** What the engine read from a card. */
    public static class Result {
        private String cardNumber;
        private String cardValidThru;
        private String cardHoldername;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCardValidThru() {
            return cardValidThru;
        }

        public String getCardHoldername() {
            return cardHoldername;
        }
    }
}
