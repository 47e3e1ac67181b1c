/*
 * Turns JSON push payloads into configured Marketing objects and later fills them with localized
 * text and image content. The two-argument parseAppData picks a Marketing subclass from userdata's
 * marketingType, hands it to a matching subclass parser, and parseUserData validates and copies
 * the timing, channel, filter and frequency settings. parseResource reads the text file stored
 * under the marketing id, so that file must already exist, and narrows it to one locale before the
 * abstract text and image hooks run. parseResourceUrl picks a resource URL by the device's
 * contents type and locale. All state lives in the Marketing passed in; each parser instance holds
 * nothing.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.exception.InternalException.InvalidArgumentException;
import com.samsung.android.sdk.smp.common.exception.InternalException.LocaleNotMatchException;
import com.samsung.android.sdk.smp.common.exception.InternalException.NotSupportedTypeException;
import com.samsung.android.sdk.smp.common.exception.InternalException.WrongMarketingDataException;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.FileIOUtil;
import com.samsung.android.sdk.smp.common.util.FilePathUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.util.TimeUtil;
import com.samsung.android.sdk.smp.common.util.TimeUtil.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MarketingParser {
    protected static final String TAG = "MarketingParser";

    /**
     * Maps the runtime class of the marketing to a new parser instance on every call; any class
     * other than the two checked is rejected with NotSupportedTypeException.
     */
    private static MarketingParser getParser(Marketing marketing) throws NotSupportedTypeException {
        if (marketing instanceof NotificationMarketing) {
            return new NotificationMarketingParser();
        } else if (marketing instanceof PopupMarketing) {
            return new PopupMarketingParser();
        } else {
            throw new NotSupportedTypeException();
        }
    }

    /**
     * Builds a locale-specific URL of the form baseUrl/type/locale/fname. Example: lang
     * ["en_GB","fr_FR"], device locale "en_US" and device language "en" give no exact match, so
     * the first language match wins: "b/type1/en_GB/f". With no match at all, defValue is returned
     * unchanged; a JSON read failure yields null.
     */
    @Nullable
    private static String getResourceUrlByLocale(@NonNull String type, @NonNull String baseUrl,
                                                 @NonNull String fname, @NonNull JSONArray lang,
                                                 @NonNull String defValue) {
        if (type == null || baseUrl == null || fname == null || lang == null || defValue == null) {
            SmpLog.e(TAG, "fail to get res url by locale. invalid params");
            return null;
        }

        String curLocale = DeviceInfoUtil.getLocale();

        try {
            // Starts as the exact device locale and stays so only if the loop finds it verbatim in
            // lang.
            String localeResult = curLocale;
            boolean isFound = false;
            for (int idx = 0; idx < lang.length(); idx++) {
                if (curLocale.equals(lang.getString(idx))) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                localeResult = getSubLocale(lang);
                SmpLog.d(TAG, "use sub locale : " + localeResult);
            }
            if (localeResult == null) {
                SmpLog.d(TAG, "cannot get resource locale:" + curLocale + ". use default url");
                return defValue;
            }
            return baseUrl + "/" + type + "/" + localeResult + "/" + fname;
        } catch (JSONException e) {
            SmpLog.e(TAG, "fail to get res url by locale." + e.toString());
            return null;
        }
    }

    /**
     * Returns the first key that begins with the device language, in the iterator's order; an
     * empty language never matches, so null is returned.
     */
    @Nullable
    private static String getSubLocale(@NonNull Iterator<String> keys) {
        String language = DeviceInfoUtil.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            while (keys.hasNext()) {
                String localeStr = keys.next();
                if (localeStr.startsWith(language)) {
                    return localeStr;
                }
            }
        }
        return null;
    }

    /**
     * Array version of the prefix match: scans lang in index order and returns the first entry
     * starting with the device language, or null when the language is empty or nothing matches.
     */
    @Nullable
    private static String getSubLocale(@NonNull JSONArray lang) throws JSONException {
        String language = DeviceInfoUtil.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            for (int i = 0; i < lang.length(); i++) {
                String localeStr = lang.getString(i);
                if (localeStr.startsWith(language)) {
                    return localeStr;
                }
            }
        }
        return null;
    }

    /**
     * Reads the outer appdata envelope; each of mid, type and userdata is null in the result when
     * its key is missing, and malformed JSON or an empty input yields null rather than an
     * exception.
     */
    @Nullable
    protected static AppData parseAppData(@NonNull String appData) {
        if (TextUtils.isEmpty(appData)) {
            SmpLog.e(TAG, "appdata is null");
            return null;
        }

        try {
            JSONObject app = new JSONObject(appData);
            String mid = app.optString("mid", null);
            String msgType = app.optString("type", null);
            String userdata = app.optString("userdata", null);

            return new AppData(mid, msgType, userdata);
        } catch (JSONException e) {
            String errorMsg = "invalid appdata. " + e.toString();
            SmpLog.e(TAG, errorMsg);
        }

        return null;
    }

    /**
     * Builds a Marketing from its userdata: the required marketingType key chooses the subclass,
     * the subclass parser fills it, and only then is the support check made, so an unsupported
     * kind still costs a full parse. A negative eventType or any null argument fails fast with
     * WrongMarketingDataException.
     */
    protected static Marketing parseAppData(@NonNull Context context, @NonNull String marketingId, @NonNull String callbackHeader,
                                            @NonNull String userData, int eventType)
            throws NotSupportedTypeException, WrongMarketingDataException {
        if (marketingId == null || callbackHeader == null || userData == null || eventType < 0) {
            SmpLog.e(TAG, marketingId, "invalid appdata");
            throw new WrongMarketingDataException();
        }

        try {
            JSONObject userdata = new JSONObject(userData);
            String kind = userdata.getString("marketingType");
            Marketing marketing = Marketing.getMarketingByMarketingType(context, marketingId, callbackHeader, kind, eventType);

            MarketingParser parser = getParser(marketing);
            parser.parseUserData(context, marketing, userdata);

            // Runs after parsing because support may depend on values the parser set on the
            // marketing.
            if (!marketing.isSupportType(context)) {
                throw new NotSupportedTypeException();
            }

            return marketing;
        } catch (JSONException e) {
            String errorMsg = "invalid appdata. " + e.toString();
            SmpLog.e(TAG, marketingId, errorMsg);
            throw new WrongMarketingDataException();
        }
    }

    /**
     * Chooses one locale block from a map keyed by locale in three steps: exact device locale,
     * then the first key starting with the device language, then "en_US" built from Locale.US. If
     * none exists the message is unusable for this device and LocaleNotMatchException is thrown.
     */
    @Nullable
    private static JSONObject getTextResourceByLanguage(@NonNull JSONObject textResource) throws
            WrongMarketingDataException, LocaleNotMatchException {
        try {
            String curLanguageCode = DeviceInfoUtil.getLocale();

            if (textResource.has(curLanguageCode)) {
                return textResource.getJSONObject(curLanguageCode);
            } else {
                curLanguageCode = getSubLocale(textResource.keys());
                if (!TextUtils.isEmpty(curLanguageCode)) {
                    SmpLog.d(TAG, "use sub locale : " + curLanguageCode);
                    return textResource.getJSONObject(curLanguageCode);
                } else {
                    curLanguageCode = Locale.US.getLanguage() + "_" + Locale.US.getCountry();
                    if (textResource.has(curLanguageCode)) {
                        SmpLog.d(TAG, "use default locale");
                        return textResource.getJSONObject(curLanguageCode);
                    } else {
                        throw new LocaleNotMatchException();
                    }
                }
            }
        } catch (JSONException e) {
            String errorMsg = "invalid text resource. " + e.toString();
            SmpLog.e(TAG, errorMsg);
            throw new WrongMarketingDataException();
        }
    }

    /**
     * Loads the stored text resource, picks the locale block, then runs text parsing before image
     * parsing; setToResourceParsed is reached only if both succeed, so any failure leaves the
     * marketing unmarked. IOException from reading the file is not caught and propagates.
     */
    protected static void parseResource(@NonNull Context context, @NonNull Marketing marketing)
            throws WrongMarketingDataException, InvalidArgumentException, NotSupportedTypeException, LocaleNotMatchException, IOException {
        try {
            String filePath = FilePathUtil.getTxtFilePath(context, marketing.getMid());
            String marketingData = FileIOUtil.readFile(filePath);
            // Keeps only the span from the first '{' to the last '}', dropping any wrapper around
            // the JSON. With no '{' the start is -1 and substring throws
            // IndexOutOfBoundsException, which the catch below turns into
            // WrongMarketingDataException.
            int start = marketingData.indexOf('{');
            int end = marketingData.lastIndexOf('}');
            marketingData = marketingData.substring(start, end + 1);
            JSONObject textResource = new JSONObject(marketingData);
            textResource = getTextResourceByLanguage(textResource);

            MarketingParser parser = getParser(marketing);
            parser.parseTextContents(marketing, textResource);
            parser.parseImageContents(context, marketing);
            marketing.setToResourceParsed();
        } catch (IndexOutOfBoundsException | JSONException e) {
            String errorMsg = "invalid resource. " + e.toString();
            SmpLog.e(TAG, marketing.getMid(), errorMsg);
            throw new WrongMarketingDataException();
        }
    }

    /**
     * Dispatches on the device's contents type: exactly "type3" takes the type3 path; every other
     * value, null included, takes the type1/type2 path.
     */
    @Nullable
    protected static String parseResourceUrl(@NonNull Context context, @NonNull JSONObject contents)
            throws JSONException {
        if (contents == null) {
            return null;
        }
        String contentsType = DeviceInfoUtil.getContentsType(context);

        if ("type3".equals(contentsType)) {
            return parseResourceUrlForType3(contents);
        } else {
            return parseResourceUrlForType1AndType2(contentsType, contents);
        }
    }

    /**
     * The type3 key is required and is the fallback; bURL and fname are read only when lang3
     * exists, and then become required.
     */
    @Nullable
    private static String parseResourceUrlForType3(@NonNull JSONObject contents) throws JSONException {
        String type3 = contents.getString("type3");
        JSONArray lang3 = contents.optJSONArray("lang3");
        if (lang3 == null) {
            return type3;
        }
        String baseUrl = contents.getString("bURL");
        String fname = contents.getString("fname");

        return getResourceUrlByLocale("type3", baseUrl, fname, lang3, type3);
    }

    // returns type1 url unless a type2 url applies. can be null
    @Nullable
    private static String parseResourceUrlForType1AndType2(@Nullable String contentsType, @NonNull JSONObject contents)
            throws JSONException {
        // type1 is required and is the result unless a later branch replaces it; type2 is optional
        // and becomes "" when missing.
        String resUrl = contents.getString("type1");
        String type2 = contents.optString("type2");
        JSONArray lang1 = contents.optJSONArray("lang1");
        JSONArray lang2 = contents.optJSONArray("lang2");
        if ("type1".equals(contentsType)) {
            if (lang1 != null) {
                String baseUrl = contents.getString("bURL");
                String fname = contents.getString("fname");
                resUrl = getResourceUrlByLocale("type1", baseUrl, fname, lang1, resUrl);
            }
        } else {
            if (lang2 == null) {
                // without a locale list, use type2 when present
                if (!TextUtils.isEmpty(type2)) {
                    resUrl = type2;
                }
            } else {
                String baseUrl = contents.getString("bURL");
                String fname = contents.getString("fname");
                // With a lang2 list the fallback is type2, not type1, so a missing type2 with no
                // locale match returns "" here.
                resUrl = getResourceUrlByLocale("type2", baseUrl, fname, lang2, type2);
            }
        }

        return resUrl;
    }

    /**
     * Removes every whitespace character, tabs and line breaks included, so "9, 21" becomes "9,21"
     * before splitting.
     */
    private static String replaceWhiteSpace(@NonNull String test) {
        return test.replaceAll("\\p{Space}", "");
    }

    /**
     * Reads a required "a,b" pair and converts both halves to Integer or Long per cls; any other
     * class leaves the raw strings. Example: "9, 21" with Integer gives [9, 21]. A count other
     * than two throws WrongMarketingDataException, and a non-numeric half throws
     * NumberFormatException.
     */
    @NonNull
    private static <T> List<T> parseTimeList(@NonNull String mid, @NonNull JSONObject jsonData, @NonNull String key, @NonNull Class<T> cls) throws
            WrongMarketingDataException, NumberFormatException, JSONException {
        String[] timeListString = replaceWhiteSpace(jsonData.getString(key)).split(",");

        if (timeListString.length != 2) {
            String errMsg = "invalid " + key;
            SmpLog.e(TAG, mid, errMsg);
            throw new WrongMarketingDataException();
        }

        List<T> timeList = new ArrayList<>();
        for (String str : timeListString) {
            Object time = str;
            if (Integer.class.equals(cls)) {
                time = Integer.parseInt(str);
            } else if (Long.class.equals(cls)) {
                time = Long.parseLong(str);
            }
            timeList.add(cls.cast(time));
        }

        return timeList;
    }

    /**
     * Optional form: a missing key returns defValue itself, and a present key must still be a
     * valid pair.
     */
    @NonNull
    private static <T> List<T> parseTimeList(@NonNull String mid, @NonNull JSONObject jsonData, @NonNull String key, @NonNull Class<T> cls,
                                             @NonNull List<T> defValue) throws WrongMarketingDataException, NumberFormatException, JSONException {
        if (!jsonData.has(key)) {
            SmpLog.i(TAG, key + " not found. set to default");
            return defValue;
        }

        return parseTimeList(mid, jsonData, key, cls);
    }

    /**
     * Combines hour pairs with minute pairs into start and end Times. cardDisplayTime and ttl are
     * required; cardDisplayTimeMin falls back to the default. Example: cardDisplayTime "9,21" with
     * minutes "0,30" gives 09:00 to 21:30.
     */
    @NonNull
    protected static MarketingDisplayTime parseMarketingDisplayTime(@NonNull String mid, @NonNull JSONObject jsonData)
            throws WrongMarketingDataException, JSONException, NumberFormatException {
        String timeBase = jsonData.optString("timeBase", "local");
        List<Integer> displayTime = parseTimeList(mid, jsonData, "cardDisplayTime", Integer.class);
        List<Integer> displayTimeMin = parseTimeList(mid, jsonData, "cardDisplayTimeMin", Integer.class,
                MarketingConstants.DEFAULT_TIME_MIN);
        List<Long> ttl = parseTimeList(mid, jsonData, "ttl", Long.class);

        List<Integer> doNotDisturbTime;
        List<Integer> doNotDisturbTimeMin;
        // For a "local" time base the do-not-disturb window is forced to hours -1,-1, which
        // isValidTimeRange accepts as an unset optional range, so any do-not-disturb keys in the
        // data are ignored.
        if ("local".equals(timeBase)) {
            doNotDisturbTime = Arrays.asList(-1, -1);
            doNotDisturbTimeMin = MarketingConstants.DEFAULT_TIME_MIN;
        } else {
            doNotDisturbTime = parseTimeList(mid, jsonData, "doNotDisturbTime", Integer.class,
                    MarketingConstants.DEFAULT_DO_NOT_DISTURB_TIME);
            doNotDisturbTimeMin = parseTimeList(mid, jsonData, "doNotDisturbTimeMin", Integer.class,
                    MarketingConstants.DEFAULT_TIME_MIN);
        }

        Time displayTimeStart = new Time(displayTime.get(0), displayTimeMin.get(0));
        Time displayTimeEnd = new Time(displayTime.get(1), displayTimeMin.get(1));
        Time doNotDisturbTimeStart = new Time(doNotDisturbTime.get(0), doNotDisturbTimeMin.get(0));
        Time doNotDisturbTimeEnd = new Time(doNotDisturbTime.get(1), doNotDisturbTimeMin.get(1));

        // The two ttl values become the start and end of the display lifetime in that order;
        // isValidTime later requires start < end.
        return new MarketingDisplayTime(timeBase, ttl.get(0), ttl.get(1), displayTimeStart, displayTimeEnd, doNotDisturbTimeStart,
                doNotDisturbTimeEnd);
    }

    /**
     * Carrier for the parsed and not yet validated timing values moved from
     * parseMarketingDisplayTime into parseUserData.
     */
    protected static class MarketingDisplayTime {

        public String timeBase;
        public long ttlStartMillis;
        public long ttlEndMillis;
        public Time displayTimeStart;
        public Time displayTimeEnd;
        public Time doNotDisturbTimeStart;
        public Time doNotDisturbTimeEnd;

        MarketingDisplayTime(String timeBase, long ttlStartMillis, long ttlEndMillis,
                             Time displayTimeStart, Time displayTimeEnd,
                             Time doNotDisturbTimeStart, Time doNotDisturbTimeEnd) {
            this.timeBase = timeBase;
            this.ttlStartMillis = ttlStartMillis;
            this.ttlEndMillis = ttlEndMillis;
            this.displayTimeStart = displayTimeStart;
            this.displayTimeEnd = displayTimeEnd;
            this.doNotDisturbTimeStart = doNotDisturbTimeStart;
            this.doNotDisturbTimeEnd = doNotDisturbTimeEnd;
        }
    }

    /**
     * Parses, validates and applies userdata in one pass. The st style is applied before the
     * timing checks run, so a failing message can leave the style set on the marketing. Every
     * exception, runtime ones included, is logged and rethrown as WrongMarketingDataException.
     */
    protected void parseUserData(@NonNull Context context, @NonNull Marketing marketing, @NonNull JSONObject userData)
            throws WrongMarketingDataException {
        try {
            JSONObject style = userData.getJSONObject("st");
            marketing.setStyle(style);

            MarketingDisplayTime displayTime = parseMarketingDisplayTime(marketing.getMid(), userData);

            // A missing or zero clearTime becomes the ttl end, which then always passes the
            // clearTime upper bound in isValidTime.
            long clearTime = userData.optLong("clearTime", 0);
            if (clearTime == 0) {
                SmpLog.i(TAG, marketing.getMid(), "replace clearTime to ttl end");
                clearTime = displayTime.ttlEndMillis;
            }
            // Defaults: random 60 minutes, cctime 0, screenOnTime 0; their ranges are checked in
            // isValidTime.
            int random = userData.optInt("random", 60);
            int cctime = userData.optInt("cctime", 0);
            int screenOnTime = userData.optInt("screenOnTime", 0);

            JSONArray feedbackDispersionData = userData.optJSONArray("feedbackDispersion");
            int[] feedbackDispersion = parseFeedbackDispersion(feedbackDispersionData);

            if (!isValidTime(marketing.getMid(), displayTime, random, cctime, clearTime, screenOnTime, feedbackDispersion)) {
                throw new WrongMarketingDataException();
            }
            marketing.setFeedbackDispersionMin(feedbackDispersion[0]);
            marketing.setFeedbackDispersionMax(feedbackDispersion[1]);

            marketing.setTimeBase(displayTime.timeBase);
            marketing.setDisplayTimeStart(displayTime.displayTimeStart);
            marketing.setDisplayTimeEnd(displayTime.displayTimeEnd);
            marketing.setDoNotDisturbTimeStart(displayTime.doNotDisturbTimeStart);
            marketing.setDoNotDisturbTimeEnd(displayTime.doNotDisturbTimeEnd);
            marketing.setTtlStartMillis(displayTime.ttlStartMillis);
            marketing.setTtlEndMillis(displayTime.ttlEndMillis);
            marketing.setClearTimeMillis(clearTime);
            marketing.setRandomMinutes(random);
            marketing.setCctimeMinutes(cctime);
            // The screen-on time is stored only when this device check passes; otherwise the
            // parsed value is validated but dropped.
            if (DeviceInfoUtil.isSamsungPushService(context)) {
                marketing.setScreenOnTimeMinutes(screenOnTime);
            }

            JSONObject contentsUrl = userData.getJSONObject("contents");
            marketing.setContentsUrl(contentsUrl);

            // Channel defaults to 2 when missing; values outside 1..2 become 1, so chan 5 gives 1.
            int channelType = userData.optInt("chan", 2);
            if (channelType < 1 || channelType > 2) {
                channelType = 1;
            }
            marketing.setChannelType(channelType);

            // A filter key whose value is not an object makes optJSONObject return null; the
            // resulting exception is caught below and reported as wrong data.
            if (userData.has("filter")) {
                MarketingFilter filter = new MarketingFilter();

                JSONObject filterObj = userData.optJSONObject("filter");
                JSONObject install = filterObj.optJSONObject("install");
                if (install != null) {
                    filter.setInstallPkg(install.getJSONArray("pkg"));
                    filter.setInstallCount(install.getInt("count"));
                }
                JSONObject notInstall = filterObj.optJSONObject("notInstall");
                if (notInstall != null) {
                    filter.setNotInstallPkg(notInstall.getJSONArray("pkg"));
                    filter.setNotInstallCount(notInstall.getInt("count"));
                }

                if (!isValidFilter(filter)) {
                    throw new WrongMarketingDataException();
                }
                marketing.setFilter(filter);
            }
            // Missing freq sets all four caps to -1. A present array must hold at least four ints,
            // or getInt throws and the message is rejected.
            JSONArray freq = userData.optJSONArray("freq");
            if (freq == null) {
                marketing.setFreqCapping(-1, -1, -1, -1);
            } else {
                marketing.setFreqCapping(freq.getInt(0), freq.getInt(1), freq.getInt(2), freq.getInt(3));
            }
        } catch (Exception e) {
            String errorMsg = "invalid userdata. " + e.toString();
            SmpLog.e(TAG, marketing.getMid(), errorMsg);
            throw new WrongMarketingDataException();
        }
    }

    /**
     * Returns the min and max of the feedback dispersion; a missing array defaults to [1, 10], and
     * a present one must have exactly two ints. Ordering is checked later in isValidTime.
     */
    private int[] parseFeedbackDispersion(@Nullable JSONArray dispersionData) throws WrongMarketingDataException, JSONException {
        int[] feedbackDispersion = new int[2];
        if (dispersionData == null) {
            feedbackDispersion[0] = 1;
            feedbackDispersion[1] = 10;
            return feedbackDispersion;
        }

        if (dispersionData.length() != 2) {
            throw new WrongMarketingDataException();
        }

        feedbackDispersion[0] = dispersionData.getInt(0);
        feedbackDispersion[1] = dispersionData.getInt(1);
        return feedbackDispersion;
    }

    /**
     * Each package list present needs a count from 1 up to the list length. Example: three
     * packages with count 4 fails, and count 0 fails. An absent list passes whatever its count.
     */
    private boolean isValidFilter(@NonNull MarketingFilter marketingFilter) {
        JSONArray pkg = marketingFilter.getInstallPkg();
        int count = marketingFilter.getInstallCount();
        if (pkg != null && (pkg.length() < count || count <= 0)) {
            return false;
        }
        pkg = marketingFilter.getNotInstallPkg();
        count = marketingFilter.getNotInstallCount();
        if (pkg != null && (pkg.length() < count || count <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * Applies every range rule in order and stops at the first failure: time base "utc0" or
     * "local", a valid display window, a valid or unset do-not-disturb window, non-negative ttl
     * with start before end, random in 0..1440 minutes, cctime of at least -1, clearTime from 0 to
     * the ttl end, a non-negative screen-on time, and dispersion min not above max.
     */
    private boolean isValidTime(@NonNull String mid, @NonNull MarketingDisplayTime time, int random, int cctime, long maxDisplayTtlTimeMillis,
                                int screenOnTime, int[] feedbackDispersions) {
        if (!"utc0".equals(time.timeBase) && !"local".equals(time.timeBase)) {
            SmpLog.e(TAG, "invalid timeBase");
            return false;
        }

        if (!isValidTimeRange(mid, time.displayTimeStart, time.displayTimeEnd, false)) {
            SmpLog.e(TAG, mid, "invalid displayTime");
            return false;
        }

        if (!isValidTimeRange(mid, time.doNotDisturbTimeStart, time.doNotDisturbTimeEnd, true)) {
            SmpLog.e(TAG, mid, "invalid doNotDisturbTime");
            return false;
        }

        if (time.ttlStartMillis < 0 || time.ttlEndMillis < 0 || time.ttlStartMillis >= time.ttlEndMillis) {
            SmpLog.e(TAG, mid, "invalid ttl");
            return false;
        }

        if (random < 0 || random > 24 * 60) {
            SmpLog.e(TAG, mid, "invalid random");
            return false;
        }

        if (cctime < -1) {
            SmpLog.e(TAG, mid, "invalid cctime");
            return false;
        }

        if (maxDisplayTtlTimeMillis < 0 || maxDisplayTtlTimeMillis > time.ttlEndMillis) {
            SmpLog.e(TAG, mid, "invalid clearTime");
            return false;
        }

        if (screenOnTime < 0) {
            SmpLog.e(TAG, mid, "invalid screenOnTime");
            return false;
        }
        if (feedbackDispersions[0] > feedbackDispersions[1]) {
            SmpLog.e(TAG, "invalid feedbackDispersion");
            return false;
        }

        return true;
    }


    /**
     * Accepts a range when both hours and minutes are valid per TimeUtil and start differs from
     * end; a start later than end, such as 22:00 to 06:00, is not rejected here. For optional
     * ranges both hours at -1 means unset and skips every check.
     */
    private boolean isValidTimeRange(@NonNull String mid, @NonNull Time start, @NonNull Time end, boolean isOptional) {
        if (isOptional && start.getHour() == -1 && end.getHour() == -1) {
            return true;
        }

        String msg = null;

        if (TimeUtil.isInvalidHour(start.getHour()) || TimeUtil.isInvalidHour(end.getHour())) {
            msg = "invalid time range : hour";
        } else if (TimeUtil.isInvalidMinute(start.getMin()) || TimeUtil.isInvalidMinute(end.getMin())) {
            msg = "invalid time range : min";
        } else if (start.getHour() == end.getHour() && start.getMin() == end.getMin()) {
            msg = "invalid time range : start and end time are same";
        }

        if (msg != null) {
            SmpLog.e(TAG, mid, msg);
            return false;
        }

        return true;
    }

    /**
     * Subclass hook that fills the marketing's text from the single locale block chosen by
     * parseResource.
     */
    protected abstract void parseTextContents(@NonNull Marketing marketing, @NonNull JSONObject contents)
            throws WrongMarketingDataException, InvalidArgumentException;

    /**
     * Subclass hook for image content, called by parseResource only after text parsing has
     * succeeded.
     */
    protected abstract void parseImageContents(@NonNull Context context, @NonNull Marketing marketing)
            throws WrongMarketingDataException, InvalidArgumentException;

    // prefixes the text and every line break with a left-to-right mark
    protected String applyLRMUnicode(String text, boolean isHTML) {
        if (!TextUtils.isEmpty(text)) {
            String enterStr = isHTML ? "<br>" : "\n";
            text = "\u200e" + text.replaceAll("(?i)" + enterStr, enterStr + "\u200e");
        }

        return text;
    }

    /**
     * Immutable holder for the three appdata envelope fields; any of them may be null when the key
     * was missing.
     */
    protected static class AppData {

        final String mid;
        final String msgType;
        final String userdata;

        AppData(String mid, String msgType, String userdata) {
            this.mid = mid;
            this.msgType = msgType;
            this.userdata = userdata;
        }
    }
}
