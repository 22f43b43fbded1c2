/*
 * Sends one POST whose body map holds a single entry, "ua", to the user/addUA path under the base
 * address.
 */
package com.example.infoxmed_android.util;

import android.content.Context;

import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * User-action tracking (埋点).
 */
public class DotUtile {

    /**
     * Reports one user action {@code ua}; the answer is not used.
     */
    public static void addUserUA(Context context, String ua) {
        Map<String, Object> map = new HashMap<>();
        map.put("ua", ua);
        // Nothing is read back from postAsync, and the method returns without waiting for the
        // request.
        OkHttpUtils.build().postAsync(Urls.BASEURL + "user/addUA", map);
    }
}
