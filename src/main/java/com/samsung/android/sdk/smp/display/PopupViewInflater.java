/*
 * Fills an already inflated popup view from a message bundle and reports the outcome through
 * callbacks. The owner supplies the template type, a WindowManager and three callback interfaces,
 * then calls inflateView once. onConfigurationChnaged may be called only after that, because it
 * reuses views that inflateView stores. inflateView sets the background, the top and bottom
 * margins, the close button and the button bar, and then fills the content by type. Missing
 * required content throws InvalidArgumentException before success is reported. For the web type
 * (4), the popup is hidden and success or failure is decided later by WebViewClient callbacks.
 */
package com.samsung.android.sdk.smp.display;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.samsung.android.sdk.smp.R;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;

public class PopupViewInflater {
    private static final String TAG = PopupViewInflater.class.getSimpleName();

    private final int mType;
    private final String mMid;
    private final WindowManager mWindowManager;
    private final OnClickButtonListener mButtonListener;
    private final OnResultHandler mResultHandler;
    private final BackgroundBlurHandler mBackgroundHandler;
    /**
     * mPopupMarginTop, mPopupMarginBottom and mPopupLayout stay null until inflateView assigns
     * them; the web callbacks and onConfigurationChnaged rely on them.
     */
    private View mPopupMarginTop;
    private View mPopupMarginBottom;
    private FrameLayout mPopupLayout;

    /**
     * Values read from the bundle's "btn_align"; when the key is absent, RIGHT_ALIGN is used.
     */
    private static final int RIGHT_ALIGN = 1;
    private static final int CENTER_ALIGN = 2;
    private static final int LEFT_ALIGN = 3;
    private static final int VERTICAL_ALIGN = 4;

    public PopupViewInflater(int type, String mid, WindowManager windowManager, OnClickButtonListener buttonListener,
                             OnResultHandler resultHandler, BackgroundBlurHandler backgroundHandler) {
        mType = type;
        mMid = mid;
        mWindowManager = windowManager;
        mButtonListener = buttonListener;
        mResultHandler = resultHandler;
        mBackgroundHandler = backgroundHandler;
    }

    /**
     * Returns the pixel height given to both the top and the bottom margin rows. Type 1 always
     * gets 15% of the display height, truncated. For example, 1999 * 15 / 100 = 299. Type 3 gets 0
     * when the system configuration is landscape and 15% otherwise. Every other type gets 0.
     */
    private int getPopupHorizontalMarginByType(int type) {
        int axis;

        switch (type) {
            case 1:
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                axis = displayMetrics.heightPixels;
                axis = (axis * 15) / 100;
                break;
            case 3:
                // The orientation comes from system resources rather than the activity's own
                // configuration.
                axis = Resources.getSystem().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == axis) // landscape
                {
                    axis = 0;
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(metrics);
                    axis = (metrics.heightPixels * 15) / 100;
                }
                break;
            default:
                axis = 0;
        }

