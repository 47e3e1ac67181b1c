/*
 * Holds one credit-card scan result: corner coordinates, focus score, recognized digits with their
 * positions, expiry, edge flags, holder name and card image. The constructor allocates fixed-size
 * arrays and then calls reset to blank them, so a new instance starts with no digits and no
 * expiry. clone copies each array so that the copy and the original can be changed independently.
 * getCardNumber turns the digit array into a string, and isCardDetected and isCompleted report the
 * edge and completion flags.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram;

import android.graphics.Bitmap;

import java.util.Arrays;

public class DetectionInfo implements Cloneable {
    public static final String version = "2.32.0";
    public float cornerTLX;
    public float cornerTLY;
    public float cornerTRX;
    public float cornerTRY;
    public float cornerBRX;
    public float cornerBRY;
    public float cornerBLX;
    public float cornerBLY;
    public float focusScore;
    public int prediction_length;
    public int creditCardType;
    public int cardScannerType;
    public int[] prediction;
    public int[] spaceIndices;
    public float[] numberPos;
    public float[] expiryPos;
    public int expiry_year;
    public int expiry_month;
    public boolean topEdge;
    public boolean bottomEdge;
    public boolean leftEdge;
    public boolean rightEdge;
    public String cardholderName;
    public Bitmap resultCardImage;
    public long scanTime;
    public boolean verticalCard;
    public boolean complete;
    /**
     * Capacity of prediction and spaceIndices; numberPos holds four floats per digit, so it gets
     * 128 entries.
     */
    static final int  MAX_NUM_SIZE = 32;

    @Override
    public DetectionInfo clone() {
        DetectionInfo info = null;
        try {
            info = (DetectionInfo) super.clone();
            // super.clone copies only array references, so each array is cloned here to keep the
            // copy from sharing it with the original.
            info.prediction = this.prediction.clone();
            info.spaceIndices = this.spaceIndices.clone();
            info.numberPos = this.numberPos.clone();
            info.expiryPos = this.expiryPos.clone();

        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
    public DetectionInfo() {

        this.verticalCard = false;
        this.complete = false;
        // The arrays are allocated before reset runs, so reset's null checks pass and every array
        // gets filled.
        this.prediction = new int[MAX_NUM_SIZE];
        this.spaceIndices = new int[MAX_NUM_SIZE];
        this.numberPos = new float[MAX_NUM_SIZE*4];
        this.expiryPos = new float[4];

        this.reset();
    }

    public String getCardNumber() {
        String num = new String();
        // Reads at most prediction_length entries and stops at the first value outside 0..9. For
        // example, prediction {4,1,-1,...} with length 3 gives "41".
        for(int i = 0; i < prediction_length; i++) {
            if (prediction[i] < 0 || prediction[i] >= 10) {
                break;
            }

            num += String.valueOf(prediction[i]);
        }
        return num;
    }

    /**
     * Card detection results
     * @return true if your card is detected four edges
     */
    public boolean isCardDetected() {
        // Uses the non-short-circuit & on booleans, so the result is true only when all four edge
        // flags are true.
        return ((topEdge & bottomEdge) & (rightEdge & leftEdge));
    }

    /**
     * Card Scan completed
     * @return true if the scan is complete
     */
    public boolean isCompleted() {
        return complete;
    }

    public void reset() {
        if(prediction!=null) {
            // Fills with -1, which getCardNumber treats as the end of the number.
            Arrays.fill(prediction, -1);
            prediction_length = 0;
        }

        if(spaceIndices!=null) {
            Arrays.fill(spaceIndices, 0);
        }
        if(numberPos!=null) {
            Arrays.fill(numberPos, 0);
        }
        if(expiryPos!=null) {
            Arrays.fill(expiryPos, 0);
        }

        // Only the arrays, expiry and card type are cleared; corners, edge flags, name, image and
        // complete keep their values.
        expiry_year = -1;
        expiry_month = -1;
        creditCardType = 0;
    }

}
