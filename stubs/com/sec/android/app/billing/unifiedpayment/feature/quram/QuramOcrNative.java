package com.sec.android.app.billing.unifiedpayment.feature.quram;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the card scanner's native recognition library (quram_ocr, never loaded here):
 * the same calls as OcrEngine's native methods, in plain Java. It opens and closes engine
 * handles, but recognizes nothing: a frame yields no card (0), or -1 on a closed handle, and no
 * card image.
 */
public final class QuramOcrNative {
    private static final Set<Long> HANDLES = new HashSet<>();
    private static long nextHandle = 1;

    private QuramOcrNative() {
    }

    public static int GetMajorVersion() {
        return 2;
    }

    public static int GetMinorVersion() {
        return 13;
    }

    public static int GetPatchVersion() {
        return 0;
    }

    public static synchronized long InitWithAssetDirectly(Object context, Object assetManager, Object config) {
        long handle = nextHandle++;
        HANDLES.add(handle);
        return handle;
    }

    /** Scans the frame in the config's buffer; nothing is recognized. */
    public static synchronized int ScanFrame(Object config) {
        return HANDLES.contains(((OcrConfigSDK) config).handle) ? 0 : -1;
    }

    public static int DetectCard(byte[] yuv, int width, int height, int cameraKey, int[] ring) {
        return 0;
    }

    public static int GetCardImage(byte[] yuv, int width, int height, int cameraKey, int[] ring, byte[] jpg, int cardWidth, int cardHeight) {
        return 0;
    }

    public static synchronized void Destroy(long handle, int scannerType) {
        HANDLES.remove(handle);
    }
}
