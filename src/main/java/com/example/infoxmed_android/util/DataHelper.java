/*
 * Process-wide singleton around a HashMap. One screen saves an object under a key and another
 * reads it back. Entries stay in memory until the same key is saved again.
 */
package com.example.infoxmed_android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens, by key.
 */
public class DataHelper {

    private static final DataHelper instance = new DataHelper();

    /**
     * Saving again under an existing key replaces the value. HashMap also accepts null keys and
     * null values, so a null from getData can mean either nothing saved or a saved null.
     */
    private final Map<String, Object> mData = new HashMap<>();

    public static DataHelper getInstance() {
        return instance;
    }

    public void saveData(String key, Object value) {
        mData.put(key, value);
    }

    /**
     * The object saved under {@code key}, or null.
     */
    public Object getData(String key) {
        return mData.get(key);
    }
}
