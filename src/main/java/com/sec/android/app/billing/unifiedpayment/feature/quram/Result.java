/*
 * Holds one card recognition output that OcrEngine fills in place. lineType and lineText carry the
 * number in row 0 and the expiry in row 1, while cardCorners and lineOriginalPos hold x,y pairs in
 * preview and view pixels.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram;

import android.graphics.Bitmap;

public class Result {
    public static final String version = "2.32.0";
    public static final int ITEM_CREDITCARD_NUMBER = 40;
    public static final int ITEM_CREDITCARD_VALID_THRU = 41;
    public static final int ITEM_CREDITCARD_HOLDER_NAME = 42;

    public static final int MAX_LINE_IN_CARD = 32;
    public static final int MAX_CHAR_IN_LINE_CARD = 240; //한 Line에 최대 글자수.
    public int[] lineType = new int[MAX_LINE_IN_CARD];
    public char[][] lineText = new char[4][MAX_CHAR_IN_LINE_CARD];
    public int[] lineOriginalPos = new int[256];    //카드 line text 사각 위치.

    public boolean detectCard;
    public int rotateAngle = 0;
    public int[] cardCorners = new int[8];

    public Bitmap resultCardImage = null;

}
