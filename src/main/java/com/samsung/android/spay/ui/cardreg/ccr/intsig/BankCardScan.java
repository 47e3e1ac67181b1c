package com.samsung.android.spay.ui.cardreg.ccr.intsig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * BankCardScan is a class about some static function that can be used to recognize Bank card
 * image: card number, valid thru date and holder name recognition, and shaken image detection.
 **/
public class BankCardScan
{
    static
    {
        System.loadLibrary("BankCardScan");
    }

    // ------------------------card type------------------------->
    public static final int CCR_CARD_TYPE_UNKNOWN = 0;
    public static final int CCR_CARD_TYPE_VISA = 4;
    public static final int CCR_CARD_TYPE_MASTER = 5;
    public static final int CCR_CARD_TYPE_MAESTRO = 6;
    public static final int CCR_CARD_TYPE_AMEX = 7;
    public static final int CCR_CARD_TYPE_DINERS = 8;
    public static final int CCR_CARD_TYPE_DISCOVER = 9;
    public static final int CCR_CARD_TYPE_JCB = 10;
    public static final int CCR_CARD_TYPE_UNIONPAY = 11;
    // ------------------------error codes-------------------->
    public static final int ERROR_PRINTED_CARD_NOT_SUPPORT = -7;
    public static final int RECOGNIZE_SPECIAL_CARDS_FOUR_LINE_CARD_NUMBER = -8;

    // ------------------------image formats-------------------->
    public static final int YUV_FORMAT =  1;
    public static final int ARGB_FORMAT = 2;
    public static final int RGB_FORMAT =  3;

    // ------------------------shaken image result-------------------->
    public static final int SHAKEN_IMAGE = -11;

    // ------------------------------------function Definition----------------->

    /**
     * Initiates the scan engine.
     *
     * @param contextIn     The Context of your activity or service
     * @param path          model file path
     * @param keyOfAuth     name of the authorization key file
     * @param SETUniqueIDIn unique user id for authorization
     * @return engine initialization result
     */
    public static native int InitEngine(Context contextIn, String path, String keyOfAuth, String SETUniqueIDIn);

    /**
     * 释放模型及图片处理中使用的内存
     */
    public static native int ReleaseMemory();

    /**
     * 获取 SDK 版本
     */
    public static native String GetVersion();

    /**
     * Set the margin that cropped from the original image, before recognition operation.<br>
     *
     * @param margin
     *       the margin to crop from the original
     */
     public  static  native  void SetCropMargin( int margin);

    /**
     * 卡片检测函数。<br>
     *
     * @param pInputImage source image data
     * @param wX       source image width     in pixels
     * @param wY      source image height    in pixels
     * @param xleft   left pixel  of the recognized region, 左坐标
     * @param ytop    top  pixel  of the recognized region, 上边坐标
     * @param xright  right pixel of the recognized region, 右坐标
     * @param ybottom bottom pixel of the recognized region, 下边坐标
     * @param resultINFO detection result output
     */
    public static native int DetectCard(byte[] pInputImage, int wX, int wY, int xleft, int ytop, int xright,
                                        int ybottom, int[] resultINFO);
    /**
     * This function is deprecated. It calls DetectCard with the default region (-1).
     */
    @Deprecated
    public static int DetectCard(byte[] pInputImage, int wX, int wY, int[] resultINFO)
    {
        return DetectCard(pInputImage, wX, wY, -1, -1, -1, -1, resultINFO);
    }

    public static native int DetectCardAccuracy(byte[] pInputImage, int wX, int wY, int format, int[] resultINFO);

    /**
     * 抖动图像检测函数<br>
     *
     * @param pInputImage source image data
     * @param wX       source image width     in pixels
     * @param wY      source image height    in pixels
     * @param xleft   left pixel  of the recognized region, 左坐标
     * @param ytop    top  pixel  of the recognized region, 上边坐标
     * @param xright  right pixel of the recognized region, 右坐标
     * @param ybottom bottom pixel of the recognized region, 下边坐标
     */
    public static native int IsShakenImage(byte[] pInputImage, int wX, int wY, int xleft, int ytop, int xright,
                                        int ybottom);

    private static native byte[] GetItemImage(int id, int[] size);

    /**
     * Gets a bitmap image for the given card item id.
     */
    public static Bitmap GeItemImage(int id)
    {
        Bitmap bitmap = null;
        int [] wh = new int [2];
        byte[] cardImage = GetItemImage(id, wh);

        if (null == cardImage)
        {
            return bitmap;
        }

        bitmap = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);

