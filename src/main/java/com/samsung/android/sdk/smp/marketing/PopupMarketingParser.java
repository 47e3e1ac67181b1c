/*
 * Fills a PopupMarketing from three sources: the userdata JSON (disturb flag, template,
 * visibility, alignment, colors), a text resource JSON under "pop" (body, web URL, buttons), and
 * image files in the message's image directory. Text and image parsing pick their field lists with
 * the template type that parseUserData stores, using templateType - 1, so they depend on
 * parseUserData having run first. Bad content is reported as WrongMarketingDataException and null
 * arguments as InvalidArgumentException.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.FileIOUtil;
import com.samsung.android.sdk.smp.common.util.FilePathUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for parsing popup resource
 *
 */
public class PopupMarketingParser extends MarketingParser {

    /**
     * Null or empty input, and any string Color.parseColor rejects, yields the default; e.g.
     * "#FF0000" gives 0xFFFF0000, while an unparseable string gives defaultColor.
     */
    private int parseColor(final String color, final int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    @Override
    public void parseImageContents(final Context context, final Marketing marketing)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {

        if (context == null || marketing == null) {
            throw new InternalException.InvalidArgumentException();
        }

        // The image directory is derived from the message id, so each message's images are looked
        // up separately.
        String filePath = FilePathUtil.getImgDirectory(context, marketing.getMid());
        PopupMarketing popupMarketing = (PopupMarketing) marketing;
        int templateType = popupMarketing.getTemplateType();

        // Every image field name listed for this template is handed to setImgData in turn.
        for (int i = 0; i < MarketingConstants.PopupConst.IMG_RES[templateType - 1].length; i++) {
            setImgData(filePath, popupMarketing, MarketingConstants.PopupConst.IMG_RES[templateType - 1][i]);
        }
    }

    private void setImgData(final String pathToParse, final PopupMarketing popupMarketing, final String field)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {

        if (TextUtils.isEmpty(pathToParse) || popupMarketing == null || TextUtils.isEmpty(field)) {
            throw new InternalException.InvalidArgumentException();
        }

        // Only the "popupmain" field is acted on; any other field name passes without effect.
        if ("popupmain".equals(field)) {
            // Looks for a file named after the field with one of the known image extensions; if
            // none is found, the message data is rejected.
            String path = FileIOUtil.findCertainExtension(pathToParse, field, MarketingConstants.IMAGE_FILE_EXTENSIONS);
            if (path == null) {
                throw new InternalException.WrongMarketingDataException();
            }
            popupMarketing.setMainImagePath(path);
        }
    }

    @Override
    public void parseTextContents(final Marketing marketing, final JSONObject fileContent)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {

        if (marketing == null || fileContent == null) {
            throw new InternalException.InvalidArgumentException();
        }

        PopupMarketing popupMarketing = (PopupMarketing) marketing;

        try {
            // getJSONObject throws when "pop" is missing, and the catch below turns that into
            // WrongMarketingDataException.
            JSONObject popupJson = fileContent.getJSONObject("pop");
            int templateType = popupMarketing.getTemplateType();

            for (int i = 0; i < MarketingConstants.PopupConst.TXT_RES[templateType - 1].length; i++) {
                setTxtData(popupMarketing, popupJson, MarketingConstants.PopupConst.TXT_RES[templateType - 1][i]);
            }

            // Buttons are read only when the bottom bar is visible; otherwise the button text and
            // link fields stay unset.
            if (popupMarketing.isBottomVisible()) {

                // Button 1 is required here, while button 2 below is optional because it uses
                // optJSONObject.
                JSONObject buttonObject = popupJson.getJSONObject("btn1");
                String button1Text = buttonObject.getString("text");
                // Button labels are cut to their first 10 characters, e.g. "Download now" (12
                // chars) becomes "Download n".
                button1Text = button1Text.length() > 10
                        ? button1Text.substring(0, 10) : button1Text;
                popupMarketing.setButton1Text(button1Text);
                popupMarketing.setButton1Links(MarketingLink.parse(buttonObject));
                // A button whose links fail MarketingLink.isValid rejects the whole message, after
                // logging the mid.
                if (!MarketingLink.isValid(popupMarketing.getButton1Links(), "2")) {
                    SmpLog.e(TAG, marketing.getMid(), "fail to parse resource. invalid landing page");
                    throw new InternalException.WrongMarketingDataException();
                }

                buttonObject = popupJson.optJSONObject("btn2");
                if (buttonObject != null) {
                    String button2Text = buttonObject.getString("text");
                    button2Text = button2Text.length() > 10
                            ? button2Text.substring(0, 10) : button2Text;
                    popupMarketing.setButton2Text(button2Text);
                    popupMarketing.setButton2Links(MarketingLink.parse(buttonObject));
                    if (!MarketingLink.isValid(popupMarketing.getButton2Links(), "2")) {
                        SmpLog.e(TAG, marketing.getMid(), "fail to parse resource. invalid landing page");
                        throw new InternalException.WrongMarketingDataException();
                    }
                }
            }
        } catch (JSONException e) {
            // Any missing or mistyped JSON field in the text resource ends up here.
            SmpLog.e(TAG, marketing.getMid(), "invalid resource file. " + e.toString());
            throw new InternalException.WrongMarketingDataException();
        }
    }

    private void setTxtData(final PopupMarketing marketing, final JSONObject fileContent, final String field)
            throws JSONException, InternalException.InvalidArgumentException,
            InternalException.WrongMarketingDataException {

        if (marketing == null || fileContent == null || TextUtils.isEmpty(field)) {
            throw new InternalException.InvalidArgumentException();
        }

        // The body is run through applyLRMUnicode, then parsed as HTML into a styled CharSequence;
        // any exception from the HTML parsing is reported as wrong data.
        if ("body".equals(field)) {
            String body = fileContent.getString("body");
            body = applyLRMUnicode(body, true);
            try {
                marketing.setBodyText(Html.fromHtml(body));
            } catch (Exception e) {
                throw new InternalException.WrongMarketingDataException();
            }
        } else if ("web".equals(field)) {
            // The web URL is required once the template lists "web"; getString throws if the key
            // is absent.
            marketing.setWebUrl(fileContent.getString(field));
        }
    }

    @Override
    public void parseUserData(final Context context, final Marketing marketing, final JSONObject userData)
            throws InternalException.WrongMarketingDataException {

        // The base class parses the shared userdata first; getStyle below reads the style object
        // it provides.
        super.parseUserData(context, marketing, userData);
        PopupMarketing popupMarketing = (PopupMarketing) marketing;

        try {
            // Only the value 1 turns disturb on, and a test message forces it on regardless.
            int disturb = userData.optInt("disturb", 0);
            popupMarketing.setIsDisturbOn(1 == disturb);
            if (popupMarketing.isTestMsg()) {
                popupMarketing.setIsDisturbOn(true);
            }

            JSONObject popupStyle = popupMarketing.getStyle();
            // "pop" is required; a missing style or key throws and is reported as wrong userdata
            // by the catch below.
            popupMarketing.setTemplateType(popupStyle.getInt("pop"));
            // Bottom bar and close button default to visible, and button alignment defaults to 1,
            // when their keys are absent.
            popupMarketing.setIsBottomVisible(1 == popupStyle.optInt("bottom", 1));
            popupMarketing.setIsCloseButtonVisible(1 == popupStyle.optInt("close", 1));
            popupMarketing.setButtonAlign(popupStyle.optInt("btnalign", 1));

            final JSONObject colorObject = popupStyle.optJSONObject("color");

            //  light gray(#FAFAFA), light gray(#F5F5F5), black(87%), light gray(#E6E6E6)
            if (colorObject == null) {
                popupMarketing.setBackgroudColor(0xFFFAFAFA);
                popupMarketing.setBottomColor(0xFFF5F5F5);
                popupMarketing.setTextColor(0xDE000000);
                popupMarketing.setButtonTextColor(0xDE000000);
                popupMarketing.setLineColor(0xFFE6E6E6);
            } else {
                // Each color falls back on its own, so a color object that sets only "bg" keeps
                // the default bottom, text, button text and line colors.
                int defaultColor = 0xFFFAFAFA;
                int bgColor = parseColor(colorObject.optString("bg"), defaultColor);
                popupMarketing.setBackgroudColor(bgColor);

                defaultColor = 0xFFF5F5F5;
                int bottomColor = parseColor(colorObject.optString("bottom"), defaultColor);
                popupMarketing.setBottomColor(bottomColor);

                defaultColor = 0xDE000000;
                int textColor = parseColor(colorObject.optString("text"), defaultColor);
                popupMarketing.setTextColor(textColor);

                defaultColor = 0xDE000000;
                int buttonTextColor = parseColor(colorObject.optString("btntext"), defaultColor);
                popupMarketing.setButtonTextColor(buttonTextColor);

                defaultColor = 0xFFE6E6E6;
                int lineColor = parseColor(colorObject.optString("line"), defaultColor);
                popupMarketing.setLineColor(lineColor);
            }

        } catch (Exception e) {
            // Catches every exception, including runtime ones such as a null style, and reports
            // them as wrong userdata.
            SmpLog.w(TAG, marketing.getMid(), "invalid userdata. " + e.toString());
            throw new InternalException.WrongMarketingDataException();
        }
    }
}
