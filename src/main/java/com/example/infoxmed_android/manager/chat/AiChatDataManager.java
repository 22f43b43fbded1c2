/*
 * Stores and reads each function's chosen data-source keys as one JSON string under
 * "selection_library_" plus the function id, so every save replaces the whole list.
 */
package com.example.infoxmed_android.manager.chat;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sources chosen for an agent (keys picked in ConfirmationSelectDataPopupWindow), kept per
 * function id as JSON in SPUtils. AiFragment sends them as "tools" with each message of agents 6 and 8.
 */
public class AiChatDataManager {
    private static final String KEY_PREFIX = "selection_library_";

    /**
     * The context is not kept; storage always goes through the SPUtils default instance.
     */
    public AiChatDataManager(Context context) {
    }

    /**
     * The saved keys of the function, an empty list when none was chosen.
     */
    public List<String> getSelectionLibrary(int functionId) {
        // Example: function 6 reads key "selection_library_6"; a missing key gives the "" default,
        // which returns a new mutable empty list rather than null.
        String json = SPUtils.getInstance().getString(KEY_PREFIX + functionId, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSelectionLibrary(int functionId, List<String> keys) {
        SPUtils.getInstance().put(KEY_PREFIX + functionId, new Gson().toJson(keys));
    }
}
