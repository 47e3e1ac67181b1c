/*
 * Keeps a single process-wide registry of MemoryFile objects keyed by request id, along with a
 * flag recording whether data has been read. getInstance creates the instance lazily; put and
 * remove manage entries, and clear closes every held file before emptying the map.
 */
package com.samsung.android.sps.client.ui.card.ccr.utils;

import android.os.MemoryFile;
import android.util.ArrayMap;

import java.util.Map;

public class SharedMemoryFile {

    private Map<Long, MemoryFile> map = new ArrayMap<Long, MemoryFile>();
    private boolean mIsDataRead = false;
    public static SharedMemoryFile instance;

    private SharedMemoryFile() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharedMemoryFile getInstance() {
        if(instance == null) {
            instance = new SharedMemoryFile();
        }
        return instance;
    }

    /**
     * Only files still in the map are closed. Files already taken out with remove are not touched
     * here.
     */
    public void clear() {
        for (MemoryFile memoryFile : map.values()) {
            memoryFile.close();
        }

        map.clear();
    }

    public boolean isDataRead() {
        return mIsDataRead;
    }

    public void put(long requestId, MemoryFile memoryFile) {
        // A second put with the same id replaces the earlier file without closing it.
        map.put(Long.valueOf(requestId), memoryFile);
    }

    /**
     * The removed file is returned without being closed, so the caller must close it; an unknown
     * id returns null.
     */
    public MemoryFile remove(long requestId) {
        return map.remove(requestId);
    }

    public void setIsDataRead(boolean value) {
        mIsDataRead = value;
    }
}
