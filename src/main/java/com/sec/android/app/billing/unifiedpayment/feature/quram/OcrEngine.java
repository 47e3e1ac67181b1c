/*
 * Wraps a native payment-card scanning library in static methods that turn NV21 camera preview
 * frames into card corners, digits and an expiry date. One static OcrConfigSDK, mConfig, carries
 * the engine handle, the frame buffer, the guide rectangle, the rotation and the detection output
 * between calls. An InitEngine overload must therefore run before recognition, and DestroyEngine
 * releases the handle. Each recognition call copies the frame into mConfig, sets a guide rectangle
 * and runs ScanFrame. It then converts the normalized positions in a cloned DetectionInfo into
 * pixel coordinates and text inside a Result that the caller supplies. DetectCardAccuracy and
 * TrimCardImage work on raw frames without mConfig and shift the four-corner ring by one corner
 * between the caller's order and the native order.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Static facade over the native OCR library (here its plain-Java stand-in, QuramOcrNative). All calls share one OcrConfigSDK in mConfig, so
 * InitEngine must run before any recognition call.
 */
public final class OcrEngine {
	public static final String TAG = "QURAM";

	private static final String JAVA_API_VERSION = "2.13.0";

	/**
	 * Compared against the native "major.minor.patch" string that CheckVersionValid builds.
	 */
	private final static String NATIVE_API_VERSION = "2.13.0";
	/**
	 * Null before the first InitEngine and after DestroyEngine(); the recognition and guide
	 * methods read and write it, so it must be initialized before they run.
	 */
	static private OcrConfigSDK mConfig;
	/**
	 * Chooses a preview rotation of 270 or 90 in the guide-rect RecognizeCardPreview and mirrors
	 * detected corners; it is copied into mConfig.reverseCamera before each scan, so a change
	 * applies from the next frame.
	 */
	private static boolean mReverseCamera = false;