        if (null != cardImage)
        {
            ByteBuffer buffer = ByteBuffer.wrap(cardImage);
            bitmap.copyPixelsFromBuffer(buffer);
        }
        return bitmap;
    }

    /**
     * Gets the bitmap image for the full card.
     */
    public static Bitmap GetCardImage()
    {
        return GeItemImage(30);
    }
    /**
     * Gets valid thru date image.
     */
    public static Bitmap GetValidthruImage()
    {
        return GeItemImage(41);
    }

    /**
     * Gets card number image for the card.
     */
    public static Bitmap GetCardNumberImage()
    {
        return GeItemImage(40);
    }

    /**
     * Gets card holder name image for the card.
     */
    public static Bitmap GetHolderNameImage()
    {
        return GeItemImage(42);
    }

    /**
     * 结果结构体<p/>
     *
     * 说明：<br/>
     * type:                卡类型 <br/>
     * lineType:            每行结果的类型：卡号（40），有效期（41），姓名（42）<br/>
     * lineTypeStr:         结果对应的string信息<br/>
     * lineText             : 结果对应的字符<br/>
     * linePos              : 文字行的位置<br/>
     * lineOriginalPos      : 原图文字行的位置<br/>
     * processedImage:      校正图<br/>
     */
    public static class Result
    {
        public int    		type;
        public String    	cardType;
        public int    		linesNum;
        public static final int   	MAX_LINE_IN_CARD =  32;
        public static final int 	MAX_CHAR_IN_LINE_CARD = 240;
        public int[] 		lineType = new int[MAX_LINE_IN_CARD];       /* 结果对应的类型 */
        public String[]     lineTypeStr = new String[MAX_LINE_IN_CARD];  /* 结果对应的string信息 */

        public char[][]  	lineText = new char[4][MAX_CHAR_IN_LINE_CARD]; /*linetext 结果存储*/
        public byte[]    	textMark = new byte[MAX_LINE_IN_CARD];                   /* 字符识别的信息 */
        public int[]      	linePos  = new int[MAX_LINE_IN_CARD*4];                    /* 文字行的位置信息 */
        public int[]      	lineOriginalPos = new int[MAX_LINE_IN_CARD*8];                    /* 文字行的原图位置信息 */

        public int[]     	successFlag = new int[MAX_LINE_IN_CARD];  /* 文字行的成功标记, 数值为 1 时为有效 */
        public byte[]       processedImage;

        public int         	rotateAngle; /* 校正角度 */
        public int         	newWidth;    /* 校正后图像的宽 */
        public int        	newHeight;   /* 校正后图像的高 */

        final int ITEM_EXPIRE_DATA = 8;
        final int ITEM_CREDITCARD_NUMBER = 40;
        final int ITEM_CREDITCARD_VALID_THRU = 41;
        final int ITEM_CREDITCARD_HOLDER_NAME = 42;

        /**
         * Get card type.
         */
        public int getCardType()
        {
            return type;
        }

        /**
         * Get recognized card number position in the original image.
         */
        public int[] getCardNumberOriginalPos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_NUMBER)
                {
                    int [] returnOriginalPos = new int [8];
                    System.arraycopy(lineOriginalPos, i * 8, returnOriginalPos, 0, 8);
                    // 翻转坐标
                    rotate180(returnOriginalPos);
                    return returnOriginalPos;
                }
            }
            return null;
        }

        /**
         * Get card number recognized result.
         */
        public String getCardNumber()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_NUMBER)
                {
                    String cardNumber = new String(lineText[i], 0, lenOfChars(lineText[i]));
                    return cardNumber;
                }
            }
            return null;
        }

        public StringBuffer getCardNumber2()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_NUMBER)
                {
                    StringBuffer cardNumber = new StringBuffer();
                    cardNumber.append(lineText[i], 0, lenOfChars(lineText[i]));
                    return cardNumber;
                }
            }
            return null;
        }

        /**
         * Get card expire date recognized string.
         */
        public String getCardValidThru()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_VALID_THRU)
                {
                    String date = new String(lineText[i], 0, lenOfChars(lineText[i]));
                    return date;
                }
            }
            return null;
        }

        public StringBuffer getCardValidThru2()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_VALID_THRU)
                {
                    StringBuffer date = new StringBuffer();
                    date.append(lineText[i], 0, lenOfChars(lineText[i]));
                    return date;
                }
            }
            return null;
        }

        /**
         * Get card holder name recognized result.
         */
        public String getCardHoldername()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_HOLDER_NAME)
                {
                    String name = new String(lineText[i], 0, lenOfChars(lineText[i]));
                    return name;
                }
            }
            return null;
        }

        public StringBuffer getCardHoldername2()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_HOLDER_NAME)
                {
                    StringBuffer name = new StringBuffer();
                    name.append(lineText[i], 0, lenOfChars(lineText[i]));
                    return name;
                }
            }
            return null;
        }

        /**
         * Get recognized card number rect position.
         */
        public Rect getCardNumberPos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_NUMBER)
                {
                    return new Rect(linePos[i * 4], linePos[i * 4 + 1], linePos[i * 4] + linePos[i * 4 + 2],
                            linePos[i * 4 + 1] + linePos[i * 4 + 3]);
                }
            }
            return null;
        }

        public Rect getCardHoldernamePos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_HOLDER_NAME)
                {
                    return new Rect(linePos[i * 4], linePos[i * 4 + 1], linePos[i * 4] + linePos[i * 4 + 2],
                            linePos[i * 4 + 1] + linePos[i * 4 + 3]);
                }
            }
            return null;
        }

        public int[] getCardHoldernameOriginalPos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_HOLDER_NAME)
                {
                    int [] returnOriginalPos = new int [8];
                    System.arraycopy(lineOriginalPos, i * 8, returnOriginalPos, 0, 8);
                    rotate180(returnOriginalPos);
                    return returnOriginalPos;
                }
            }
            return null;
        }

        /**
         * Get recognized card expire date rect position.
         */
        public Rect getCardValidThruPos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_VALID_THRU)
                {
                    return new Rect(linePos[i * 4], linePos[i * 4 + 1], linePos[i * 4] + linePos[i * 4 + 2],
                            linePos[i * 4 + 1] + linePos[i * 4 + 3]);
                }
            }
            return null;
        }

        public int[] getCardValidThruOriginalPos()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] == ITEM_CREDITCARD_VALID_THRU)
                {
                    int [] returnOriginalPos = new int [8];
                    System.arraycopy(lineOriginalPos, i * 8, returnOriginalPos, 0, 8);
                    rotate180(returnOriginalPos);
                    return returnOriginalPos;
                }
            }
            return null;
        }

        // swaps opposite corner points when the image is rotated by 180 degrees
        void rotate180(int [] originalPos)
        {
            if (rotateAngle == 180)
            {
                int temp = originalPos[0];
                int temp1 = originalPos[1];
                originalPos[0] = originalPos[4];
                originalPos[1] = originalPos[5];
                originalPos[4] = temp;
                originalPos[5] = temp1;

                temp = originalPos[2];
                temp1 = originalPos[3];
                originalPos[2] = originalPos[6];
                originalPos[3] = originalPos[7];
                originalPos[6] = temp;
                originalPos[7] = temp1;
            }
        }

        /**
         * Counts the non-zero chars in a char array.<br/>
         * @param chars the char array
         * @return the number of non-zero chars.
         */
        private int lenOfChars(char [] chars)
        {
            int i = 0;
            for(char ch:chars)
            {
                if(ch != 0)
                {
                    i++;
                }
            }
            return i;
        }

        @Override
        public String toString()
        {
            return "Result [type=" + type + ", cardType=" + cardType + ", linesNum=" + linesNum
                    + ", lineType=" + Arrays.toString(lineType) + ", lineTypeStr="
                    + Arrays.toString(lineTypeStr) + ", lineText=" + Arrays.toString(lineText)
                    + ", linePos=" + Arrays.toString(linePos) + "]";
        }

        public boolean GetSuccessNumber()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] != ITEM_CREDITCARD_NUMBER)
                {
                    continue;
                }
                return (successFlag[i] == 1);
            }
            return false;
        }

        public boolean GetSuccessValidThru()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] != ITEM_CREDITCARD_VALID_THRU)
                {
                    continue;
                }
                return (successFlag[i] == 1);
            }
            return false;
        }

        public boolean GetSuccessHolderName()
        {
            for (int i = 0; i < lineType.length; ++i)
            {
                if (lineType[i] != ITEM_CREDITCARD_HOLDER_NAME)
                {
                    continue;
                }
                return (successFlag[i] == 1);
            }
            return false;
        }
    }

    /**
     * 镜头预览识别接口<br>
     *
     * @param yuv: yuv 数据
     * @param wX:  yuv 宽度
     * @param wY:  yuv 高度
     * @param resultInfo: 输出 Result 结构体
     */
    public static native int RecognizeCardPreview(byte[] yuv, int wX, int wY, final Result resultInfo);

    /**
     * 预览图像处理函数<br>
     * pInputImage should be stored in YUV420SP(NV21)<br>
     *
     * @param pInputImage source image data
     * @param wX       source image width     in pixels
     * @param wY      source image height    in pixels
     * @param resultInfo 输出 Result 结构体
     */
    public static native int ProcessImagePreview(byte[] pInputImage, int wX, int wY, final Result resultInfo);

    /**
     * This function is deprecated. A new ProcessImage is used.
     */
    @Deprecated
    public static native int RecognizeCard(byte[] pInputImage, int wX, int wY, Result resultInfo);

    /**
     * 识别主函数<br>
     * pInputImage should be stored in YUV420SP(NV21)<br>
     *
     * @param pInputImage source image data
     * @param wX       source image width     in pixels
     * @param wY      source image height    in pixels
     * @param resultInfo 输出 Result 结构体
     */
    public static native int ProcessImage(byte[] pInputImage, int wX, int wY,final  Result resultInfo);



    /**
     * 卡片图像裁剪函数<br>
     *
     * @param yuv: yuv 数据
     * @param wX:  yuv 宽度
     * @param wY:  yuv 高度
     * @param rotate_degree: 旋转角度
     * @param outWidth:  输出图像宽度
     * @param outHeight:  输出图像高度
     * @return 裁剪后图像数据
     */
    public static native byte[] TrimCardImage(byte[] yuv, int wX, int wY, int rotate_degree, final int[] outWidth, final int[] outHeight);

    /**
     * 内存清理函数
     */
    public static native void ClearCardMem();
}