        return axis;
    }

    /**
     * Runs only when bottom_visible is true. Button 1 needs text and at least one link. Button 2
     * is optional, but if it has text it must also have a link. Otherwise InvalidArgumentException
     * is thrown before any view is changed.
     */
    private void initBottomLayout(View view, Bundle extra) throws InternalException.InvalidArgumentException {
        if (extra.getBoolean("bottom_visible")) {
            String btn1Text = extra.getString("btn1_text");
            ArrayList<Bundle> btn1Link = DisplayManager.getLinkList(extra, "btn1_link");
            String btn2Text = extra.getString("btn2_text");
            ArrayList<Bundle> btn2Link = DisplayManager.getLinkList(extra, "btn2_link");
            int btnAlign = extra.getInt("btn_align", RIGHT_ALIGN);

            if (TextUtils.isEmpty(btn1Text) || btn1Link.size() <= 0 || (!TextUtils.isEmpty(btn2Text) && btn2Link.size() <= 0)){
                SmpLog.e(TAG, "fail to display. invalid links");
                throw new InternalException.InvalidArgumentException();
            }

            LinearLayout bottomLayout = view.findViewById(R.id.ppmt_pop_bottom1);
            String secondButtontext = btn2Text;
            ArrayList<Bundle> secondButtonLinkList = btn2Link;

            // The vertical layout needs two buttons. Button 1 goes alone into the first bar,
            // ppmt_pop_bottom1. Then the variables are shifted so that the shared call below puts
            // button 2 alone into the second bar, ppmt_pop_bottom2. Both calls use VERTICAL_ALIGN,
            // so each button stretches to full width.
            if (btnAlign == VERTICAL_ALIGN && !TextUtils.isEmpty(btn2Text)) {
                btnAlign = VERTICAL_ALIGN;
                LinearLayout bottomLayoutButtonsSplit = view.findViewById(R.id.ppmt_pop_bottom2);
                initBottomLayout(bottomLayout, extra, btn1Text, btn1Link,
                        null, null, btnAlign);
                bottomLayout = bottomLayoutButtonsSplit;
                secondButtontext = null;
                secondButtonLinkList = null;
                btn1Text = btn2Text;
                btn1Link = btn2Link;
            } else {
                // A single button is always centered, whatever the requested alignment. For
                // example, btn_align 4 with no btn2_text skips the vertical branch and ends up
                // CENTER_ALIGN.
                if (TextUtils.isEmpty(btn2Text)) {
                    btnAlign = CENTER_ALIGN;
                }
            }

            initBottomLayout(bottomLayout, extra, btn1Text, btn1Link,
                    secondButtontext, secondButtonLinkList, btnAlign);
        }

    }

    /**
     * Fills one button bar. A missing color key falls back to the ARGB default written beside it.
     */
    private void initBottomLayout(LinearLayout bottomLayout, Bundle extra, String btn1Text, final ArrayList<Bundle> btn1Link, String btn2Text, final ArrayList<Bundle> btn2Link, int btnAlign) {
        int bottomLayoutBackgroundColor = extra.getInt("color_bottom", 0xfff5f5f5);
        int bottomLayoutDivideColor = extra.getInt("color_line", 0xffe6e6e6);
        int bottomButtonTextColor = extra.getInt("color_btn_text", 0xde000000);

        LinearLayout button1;
        TextView button1Text;

        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setBackgroundColor(bottomLayoutBackgroundColor);
        View divideLine = bottomLayout.findViewById(R.id.ppmt_pop_line);
        divideLine.setBackgroundColor(bottomLayoutDivideColor);

        // In right-to-left languages the first button goes into the slot named button2 and the
        // second into button1, which mirrors their visual order.
        if (DeviceInfoUtil.isArabicStyleLanguage()) {
            button1Text = bottomLayout.findViewById(R.id.ppmt_pop_button2_text);
            button1 = bottomLayout.findViewById(R.id.ppmt_pop_button2);
        } else {
            button1Text = bottomLayout.findViewById(R.id.ppmt_pop_button1_text);
            button1 = bottomLayout.findViewById(R.id.ppmt_pop_button1);
        }

        button1Text.setText(btn1Text);
        button1Text.setTextColor(bottomButtonTextColor);
        button1.setVisibility(View.VISIBLE);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mButtonListener.onClickButton(btn1Link);
            }
        });
        // Weight 1 with MATCH_PARENT stretches the button. In the centered two-button case both
        // buttons get weight 1 and share the width equally.
        if (btnAlign == CENTER_ALIGN || btnAlign == VERTICAL_ALIGN) {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            button1.setLayoutParams(params2);
        }

        LinearLayout button2;
        TextView button2Text;
        // The second button is set up only when text is given. In the vertical layout both calls
        // pass null here, so each bar shows one button.
        if (!TextUtils.isEmpty(btn2Text)) {
            if (DeviceInfoUtil.isArabicStyleLanguage()) {
                button2Text = bottomLayout.findViewById(R.id.ppmt_pop_button1_text);
                button2 = bottomLayout.findViewById(R.id.ppmt_pop_button1);
            } else {
                button2Text = bottomLayout.findViewById(R.id.ppmt_pop_button2_text);
                button2 = bottomLayout.findViewById(R.id.ppmt_pop_button2);
            }

            button2Text.setText(extra.getString("btn2_text"));
            button2Text.setTextColor(bottomButtonTextColor);
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mButtonListener.onClickButton(btn2Link);
                }
            });
            LinearLayout buttonLayout = bottomLayout.findViewById(R.id.ppmt_pop_button_layout);

            // Left and right set the gravity and show the spacer views, while center stretches
            // button 2 and shows the separator line. Any other value, vertical included, leaves
            // the layout's defaults.
            switch (btnAlign) {
                case LEFT_ALIGN:
                case RIGHT_ALIGN:
                    buttonLayout.setGravity(btnAlign == LEFT_ALIGN ? Gravity.LEFT : Gravity.RIGHT);
                    bottomLayout.findViewById(R.id.ppmt_pop_button_margin1).setVisibility(View.VISIBLE);
                    bottomLayout.findViewById(R.id.ppmt_pop_button_margin2).setVisibility(View.VISIBLE);
                    bottomLayout.findViewById(R.id.ppmt_pop_button_margin3).setVisibility(View.VISIBLE);
                    break;
                case CENTER_ALIGN:
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    button2.setLayoutParams(params2);
                    View separateLine = bottomLayout.findViewById(R.id.ppmt_pop_line_for_centeralign);
                    separateLine.setVisibility(View.VISIBLE);
                    separateLine.setBackgroundColor(bottomLayoutDivideColor);
            }
        }
    }

    /**
     * Body text is required for the types that call this. In right-to-left languages a separate
     * text view is filled instead.
     */
    private void initializeBodyText(View view, Bundle extra) throws InternalException.InvalidArgumentException {
        CharSequence body = extra.getCharSequence("body_text");
        if (TextUtils.isEmpty(body)) {
            SmpLog.e(TAG, mMid, "fail to display. body text not found");
            throw new InternalException.InvalidArgumentException();
        }

        int color = extra.getInt("color_body", 0xde000000);
        TextView textView = DeviceInfoUtil.isArabicStyleLanguage()
                ? view.findViewById(R.id.ppmt_pop_body_message_for_rtl) : view.findViewById(R.id.ppmt_pop_body_message);
        textView.setText(body);
        textView.setTextColor(color);
    }

    /**
     * The image path is required. Decoding goes through DisplayManager.decodeFile, which is
     * declared to throw ImageDecodingException.
     */
    private void initializeMainImage(View view, Bundle extra) throws InternalException.InvalidArgumentException, InternalException.ImageDecodingException {
        String path = extra.getString("img_main");
        if (TextUtils.isEmpty(path)) {
            SmpLog.e(TAG, mMid, "fail to display. main image not found");
            throw new InternalException.InvalidArgumentException();
        }

        Bitmap bitmap = DisplayManager.decodeFile(path);
        ImageView imgView = view.findViewById(R.id.ppmt_pop_main_image);
        imgView.setImageBitmap(bitmap);
    }

    private void initializeWebView(View view, final Bundle extra) throws InternalException.InvalidArgumentException {
        // The background effect and the popup stay off until the page finishes loading, so a
        // failed page is never shown. This needs mPopupLayout, which inflateView sets first.
        mBackgroundHandler.bgOff();
        mPopupLayout.setVisibility(View.GONE);

        String url = extra.getString("web");
        if (TextUtils.isEmpty(url)) {
            SmpLog.e(TAG, mMid, "fail to display. url not found");
            throw new InternalException.InvalidArgumentException();
        }

        // The popup stays hidden until the page has loaded; load errors are reported once.
        WebView webView = view.findViewById(R.id.ppmt_pop_webview);
        webView.setWebViewClient(new WebViewClient() {
            // Set by the first handled error; it blocks a second report and also blocks the
            // success call in onPageFinished.
            private boolean mErrorReceived = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished can still run after a load error, so success is reported only if
                // no error was handled.
                if (!mErrorReceived) {
                    mBackgroundHandler.bgOn();
                    mPopupLayout.setVisibility(View.VISIBLE);
                    mResultHandler.displaySuccess(extra);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                handleError(errorCode, description);
            }

            // The two overloads cover both API levels. On API 23 and later this overload also
            // receives errors for subresources, not only the main page; those are ignored. Its
            // super call can forward main-frame errors to the older overload. In that case one
            // error arrives twice and the flag reports it once.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (request.isForMainFrame()) {
                    handleError(error.getErrorCode(), error.getDescription());
                }
            }

            private void handleError(int errorCode, CharSequence description) {
                SmpLog.w(TAG, mMid, "fail to display. error code:" + errorCode + " " + description);

                if (!mErrorReceived) {
                    // The listed codes are treated as permanent and reported as CONSUME_FAIL, with
                    // the code prefixed by "C". For example, ERROR_BAD_URL (-12) gives "C-12".
                    // Every other code asks for a retry.
                    switch (errorCode) {
                        case WebViewClient.ERROR_FILE_NOT_FOUND:
                        case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        case WebViewClient.ERROR_BAD_URL:
                        case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                        case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        case WebViewClient.ERROR_REDIRECT_LOOP:
                            mResultHandler.displayFail(FeedbackEvent.CONSUME_FAIL, "C" + errorCode);
                            break;
                        default:
                            mResultHandler.displayFailButRetry();
                            break;
                    }

                    mErrorReceived = true;
                }
            }
        });

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void inflateView(View view, Bundle extra) throws InternalException.InvalidArgumentException, InternalException.ImageDecodingException {
        // The popup container is stored here because the web callbacks and initializeWebView show
        // and hide it later.
        mPopupLayout = view.findViewById(R.id.ppmt_pop_layout);
        int bgColor = extra.getInt("color_bg", 0xfffafafa);
        mPopupLayout.setBackgroundColor(bgColor);

        int layoutMargin = getPopupHorizontalMarginByType(mType);
        mPopupMarginTop = view.findViewById(R.id.ppmt_pop_layout_margin_top);
        mPopupMarginBottom = view.findViewById(R.id.ppmt_pop_layout_margin_bottom);
        // Width -1 is MATCH_PARENT. The same margin height from getPopupHorizontalMarginByType
        // applies above and below the popup.
        mPopupMarginTop.setLayoutParams(new TableRow.LayoutParams(-1, layoutMargin));
        mPopupMarginBottom.setLayoutParams(new TableRow.LayoutParams(-1, layoutMargin));

        ImageButton closeButton = view.findViewById(R.id.ppmt_pop_close_btn);
        if (extra.getBoolean("close_visible")) {
            if (DeviceInfoUtil.isArabicStyleLanguage()) {
                // In right-to-left languages the close button moves to the top-left corner;
                // otherwise its layout position stays as it is.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                params.gravity = Gravity.LEFT | Gravity.TOP;
                closeButton.setLayoutParams(params);
            }
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mButtonListener.onClickCloseButton();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // The buttons are validated and built before any content, so invalid button data throws
        // before the background effect turns on or success is reported.
        initBottomLayout(view, extra);

        // Each non-web case turns the background on and reports success right after filling its
        // content. If filling throws, neither happens. Type 3 checks the body text before the
        // image. An unknown type shows only the shared parts and still reports success.
        switch (mType) {
            case 4:
                initializeWebView(view, extra);
                break;
            case 1:
                initializeBodyText(view, extra);
                mBackgroundHandler.bgOn();
                mResultHandler.displaySuccess(extra);
                break;
            case 2:
                initializeMainImage(view, extra);
                mBackgroundHandler.bgOn();
                mResultHandler.displaySuccess(extra);
                break;
            case 3:
                initializeBodyText(view, extra);
                initializeMainImage(view, extra);
                mBackgroundHandler.bgOn();
                mResultHandler.displaySuccess(extra);
                break;
            default:
                mBackgroundHandler.bgOn();
                mResultHandler.displaySuccess(extra);
                break;
        }
    }


    /**
     * Recomputes the margin heights after a configuration change. For type 3, rotating to
     * landscape drops the margins to 0. It must follow inflateView, which assigns the margin
     * views.
     */
    public void onConfigurationChnaged() {
        int layoutMargin = getPopupHorizontalMarginByType(mType);
        mPopupMarginTop.setLayoutParams(new TableRow.LayoutParams(-1, layoutMargin));
        mPopupMarginBottom.setLayoutParams(new TableRow.LayoutParams(-1, layoutMargin));
    }

    /**
     * Receives taps: the close button, or a bar button with that button's link bundles from
     * getLinkList.
     */
    public interface OnClickButtonListener {
        void onClickCloseButton();

        void onClickButton(ArrayList<Bundle> links);
    }

    /**
     * Gets exactly one outcome per inflateView call from the paths shown: success with the bundle,
     * a failure with its event and detail, or a request to retry.
     */
    public interface OnResultHandler {
        void displaySuccess(Bundle extra);

        void displayFail(FeedbackEvent feedbackEvent, String failFeedback);

        void displayFailButRetry();
    }

    /**
     * Switched off while a web page loads and switched on when the popup becomes visible.
     */
    public interface BackgroundBlurHandler {
        void bgOn();

        void bgOff();
    }
}