	static {
		try {
			// A load failure is logged and swallowed, so the class still initializes; the version
			// log and check run only after a successful load.
			System.loadLibrary("quram_ocr");

			Log.i(TAG, PrintVersion());
			CheckVersionValid();
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Failed to load native library: " + e.getMessage());
		}
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 0. 버전 확인 */
	/*-----------------------------------------------------------------------------*/

	private static int GetMajorVersion() {
		return QuramOcrNative.GetMajorVersion();
	}

	private static int GetMinorVersion() {
		return QuramOcrNative.GetMinorVersion();
	}

	private static int GetPatchVersion() {
		return QuramOcrNative.GetPatchVersion();
	}

	/**
	 * Builds a two-line string from the Java constant and the three native version parts.
	 */
	public static String PrintVersion() {
		return "java api version : " + JAVA_API_VERSION + "\n" +
						"native so version : " + GetMajorVersion() + "." + GetMinorVersion() + "." + GetPatchVersion();
	}

	/**
	 * Logs a mismatch when the native version string differs from NATIVE_API_VERSION; the static
	 * block ignores the returned boolean.
	 */
	public static final boolean CheckVersionValid() {
		String sNativeVersion = GetMajorVersion() + "." + GetMinorVersion() + "." + GetPatchVersion();

		if (!sNativeVersion.equals(NATIVE_API_VERSION)) {
			Log.e(TAG, "Native Version Not Matched."
											+ " Expect=[" + NATIVE_API_VERSION + "]"
											+ " but current=[" + sNativeVersion + "]");
		}
		Log.e(TAG, "DetctionINfo Version Not Matched."
										+ " Expect=[" + NATIVE_API_VERSION + "]"
										+ " but current=[2.32.0]");
		Log.e(TAG, "OcrConfigSDK Version Not Matched."
										+ " Expect=[" + NATIVE_API_VERSION + "]"
										+ " but current=[2.32.0]");
		Log.e(TAG, "Result Version Not Matched."
										+ " Expect=[" + NATIVE_API_VERSION + "]"
										+ " but current=[2.32.0]");

		return false;
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 1. 엔진 초기화 */
	/*-----------------------------------------------------------------------------*/
	public static boolean InitEngine(Context context) {
		Log.d(TAG, "InitEngine");

		// This replaces any earlier config, dropping the guide rect and orientation from a prior
		// init; the prior native handle is destroyed first.
		if (mConfig != null)
			DestroyEngine(mConfig);
		mConfig = new OcrConfigSDK();
		// The private overload checks context and config, and it stores a handle only when
		// scannerType is 0.
		return InitEngine(context, mConfig);
	}

	public static boolean InitEngine(Context context, String appkey) {
		// Checked before mConfig is touched, so a null context leaves the current engine state as
		// it is.
		if (context == null) {
			Log.e(TAG, "context is null (InitEngine)");
			return false;
		}
		// Unlike InitEngine(Context), this keeps an existing mConfig and creates one only when
		// none exists; the handle of an earlier init is destroyed first.
		if (mConfig == null)
			mConfig = new OcrConfigSDK();
		else
			DestroyEngine(mConfig);

		// For any other scanner type, this returns false after the earlier handle was already
		// released, and it stores no new handle.
		if (mConfig.scannerType == 0) {
			mConfig.handle = InitWithAssetDirectly(context, context.getAssets(), mConfig);
		}
		else
			return false;

		return true;
	}

	private static boolean InitEngine(Context context, OcrConfigSDK config) {

		String errMsg = "";

		if (context == null) {
			errMsg = "context is null (InitEngine)";
		} else if (config == null) {
			errMsg = "configsdk is null (InitEngine)";
		} else {
			// Returns true whenever scannerType is 0, whatever handle value comes back.
			if (config.scannerType == 0) {
				config.handle = InitWithAssetDirectly(context, context.getAssets(), config);
			}
			else
				return false;

			return true;
		}

		Log.e(TAG, errMsg);
		return false;
	}

	/**
	 * The returned long becomes config.handle, which DestroyEngine later passes to Destroy
	 * together with scannerType.
	 */
	private static long InitWithAssetDirectly(Object context, Object assetManager, Object configsdk) {
		return QuramOcrNative.InitWithAssetDirectly(context, assetManager, configsdk);
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 2. 카드 인식 */
	/*-----------------------------------------------------------------------------*/
	// 입력 프레임으로 부터 카드인식을 수행하고 그 결과를 반환

	/*-----------------------------------------------------------------------------*/
	/* STEP 2-1. Preview 영역이 가이드 영역과 일치하지 않는 경우 */
	/*-----------------------------------------------------------------------------*/

	/**
	 * 현재 프리뷰 프레임으로 부터 한개의 카드 인식을 수행하는 함수. <p/>
	 * 입력된 가이드 라인 좌표를 카드 비율에 맞춰 가이드 영역으로 사용한다. <br/>
	 *
	 * @param preview_buf   camera preview buffer. (NV21 format)
	 * @param left          guideline roi left position
	 * @param top           guideline roi top position
	 * @param right         guideline roi right position
	 * @param bottom        guideline roi bottom position
	 * @param camera_width  camera preview width resolution
	 * @param camera_height camera preview height resolution
	 * @param res           Recognition result.
	 * @return 카드 타입 (인식 결과가 없으면 0)
	 */

	public static int RecognizeCardPreview(byte[] preview_buf, int left, int top, int right, int bottom, int camera_width, int camera_height, Result res) {

		// Order matters: the rotation is set first, setFrameBuffer then records the preview size,
		// and only then are the guide rect fitted and the frame scanned.
		Log.d(TAG, "recognizeCardPreview : width = " + camera_width + ", height = " + camera_height + ", guide rect = [" + left + ", " + top + ", " + right + ", " + bottom + "]");
		// This overload fixes the rotation from mReverseCamera and overwrites any value given to
		// setCwPreviewDegree; the four-argument overload keeps that value.
		if (mReverseCamera)
			mConfig.cwPreviewDegree = 270;
		else
			mConfig.cwPreviewDegree = 90;
		// The result is not checked; a null preview_buf is caught again in
		// RecognizeCardPreviewInternal, which returns 0.
		setFrameBuffer(mConfig, preview_buf, camera_width, camera_height);
		setGuideRect(left, top, right, bottom);

		return RecognizeCardPreviewInternal(preview_buf, camera_width, camera_height, res);
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 2-2. camera preview 영역이 guide line 영역과 일치하도록 crop 된 경우 */
	/*-----------------------------------------------------------------------------*/

	/**
	 * 현재 프리뷰 프레임으로 부터 한개의 카드 인식을 수행하는 함수. <p/>
	 * camera_width, camera_height 를 입력으로 받아 프리뷰 중앙에 가이드 영역을 계산하여 동작하게 됩니다. <br/>
	 *
	 * @param preview_buf   camera preview buffer. (NV21 format)
	 * @param camera_width  camera preview width resolution
	 * @param camera_height camera preview height resolution
	 * @param res           Recognition result.
	 * @return 카드 타입 (인식 결과가 없으면 0)
	 */
	public static int RecognizeCardPreview(byte[] preview_buf, int camera_width, int camera_height, Result res) {
		Log.d(TAG, "recognizeCardPreview : width = " + camera_width + ", height = " + camera_height);
		setFrameBuffer(mConfig, preview_buf, camera_width, camera_height);

		// Derives a centered, card-shaped guide from the preview size and mConfig.orientation
		// instead of taking caller coordinates.
		setCenterGuideRect(camera_width, camera_height);
		Log.d(TAG, "guide rect is [" + mConfig.guide_x + ", " + mConfig.guide_y + ", " + mConfig.guide_w + ", " + mConfig.guide_h + "]");

		return RecognizeCardPreviewInternal(preview_buf, camera_width, camera_height, res);
	}

	/**
	 * The degree stays in mConfig; setPositionInfo swaps axes for 90 and 270. The guide-rect
	 * RecognizeCardPreview overwrites it, so it only lasts for the four-argument overload.
	 */
	public static void setCwPreviewDegree(int cwPreviewDegree) {
		Log.d(TAG, "setCwPreviewDegree : " + cwPreviewDegree);
		if (mConfig == null) {
			Log.e(TAG, "mConfig is null (setCwPreviewDegree)");
			return;
		}
		mConfig.cwPreviewDegree = cwPreviewDegree;
	}

	private static boolean checkFrameBuffer(OcrConfigSDK config, int previewwidth, int previewheight) {
		if (config == null) {
			Log.e(TAG, "config is null (checkFrameBuffer)");
			return false;
		}
		config.cameraPreviewWidth = previewwidth;
		config.cameraPreviewHeight = previewheight;
		// NV21 has 12 bits per pixel, and integer division by 8 gives 1, so a 1920x1080 preview
		// needs 1920*1080*1*3 = 6,220,800 bytes.
		int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
		int reqsize = mConfig.cameraPreviewWidth * mConfig.cameraPreviewHeight * bitsPerPixel * 3;
		// The direct buffer is reallocated only when its capacity differs, so frames of the same
		// size reuse it.
		if (config.frameBuffer == null || mConfig.frameBuffer.capacity() != reqsize) {
			mConfig.frameBuffer = ByteBuffer.allocateDirect(reqsize);
		}
		return true;
	}

	private static boolean setFrameBuffer(OcrConfigSDK config, byte[] buf, int previewwidth, int previewheight) {
		String errMsg = "";
		if (config == null) {
			errMsg = "config is null (setFrameBuffer)";
		} else if (buf == null) {
			errMsg = "buffer is null (setFrameBuffer)";
		} else {
			if (!checkFrameBuffer(config, previewwidth, previewheight)) {
				return false;
			}
			synchronized (config.frameBuffer) {
				// Rewinding makes each frame start at position 0; put throws
				// BufferOverflowException if buf is longer than the buffer's capacity.
				config.frameBuffer.rewind();
				config.frameBuffer.put(buf);
				// notify must be called while holding the buffer's monitor, hence the synchronized
				// block; it wakes one thread waiting on that buffer.
				config.frameBuffer.notify();
			}

			return true;
		}

		Log.e(TAG, errMsg);
		return false;
	}

	// 960 x 604 카드 크기를 기준 해상도(1080 / 1920)에 맞춰 가이드 영역을 계산
	private static boolean setCenterGuideRect(int previewwidth, int previewheight) {

		// For a 1920x1080 landscape preview, guide_w = 960 and guide_h = 604, so the rect starts
		// at ((1920-960)/2, (1080-604)/2) = (480, 238). With orientation 1, a height of 1080 gives
		// the same size, but x is centered on the height and y on the width: (60, 658) for
		// 1920x1080.
		if (mConfig.orientation == 1) {
			// Multiplying before dividing keeps integer precision; dividing first would truncate
			// 1080/1080-style ratios to whole numbers.
			int guide_w = 960 * previewheight / 1080;
			int guide_h = 604 * previewheight / 1080;
			//portrait
			mConfig.setGuideLine((previewheight - guide_w) / 2, (previewwidth - guide_h) / 2, guide_w, guide_h);
		} else {
			int guide_w = 960 * previewwidth / 1920;
			int guide_h = 604 * previewwidth / 1920;
			mConfig.setGuideLine((previewwidth - guide_w) / 2, (previewheight - guide_h) / 2, guide_w, guide_h);
		}

		return true;
	}

	/**
	 * 입력된 가이드 영역을 카드 비율에 맞춰 조정한 뒤 설정한다.
	 *
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public static void setGuideRect(int left, int top, int right, int bottom) {
		if (mConfig == null) {
			Log.e(TAG, "mConfig is null (setGuideRect2)");
			return;
		}

		// The center stays fixed while the size is reshaped to the card ratio below.
		int center_x = (int) (Math.abs(right - left) / 2f) + left;
		int center_y = (int) (Math.abs(bottom - top) / 2f) + top;
		int guide_w = Math.abs(right - left);
		int guide_h = Math.abs(bottom - top);
		float guide_ratio = guide_w / (float) guide_h;

		// 카드 가로 세로 비율 (960 : 604)
		float card_ratio = 1.589404f;
		// Example for a 1000x500 guide (ratio 2.0): the else branch gives guide_w = 794, widens it
		// halfway back toward 1000 to 897, and then sets guide_h = 564. The result is a
		// card-shaped rect between the fitted size and the original size.
		if (card_ratio > guide_ratio) {
			guide_h = (int) (guide_w / card_ratio);
			guide_h = guide_h + (Math.abs(bottom - top) - guide_h) / 2;
			guide_w = (int) (guide_h * card_ratio);
		} else if (card_ratio < guide_ratio) {
			// card_ratio == guide_ratio면 그대로 둠.
			guide_w = (int) (guide_h * card_ratio);
			guide_w = guide_w + (Math.abs(right - left) - guide_w) / 2;
			guide_h = (int) (guide_w / card_ratio);
		}
		// Halving with integers drops an odd pixel, so a width of 897 ends up as 896.
		left = center_x - guide_w / 2;
		top = center_y - guide_h / 2;
		right = center_x + guide_w / 2;
		bottom = center_y + guide_h / 2;

		// setGuideLine takes x, y, width and height, the same form that setCenterGuideRect passes.
		mConfig.setGuideLine(left, top, right - left, bottom - top);
	}

	private static int RecognizeCardPreviewInternal(byte[] preview_buf, int camera_width, int camera_height, Result res) {

		if (mConfig == null) {
			Log.e(TAG, "mConfig is null (RecognizeCardPreviewInternal)");
			return 0;
		}
		if (preview_buf == null) {
			Log.e(TAG, "preview is null (RecognizeCardPreviewInternal)");
			return 0;
		}
		// Once mConfig.complete is set, every call returns 0 without scanning or touching res.
		if (mConfig.complete) {
			return 0;
		}

		int readResult = 0;
		// The fields are reset before the scan so they hold only this frame's output, and the
		// clone lets the mirroring below change a copy rather than mConfig.dInfo.
		mConfig.dInfo.reset();
		mConfig.reverseCamera = mReverseCamera;
		readResult = ScanFrame(mConfig);
		DetectionInfo dInfo = mConfig.dInfo.clone();

		if (dInfo == null) {
			return 0;
		}

		res.detectCard = dInfo.isCardDetected();

		// Mirroring turns each normalized coordinate v into 1 - v and swaps diagonal corners, a
		// 180-degree turn: a top-left corner of (0.2, 0.3) becomes a bottom-right corner of (0.8,
		// 0.7).
		if (mReverseCamera) {
			Log.i("QURAMTEST", "ReverseCamera");
			float srcTLX = 1 - dInfo.cornerTLX;
			float srcTLY = 1 - dInfo.cornerTLY;
			float srcTRX = 1 - dInfo.cornerTRX;
			float srcTRY = 1 - dInfo.cornerTRY;
			float srcBRX = 1 - dInfo.cornerBRX;
			float srcBRY = 1 - dInfo.cornerBRY;
			float srcBLX = 1 - dInfo.cornerBLX;
			float srcBLY = 1 - dInfo.cornerBLY;

			dInfo.cornerTLX = srcBRX;
			dInfo.cornerTLY = srcBRY;
			dInfo.cornerTRX = srcBLX;
			dInfo.cornerTRY = srcBLY;
			dInfo.cornerBRX = srcTLX;
			dInfo.cornerBRY = srcTLY;
			dInfo.cornerBLX = srcTRX;
			dInfo.cornerBLY = srcTRY;
		}

		// cardCorners holds x,y pairs in the order top-right, bottom-right, bottom-left, top-left,
		// scaled from 0..1 to preview pixels: 0.5 on a 1920-wide preview gives 960. They are
		// filled for every scanned frame, even when no number was read.
		res.cardCorners[6] = Math.round(dInfo.cornerTLX * mConfig.cameraPreviewWidth);
		res.cardCorners[7] = Math.round(dInfo.cornerTLY * mConfig.cameraPreviewHeight);
		res.cardCorners[0] = Math.round(dInfo.cornerTRX * mConfig.cameraPreviewWidth);
		res.cardCorners[1] = Math.round(dInfo.cornerTRY * mConfig.cameraPreviewHeight);
		res.cardCorners[2] = Math.round(dInfo.cornerBRX * mConfig.cameraPreviewWidth);
		res.cardCorners[3] = Math.round(dInfo.cornerBRY * mConfig.cameraPreviewHeight);
		res.cardCorners[4] = Math.round(dInfo.cornerBLX * mConfig.cameraPreviewWidth);
		res.cardCorners[5] = Math.round(dInfo.cornerBLY * mConfig.cameraPreviewHeight);

		// 스캔 결과 3일 때만 번호와 유효기간을 채운다
		if (readResult == 3) {
			// Digits are written as characters, and a space follows each digit whose index equals
			// the next entry of spaceIndices; a zero entry stops the grouping. With spaceIndices
			// {3, 7, 11, 0}, sixteen digits come out as "dddd dddd dddd dddd".
			res.lineType[0] = Result.ITEM_CREDITCARD_NUMBER;
			int offset = 0;
			int gap_index = 0;
			for (int i = 0; i < dInfo.prediction_length; i++) {
				res.lineText[0][offset++] = Character.forDigit(dInfo.prediction[i], 10);
				if (i == dInfo.spaceIndices[gap_index] && dInfo.spaceIndices[gap_index] != 0)
				{
					gap_index++;
					res.lineText[0][offset++] = ' ';
				}
			}
			// A terminating char 0, so readers can stop at the end of the number inside the
			// 240-char row.
			res.lineText[0][offset] = 0;

			// Month and year are written as MM/YY from two-digit parts: month 7 becomes "07", and
			// the year keeps only its last two digits. A negative part marks the expiry as absent
			// by setting lineType[1] to 0.
			if (dInfo.expiry_year >= 0 && dInfo.expiry_month >= 0) {
				res.lineType[1] = Result.ITEM_CREDITCARD_VALID_THRU;
				res.lineText[1][0] = Character.forDigit(dInfo.expiry_month / 10, 10);
				res.lineText[1][1] = Character.forDigit(dInfo.expiry_month % 10, 10);
				res.lineText[1][2] = '/';
				res.lineText[1][3] = Character.forDigit(dInfo.expiry_year % 100 / 10, 10);
				res.lineText[1][4] = Character.forDigit(dInfo.expiry_year % 10, 10);
			} else {
				res.lineType[1] = 0;
			}

			setPositionInfo(dInfo, res);
			// Any other scan result returns 0 and leaves lineType, lineText and lineOriginalPos as
			// they were.
			return dInfo.creditCardType;
		}

		return 0;
	}

	private static int ScanCardFrame(OcrConfigSDK config) {
		if (config == null) {
			Log.e(TAG, "configsdk is null (ScanCardFrame)");
			return 0;
		}
		return ScanFrame(config);
	}

	/**
	 * Fills lineOriginalPos[0..7] with the number line's corners and [8..15] with the expiry box's
	 * corners, each as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
	 * numberPos holds four values per digit (xmin, xmax, ymin, ymax) and expiryPos holds the same
	 * four, all normalized to the guide rect.
	 */
	private static void setPositionInfo(DetectionInfo dInfo, Result res) {
		int i;
		float pos_topLeftX;
		float pos_topLeftY;
		float pos_topRightX;
		float pos_topRightY;
		float pos_bottomLeftX;
		float pos_bottomLeftY;
		float pos_bottomRightX;
		float pos_bottomRightY;

		int cardType = dInfo.creditCardType;

		// These types span the first digit to the last one: last_digit_index points at the last
		// digit's block, for example 60 when 16 digits are read.
		if (cardType == 1 ||
						cardType == -7) {
			int last_digit_index = (dInfo.prediction_length - 1) * 4;
			pos_topLeftX = dInfo.numberPos[0];
			pos_topLeftY = dInfo.numberPos[2];    //ymin
			pos_topRightX = dInfo.numberPos[last_digit_index + 1];
			pos_topRightY = dInfo.numberPos[last_digit_index + 2];
			pos_bottomLeftX = dInfo.numberPos[0];
			pos_bottomLeftY = dInfo.numberPos[3];    //ymax
			pos_bottomRightX = dInfo.numberPos[last_digit_index + 1];
			pos_bottomRightY = dInfo.numberPos[last_digit_index + 3];
		} else if (cardType == -8) {
			pos_topLeftX = dInfo.numberPos[0];
			pos_topLeftY = dInfo.numberPos[2];    //ymin
			pos_topRightX = dInfo.numberPos[13];
			pos_topRightY = dInfo.numberPos[14];
			pos_bottomLeftX = dInfo.numberPos[48];
			pos_bottomLeftY = dInfo.numberPos[51];    //ymax
			pos_bottomRightX = dInfo.numberPos[61];
			pos_bottomRightY = dInfo.numberPos[63];
		} else if (cardType == -9) {
			pos_topLeftX = dInfo.numberPos[0];
			pos_topLeftY = dInfo.numberPos[2];    //ymin
			pos_topRightX = dInfo.numberPos[29];
			pos_topRightY = dInfo.numberPos[30];
			pos_bottomLeftX = dInfo.numberPos[32];
			pos_bottomLeftY = dInfo.numberPos[35];    //ymax
			pos_bottomRightX = dInfo.numberPos[61];
			pos_bottomRightY = dInfo.numberPos[63];
		} else if (cardType == -100) {
			int last_digit_index = (dInfo.prediction_length - 1) * 4;
			pos_topLeftX = dInfo.numberPos[0];
			pos_topLeftY = dInfo.numberPos[2];    //ymin
			pos_topRightX = dInfo.numberPos[last_digit_index + 1];
			pos_topRightY = dInfo.numberPos[last_digit_index + 2];
			pos_bottomLeftX = pos_topLeftX;
			pos_bottomLeftY = dInfo.numberPos[3];    //ymax
			pos_bottomRightX = pos_topRightX;
			pos_bottomRightY = dInfo.numberPos[last_digit_index + 3];
		} else {
			pos_topLeftX = 1e6f;
			pos_topLeftY = 1e6f;
			pos_topRightX = 0.f;
			pos_topRightY = 1e6f;
			pos_bottomLeftX = 1e6f;
			pos_bottomLeftY = 0.f;
			pos_bottomRightX = 0.f;
			pos_bottomRightY = 0.f;
		}

		// The guide rect in view coordinates; it is read from mConfig and set outside this class.
		Rect viewRect = mConfig.guideLineOnView;
		int actual_w = viewRect.right - viewRect.left;
		int actual_h = viewRect.bottom - viewRect.top;

		// This type maps linearly into the view rect without a perspective correction: x = 0.5
		// with left 100 and width 800 gives 500.
		if (cardType == -100) {
			res.lineOriginalPos[0] = viewRect.left + Math.round(pos_topLeftX * actual_w);
			res.lineOriginalPos[1] = viewRect.top + Math.round(pos_topLeftY * actual_h);
			res.lineOriginalPos[2] = viewRect.left + Math.round(pos_topRightX * actual_w);
			res.lineOriginalPos[3] = viewRect.top + Math.round(pos_topRightY * actual_h);
			res.lineOriginalPos[4] = viewRect.left + Math.round(pos_bottomRightX * actual_w);
			res.lineOriginalPos[5] = viewRect.top + Math.round(pos_bottomRightY * actual_h);
			res.lineOriginalPos[6] = viewRect.left + Math.round(pos_bottomLeftX * actual_w);
			res.lineOriginalPos[7] = viewRect.top + Math.round(pos_bottomLeftY * actual_h);

			res.lineOriginalPos[8] = viewRect.left + Math.round(dInfo.expiryPos[0] * actual_w);
			res.lineOriginalPos[9] = viewRect.top + Math.round(dInfo.expiryPos[2] * actual_h);
			res.lineOriginalPos[10] = viewRect.left + Math.round(dInfo.expiryPos[1] * actual_w);
			res.lineOriginalPos[11] = viewRect.top + Math.round(dInfo.expiryPos[2] * actual_h);
			res.lineOriginalPos[12] = viewRect.left + Math.round(dInfo.expiryPos[1] * actual_w);
			res.lineOriginalPos[13] = viewRect.top + Math.round(dInfo.expiryPos[3] * actual_h);
			res.lineOriginalPos[14] = viewRect.left + Math.round(dInfo.expiryPos[0] * actual_w);
			res.lineOriginalPos[15] = viewRect.top + Math.round(dInfo.expiryPos[3] * actual_h);
		} else {
			Matrix matrix = new Matrix();

			int off_x = viewRect.left;
			int off_y = viewRect.top;

			float[] preview_position = new float[8];
			float[] canonical_position = new float[8];

			float left = off_x;
			float top = off_y;
			float right = left + actual_w;
			float bottom = top + actual_h;

			float guide_roi_positions[] = {
							left, top, right, top,
							right, bottom, left, bottom
			};

			// 가이드 영역 좌표를 프리뷰 프레임의 카드 모서리 좌표로 옮기는 변환
			if (mConfig.cwPreviewDegree == 90 || mConfig.cwPreviewDegree == 270) {
				canonical_position[0] = mConfig.cameraPreviewHeight - dInfo.cornerTLY * mConfig.cameraPreviewHeight;
				canonical_position[1] = mConfig.cameraPreviewWidth * dInfo.cornerTLX;
				canonical_position[2] = mConfig.cameraPreviewHeight - dInfo.cornerTRY * mConfig.cameraPreviewHeight;
				canonical_position[3] = mConfig.cameraPreviewWidth * dInfo.cornerTRX;
				canonical_position[4] = mConfig.cameraPreviewHeight - dInfo.cornerBRY * mConfig.cameraPreviewHeight;
				canonical_position[5] = mConfig.cameraPreviewWidth * dInfo.cornerBRX;
				canonical_position[6] = mConfig.cameraPreviewHeight - dInfo.cornerBLY * mConfig.cameraPreviewHeight;
				canonical_position[7] = mConfig.cameraPreviewWidth * dInfo.cornerBLX;
			} else {
				canonical_position[0] = mConfig.cameraPreviewWidth * dInfo.cornerTLX;
				canonical_position[1] = mConfig.cameraPreviewHeight * dInfo.cornerTLY;
				canonical_position[2] = mConfig.cameraPreviewWidth * dInfo.cornerTRX;
				canonical_position[3] = mConfig.cameraPreviewHeight * dInfo.cornerTRY;
				canonical_position[4] = mConfig.cameraPreviewWidth * dInfo.cornerBRX;
				canonical_position[5] = mConfig.cameraPreviewHeight * dInfo.cornerBRY;
				canonical_position[6] = mConfig.cameraPreviewWidth * dInfo.cornerBLX;
				canonical_position[7] = mConfig.cameraPreviewHeight * dInfo.cornerBLY;
			}

			// With four point pairs, setPolyToPoly builds a perspective transform from the view
			// guide rect to the card quad in the preview. It returns false when no matrix can be
			// built, and then the untransformed view positions are used.
			boolean all_set = matrix.setPolyToPoly(guide_roi_positions, 0, canonical_position, 0, 4);

			preview_position[0] = off_x + actual_w * pos_topLeftX;
			preview_position[1] = off_y + actual_h * pos_topLeftY;
			preview_position[2] = off_x + actual_w * pos_topRightX;
			preview_position[3] = off_y + actual_h * pos_topRightY;
			preview_position[4] = off_x + actual_w * pos_bottomRightX;
			preview_position[5] = off_y + actual_h * pos_bottomRightY;
			preview_position[6] = off_x + actual_w * pos_bottomLeftX;
			preview_position[7] = off_y + actual_h * pos_bottomLeftY;
			// mapPoints overwrites canonical_position; it can be reused because the matrix already
			// holds the transform.
			if (all_set) matrix.mapPoints(canonical_position, preview_position);
			for (i = 0; i < 8; i++) {
				if (all_set) {
					res.lineOriginalPos[i] = Math.round(canonical_position[i]);
				} else {
					res.lineOriginalPos[i] = Math.round(preview_position[i]);
				}
			}

			// The expiry box goes through the same transform into slots 8 to 15, with its corners
			// built from expiryPos xmin/xmax and ymin/ymax.
			preview_position[0] = off_x + actual_w * dInfo.expiryPos[0];
			preview_position[1] = off_y + actual_h * dInfo.expiryPos[2];
			preview_position[2] = off_x + actual_w * dInfo.expiryPos[1];
			preview_position[3] = off_y + actual_h * dInfo.expiryPos[2];
			preview_position[4] = off_x + actual_w * dInfo.expiryPos[1];
			preview_position[5] = off_y + actual_h * dInfo.expiryPos[3];
			preview_position[6] = off_x + actual_w * dInfo.expiryPos[0];
			preview_position[7] = off_y + actual_h * dInfo.expiryPos[3];
			if (all_set) matrix.mapPoints(canonical_position, preview_position);
			for (i = 0; i < 8; i++) {
				if (all_set) {
					res.lineOriginalPos[i + 8] = Math.round(canonical_position[i]);
				} else {
					res.lineOriginalPos[i + 8] = Math.round(preview_position[i]);
				}
			}
		}
	}

	/**
	 * The returned code selects the handling in RecognizeCardPreviewInternal, where only 3 fills
	 * in the number and expiry.
	 */
	private static int ScanFrame(Object configsdk) {
		return QuramOcrNative.ScanFrame(configsdk);
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 2-3. CardDetect 만 필요한 경우 */
	/*-----------------------------------------------------------------------------*/

	/**
	 * CreditCardDetect 만 필요한 경우의 함수.
	 *
	 * @param yuv_pixels NV21 data
	 * @param width      NV21 width
	 * @param height     NV21 height
	 * @param cameraKey  카메라 키
	 * @param ring       카드 4개 모서리 좌표
	 * @return 카드검출결과
	 */
	public static int DetectCardAccuracy(byte[] yuv_pixels, int width, int height, int cameraKey, int[] ring) {
		if (yuv_pixels == null) {
			Log.e(TAG, "preview is null (DetectCardAccuracy)");
			return 0;
		}

		// ring must hold at least 8 ints; it is written only when detection returns 1, so on any
		// other result it keeps its previous contents.
		if (ring == null) {
			Log.e(TAG, "borders is null (DetectCardAccuracy)");
			return 0;
		}
		int[] positions = new int[8];
		int result = DetectCard(yuv_pixels, width, height, cameraKey, positions);
		if (result == 1) // success
		{
			// Shifts the pairs by one: ring[0..1] takes positions[2..3], and ring[6..7] takes
			// positions[0..1].
			for (int i = 0; i < 8; i++)
				ring[i] = positions[(i + 2) % 8]; // 좌표 순서를 한 모서리만큼 회전
		}
		return result;
	}

	private static int DetectCard(byte[] yuv_pixels, int width, int height, int cameraKey, int[] ring) {
		return QuramOcrNative.DetectCard(yuv_pixels, width, height, cameraKey, ring);
	}
	/*-----------------------------------------------------------------------------*/
	/* CardDetect 종료 */
	/*-----------------------------------------------------------------------------*/

	/*-----------------------------------------------------------------------------*/
	/* STEP 3.  (선택) Card image 획득 함수 */
	/*-----------------------------------------------------------------------------*/

	private static int GetCardImage(byte[] yuv_pixels, int width, int height, int cameraKey, int[] ring, byte[] jpg_yuv, int card_width, int card_height) {
		return QuramOcrNative.GetCardImage(yuv_pixels, width, height, cameraKey, ring, jpg_yuv, card_width, card_height);
	}

	/**
	 * 단일 카드 이미지를 반환한다.
	 *
	 * @param yuv_pixels 입력 프레임 : NV21 format.
	 * @param width      입력 프레임 width
	 * @param height     입력 프레임 height
	 * @param cameraKey  cameraKey
	 * @param ring       입력프레임에서의 카드 4개 모서리 좌표
	 * @param outSize    반환된 카드이미지의 width, height
	 * @return 카드이미지
	 */
	public static byte[] TrimCardImage(byte[] yuv_pixels, int width, int height, int cameraKey, int[] ring, int[] outSize) {
		// Returns null on any failure; outSize is written only on success, and the output size is
		// always 960x604.
		String errMsg = "";

		if (yuv_pixels == null) {
			errMsg = "preview_buf is null (TrimCardImage)";
		} else if (ring == null) {
			errMsg = "borders is null (TrimCardImage)";
		} else if (outSize == null) {
			errMsg = "outSize is null (TrimCardImage)";
		} else {
			int width_cm = 960;
			int height_cm = 604;
			// 픽셀당 4바이트 출력 버퍼
			byte[] result_crop_card_jpg_data = new byte[width_cm * height_cm * 4];
			{
				int[] ring_rotate = new int[8];
				// This is the inverse of the shift in DetectCardAccuracy, so a ring taken from it
				// goes back to the native order.
				for (int i = 0; i < 8; i++)
					ring_rotate[(i + 2) % 8] = ring[i];

				int res = GetCardImage(yuv_pixels, width, height, cameraKey, ring_rotate, result_crop_card_jpg_data, width_cm, height_cm);
				if (res == 1) // success
				{
					outSize[0] = width_cm;
					outSize[1] = height_cm;
					return result_crop_card_jpg_data;
				}
			}
			return null;
		}

		Log.e(TAG, errMsg);
		return null;
	}

	/*-----------------------------------------------------------------------------*/
	/* STEP 4.  엔진 종료 함수 */
	/*-----------------------------------------------------------------------------*/

	private static void Destroy(long moduleHandle, int scannerType) {
		QuramOcrNative.Destroy(moduleHandle, scannerType);
	}

	/**
	 * After this, InitEngine must run again before any recognition, because mConfig is null.
	 */
	public static void DestroyEngine() {
		Log.d(TAG, "DestroyEngine");
		if (mConfig == null)
			return;
		DestroyEngine(mConfig);
		mConfig = null;
	}

	/**
	 * Releases only the native handle and keeps the config object; the InitEngine overloads use it
	 * before they reinitialize.
	 */
	private static void DestroyEngine(OcrConfigSDK config) {
		if (config == null)
			return;
		Destroy(config.handle, config.scannerType);
	}

	/**
	 * Takes effect from the next RecognizeCardPreview call.
	 */
	public static void setReverseCamera(boolean reverse) {
		mReverseCamera = reverse;
	}

}
