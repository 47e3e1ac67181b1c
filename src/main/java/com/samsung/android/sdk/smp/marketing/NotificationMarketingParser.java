/*
 * Fills a NotificationMarketing from a message's user data, its text JSON and its downloaded
 * images. parseUserData reads the folded and expanded layout types and the flipping settings. The
 * text and image parsers then use those types, minus one, to pick rows of keys from the
 * NotificationConst tables, so they depend on the types having been set first. Missing required
 * data ends in WrongMarketingDataException, and null arguments in InvalidArgumentException.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.FileIOUtil;
import com.samsung.android.sdk.smp.common.util.FilePathUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationMarketingParser extends MarketingParser {

    /**
     * Resolves one resource key to an image file in the cache directory, trying the known image
     * extensions, and stores the resulting path on the marketing object.
     */
    private void setImgData(String cachePath, NotificationMarketing notiMarketing, String key)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {
        if (TextUtils.isEmpty(cachePath) || notiMarketing == null
                || TextUtils.isEmpty(key)) {
            throw new InternalException.InvalidArgumentException();
        }

        // Looks for key1 through key10 and stops at the first number with no file. For example,
        // flip_f1 and flip_f2 present with flip_f3 missing stores two folded paths, while a
        // missing flip_f1 fails the whole parse.
        if ("flip_f".equals(key) || "flip_e".equals(key)) {
            // flipper images are numbered from 1; at least the first one is required
            for (int number = 1; number <= 10; number++) {
                String resFiled = key + number;
                String imgFile = FileIOUtil.findCertainExtension(cachePath,
                        resFiled, MarketingConstants.IMAGE_FILE_EXTENSIONS);
                if (imgFile == null) {
                    if (number == 1) {
                        throw new InternalException.WrongMarketingDataException();
                    }
                    break;
                }
                if ("flip_f".equals(key)) {
                    notiMarketing.putFoldedFlipperPaths(imgFile);
                } else {
                    notiMarketing.putExpandedFlipperPaths(imgFile);
                }
            }
        } else {
            // Icons are optional: a missing largeIcon or smallIcon is stored as null.
            String imgFile = FileIOUtil.findCertainExtension(cachePath,
                    key, MarketingConstants.IMAGE_FILE_EXTENSIONS);
            if ("largeIcon".equals(key)) {
                notiMarketing.setLargeIconPath(imgFile);
            } else if ("smallIcon".equals(key)) {
                notiMarketing.setSmallIconPath(imgFile);
            } else {
                // Any other key must have a file, but only bigPicture and banner are stored. Other
                // keys are checked for presence only.
                if (imgFile == null) {
                    throw new InternalException.WrongMarketingDataException();
                }
                if ("bigPicture".equals(key)) {
                    notiMarketing.setBigPicturePath(imgFile);
                } else if ("banner".equals(key)) {
                    notiMarketing.setBannerPicturePath(imgFile);
                }
            }
        }
    }

    private void setTxtData(NotificationMarketing notiMarketing, JSONObject value, String key)
            throws JSONException, InternalException.InvalidArgumentException {
        if (notiMarketing == null || value == null
                || TextUtils.isEmpty(key)) {
            throw new InternalException.InvalidArgumentException();
        }

        // contentTitle and contentText are required, because getString throws when a key is
        // missing. subContentText falls back to null, and any other key is ignored.
        switch (key) {
            case "contentTitle":
                notiMarketing.setContentTitle(applyLRMUnicode(value.getString(key), false));
                break;
            case "contentText":
                notiMarketing.setContentText(applyLRMUnicode(value.getString(key), false));
                break;
            case "subContentText":
                notiMarketing.setSubContentText(applyLRMUnicode(value.optString(key, null), false));
                break;
            default:
                break;
        }
    }

    @Override
    public void parseImageContents(Context context, Marketing marketing)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {
        if (context == null || marketing == null) {
            throw new InternalException.InvalidArgumentException();
        }
        // Image files are looked up in a directory specific to the message's mid.
        String cachePath = FilePathUtil.getImgDirectory(context, marketing.getMid());
        NotificationMarketing notiMarketing = (NotificationMarketing) marketing;
        // Types are 1-based, so folded type 3 reads row 2 of FOLDED_IMG_RES. Both types come from
        // parseUserData.
        int foldedIndex = notiMarketing.getFoldedType() - 1;
        int expandedIndex = notiMarketing.getExpandedType() - 1;

        for (int num = 0; num < MarketingConstants.NotificationConst.FOLDED_IMG_RES[foldedIndex].length; num++) {
            setImgData(cachePath, notiMarketing, MarketingConstants.NotificationConst.FOLDED_IMG_RES[foldedIndex][num]);
        }
        for (int num = 0; num < MarketingConstants.NotificationConst.EXPANDED_IMG_RES[expandedIndex].length; num++) {
            setImgData(cachePath, notiMarketing, MarketingConstants.NotificationConst.EXPANDED_IMG_RES[expandedIndex][num]);
        }
    }

    @Override
    protected void parseTextContents(Marketing marketing, JSONObject resByte)
            throws InternalException.WrongMarketingDataException, InternalException.InvalidArgumentException {
        if (marketing == null || resByte == null) {
            throw new InternalException.InvalidArgumentException();
        }
        NotificationMarketing notiMarketing = (NotificationMarketing) marketing;
        try {
            // ticker
            String format = resByte.getString("ticker").replaceAll("\n", " ");
            notiMarketing.setTicker(format);

            int foldedIndex = notiMarketing.getFoldedType() - 1;
            int expandedIndex = notiMarketing.getExpandedType() - 1;

            for (int num = 0; num < MarketingConstants.NotificationConst.FOLDED_TXT_RES[foldedIndex].length; num++) {
                setTxtData(notiMarketing, resByte, MarketingConstants.NotificationConst.FOLDED_TXT_RES[foldedIndex][num]);
            }
            for (int num = 0; num < MarketingConstants.NotificationConst.EXPANDED_TXT_RES[expandedIndex].length; num++) {
                setTxtData(notiMarketing, resByte, MarketingConstants.NotificationConst.EXPANDED_TXT_RES[expandedIndex][num]);
            }

            // Click links must pass MarketingLink.isValid or the whole parse fails. Buttons are
            // stored as parsed, without that check.
            ArrayList<MarketingLink> marketingLinks = MarketingLink.parse(resByte);
            if (!MarketingLink.isValid(marketingLinks, "1")) {
                SmpLog.e(TAG, marketing.getMid(), "fail to parse resource. invalid landing page");
                throw new InternalException.WrongMarketingDataException();
            }
            else {
                notiMarketing.setMarketingLinks(marketingLinks);
            }
            notiMarketing.setMarketingButtons(MarketingButton.parse(resByte));
        } catch (JSONException e) {
            SmpLog.e(TAG, marketing.getMid(), "fail to parse resource. " + e.toString());
            throw new InternalException.WrongMarketingDataException();
        }
    }

    @Override
    protected void parseUserData(Context context, Marketing marketing, JSONObject userData)
            throws InternalException.WrongMarketingDataException {
        // The base parse runs first, and the folded and expanded types are then read from the
        // style object's "f" and "e" fields.
        super.parseUserData(context, marketing, userData);
        NotificationMarketing notiMarketing = (NotificationMarketing) marketing;
        try {
            JSONObject notiType = notiMarketing.getStyle();
            notiMarketing.setFoldedType(notiType.getInt("f"));
            notiMarketing.setExpandedType(notiType.getInt("e"));
            // When the "icon" flag is absent, it defaults to true.
            notiMarketing.setIcon(userData.optBoolean("icon", true));
            JSONObject flipInterval = userData.optJSONObject("fa");

            // Expanded type 5 is the type that gets a flip period here. It requires an "fp" object
            // with a positive "e" value, so {"e":0} is rejected. The "fa" animation is optional
            // and defaults to 0.
            if (notiMarketing.getExpandedType() == 5) {
                notiMarketing.setExpandedFlipPeriod(
                        userData.getJSONObject("fp").
                                getInt("e"));
                if (notiMarketing.getExpandedFlipPeriod() <= 0) {
                    SmpLog.e(TAG, marketing.getMid(), "invalid flipping period");
                    throw new InternalException.WrongMarketingDataException();
                }
                if (flipInterval != null) {
                    notiMarketing.setExpandedFlipAnim(
                            flipInterval.optInt("e"));
                }
            }
            // Folded type 3 follows the same rule, reading "f" from "fp" and from "fa".
            if (notiMarketing.getFoldedType() == 3) {
                notiMarketing.setFoldedFlipPeriod(
                        userData.getJSONObject("fp").
                                getInt("f"));
                if (notiMarketing.getFoldedFlipPeriod() <= 0) {
                    SmpLog.e(TAG, marketing.getMid(), "invalid flipping period");
                    throw new InternalException.WrongMarketingDataException();
                }
                if (flipInterval != null) {
                    notiMarketing.setFoldedFlipAnim(
                            flipInterval.optInt("f"));
                }
            }
        } catch (Exception e) {
            SmpLog.e(TAG, marketing.getMid(), "invalid userdata. " + e.toString());
            throw new InternalException.WrongMarketingDataException();
        }
    }
}
