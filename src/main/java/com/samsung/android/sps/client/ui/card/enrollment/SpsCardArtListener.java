package com.samsung.android.sps.client.ui.card.enrollment;

import android.graphics.Bitmap;

/**
 * Simple onComplete callback for onReceiving card art
 *
 */
public interface SpsCardArtListener {
    /**
     * Receives the card art requested through loadInactiveCardArt.
     */
    void onComplete(Bitmap cardArts);
}
