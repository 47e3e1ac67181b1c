/*
 * Static helpers for the OCR engine. One tries to wipe a String's contents through a clear method
 * looked up by reflection. One copies the files in the ocrDB assets folder into the app's files
 * directory when any file is missing, or when the configured DB version differs from the one
 * stored in the default SharedPreferences. One reduces the device's CSC country code property to a
 * region name.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.SemSystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.android.sps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OCRUtils {

    protected static final String TAG = "OCRUtils";

    private static final int MAX_DATA_NUMBER = 60;

    /**
    * This function is for clearing memory for temporally created String.
    * To do, it is necessary to use reflect method 'clear()' of String class.
    * But there is no guarantee method 'clear()' will be existed in the future.
    *
    * mText : This value is entire text we use to find email, phone number ..information from card info.

    <UsedByReflect>
        Purpose        : get clear() method of String dynamically
        Annotation     : it may break when updated String class Method is changed.
    </UsedByReflect>
     */
    public static void clearMemory(String mText) {

        // Null or empty text is skipped without logging.
        if (mText != null && !mText.isEmpty()) {
            boolean clearFlg = true;
            Method clearMethod = null;
            Class<String> strClass = String.class;

            try {
                // Looks up a public no-argument method named clear on String. If the lookup fails,
                // nothing is invoked and the failure is only logged.
                clearMethod = strClass.getMethod("clear");
            } catch (NoSuchMethodException exp) {
                exp.printStackTrace();
                clearFlg = false;
            }

            try {
                if (clearFlg) {
                    // Access and invocation failures are caught and only logged, so the caller
                    // gets no result telling whether the clear ran.
                    clearMethod.invoke((Object) mText);
                    Log.d(TAG, "clearMemory: sensitive data cleared");
                }
            } catch (IllegalAccessException exp) {
                exp.printStackTrace();
                clearFlg = false;
            } catch (InvocationTargetException exp) {
                exp.printStackTrace();
                clearFlg = false;
            }

            if (!clearFlg) {
                Log.d(TAG, "clearMemory: sensitive data clear failed");
            }
        }
    }

    /**
     * Returns true when the DB files are already present and current, or were all copied. Returns
     * false when the asset list cannot be read or any copy step throws IOException.
     */
    public static boolean copyDatabase(Context context) {

        InputStream is = null;
        FileOutputStream fos = null;

        Log.i(TAG, "[ASSETS][copyDatabase()] START");

        // PATH
        String strpath = "";

        AssetManager assetmanager = context.getResources().getAssets();

        // res/integer.xml
        int dbVersion = context.getResources().getInteger(R.integer.ocr_db_version);

        SharedPreferences mPreferences;
        boolean updateDB = false;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String listDir[];
        int count = 0;
        boolean exist = false;

        // Get the number of Data
        try {
            // Names are relative to the ocrDB asset folder, and each file is copied under the same
            // name directly into getFilesDir().
            listDir = assetmanager.list("ocrDB");
            count = listDir.length;

            Log.i(TAG, "[ASSETS] number of DB: " + count);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "[ASSETS] Error: Can't get assets' db list!");
            return false;
        }

        String filenames[] = new String[count];
        File testfile;

        // Check if DB is on internal memory
        for (int i = 0; i < count; i++) {
            //Check file exitance
            filenames[i] = context.getFilesDir().getAbsolutePath() + "/" + listDir[i];
            testfile = new File(filenames[i]);

            // The loop stops at the first missing file, leaving exist false. With an empty asset
            // folder the loop never runs, so exist stays false and the copy branch runs with
            // nothing to copy, still returning true.
            if (testfile.exists()) {
                exist = true;
            } else {
                Log.i(TAG, "[ASSETS] '" + filenames[i] + "' doesn't exist!");
                exist = false;
                break;
            }
        }

        // The version check runs only when every file exists. The stored version defaults to 0, so
        // a version never written counts as changed unless the resource value is also 0.
        if (exist && dbVersion != mPreferences.getInt("ocr_engine_db_version", 0)) {
            updateDB = true;
            Log.i(TAG, "[ASSETS]OCR DB version is changed");
        }

        if (!exist || updateDB) {

            try {
                strpath = context.getFilesDir().getAbsolutePath() + "/";
                // mkdirs returns false when the folder already exists; the result is only logged,
                // not checked.
                boolean ret = (new File(strpath)).mkdirs();

                Log.i(TAG, "[ASSETS] strpath: " + strpath);
                Log.i(TAG, "[ASSETS] mkdir: " + ret);

                for (int i = 0; i < count; i++) {

                    is = assetmanager.open("ocrDB/" + listDir[i]); //.dat

                    int size = 0;
                    byte[] buffer = new byte[8192];

                    testfile = new File(strpath + listDir[i]);
                    // createNewFile does nothing if the file exists, but the FileOutputStream
                    // opened next truncates it, so an older copy is fully replaced.
                    testfile.createNewFile();

                    fos = new FileOutputStream(testfile);
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        size += read;
                    }
                    is.close();
                    fos.close();

                    Log.i(TAG, "[ASSETS] '" + listDir[i] + "' has been copied!" + ", " + size + " bytes");
                }

                Log.i(TAG, "[ASSETS] OCR DB Data have been copied!");
                // The version is written only when a version change triggered the copy. A copy
                // made because a file was missing leaves the stored version unchanged.
                if (updateDB) {
                    // Write db's version in preferences
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt("ocr_engine_db_version", dbVersion);
                    editor.apply();
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "[ASSETS] Error: Can't copy the data file(s)!");
                return false;
            } finally {
                // Closes any streams the last loop pass left open, for example when a read or
                // write throws mid-copy; close errors are only printed.
                try {
                    if (is != null) {
                        is.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "[ASSETS] OCR DB Data Exist!");
            return true;
        }
    }

    public static String getCSCCountry() {

        String cscCountryCode;
        String cscCountry;

        // Falls back to unknown when the property is not set, which maps to global below.
        cscCountryCode = SemSystemProperties.get("ro.csc.country_code", "unknown");

        Log.i(TAG, "Country code chec :  " + cscCountryCode);

        // Matching ignores case, so KOREA and Korea both give korea. Hong Kong and Taiwan map to
        // china, and Canada maps to usa.
        if (cscCountryCode.equalsIgnoreCase("korea")) {
            cscCountry = "korea";
        } else if (cscCountryCode.equalsIgnoreCase("china") || cscCountryCode.equalsIgnoreCase("hong kong")
                || cscCountryCode.equalsIgnoreCase("taiwan")) {
            cscCountry = "china";
        } else if (cscCountryCode.equalsIgnoreCase("jp") || cscCountryCode.equalsIgnoreCase("japan")) {
            cscCountry = "japan";
        } else if (cscCountryCode.equalsIgnoreCase("usa")) {
            cscCountry = "usa";
        } else if (cscCountryCode.equalsIgnoreCase("canada")) {
            cscCountry = "usa";
        } else {
            cscCountry = "global";
        }

        return cscCountry;
    }

}
