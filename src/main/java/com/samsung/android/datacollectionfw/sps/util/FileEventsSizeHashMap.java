/*
 * Keeps a String-to-Integer map in memory and mirrors it into a private SharedPreferences file
 * named by the constructor's key. The constructor loads every stored entry into the map. Each put
 * or remove then clears the file and writes the whole map back, so the file holds the map's
 * current contents. containsKey, get and keySet read only the in-memory map.
 */
package com.samsung.android.datacollectionfw.sps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileEventsSizeHashMap {
    // create an empty HashMap
    private HashMap<String, Integer> mActualHashMap = new HashMap<String, Integer>();
    private String mPersistentKey;
    private SharedPreferences mSharedpreferences = null;
    Context mContext;
    SharedPreferences.Editor mEditor;

    public FileEventsSizeHashMap(Context c, String key) {
        mPersistentKey = key;
        mContext = c;
        initMap();
    }

    private synchronized void initMap() {

        mSharedpreferences = mContext.getSharedPreferences(mPersistentKey, Context.MODE_PRIVATE);
        mEditor = mSharedpreferences.edit();
        Map<String, ?> keys = mSharedpreferences.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // The cast expects every stored value to be an Integer, which holds for entries
            // written by writeMap through putInt.
            Integer value = (Integer)entry.getValue();
            Log.i("HashMap", "Key ===" + entry.getKey() +" Value === "+value);
            mActualHashMap.put(entry.getKey(), value);
        }
    }

    public class MapInitRunnable implements Runnable {

        @Override
        public void run() {

        }
    }

    private synchronized void resetMap() {
        // Clearing first lets a removed key leave the file, because writeMap writes only the keys
        // still in the map.
        mEditor.clear();
        mEditor.apply();
    }

    private synchronized void writeMap() {
        for (Map.Entry<String, Integer> entry : mActualHashMap.entrySet()) {
            Integer value = entry.getValue();
            Log.i("HashMap", "Key ===" + entry.getKey() +" Value === "+value);
            mEditor.putInt(entry.getKey(), value);
        }
        mEditor.apply();
    }

    public boolean containsKey(String name) {
        return mActualHashMap.containsKey(name);
    }

    public Integer get(String name) {
        return mActualHashMap.get(name);
    }

    public Set<String> keySet() {
        return mActualHashMap.keySet();
    }

    /**
     * Returns the previous value for the name, or null if there was none, after the file has been
     * rewritten with the new value.
     */
    public Integer put(String name, Integer size) {
        Integer ret = mActualHashMap.put(name, size);
        resetMap();
        writeMap();
        return ret;
    }

    /**
     * Example: with {a=3, b=5}, remove("a") returns 3, clears the file, then writes b=5 back;
     * removing an absent key returns null and still rewrites the file.
     */
    public Integer remove (String name) {
        Integer ret = mActualHashMap.remove(name);
        resetMap();
        writeMap();
        return ret;
    }
}
