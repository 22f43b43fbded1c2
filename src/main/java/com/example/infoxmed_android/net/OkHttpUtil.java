/*
 * Wraps the stop-reply request. It posts the link id, session id and function id as JSON through
 * OkHttpUtils and passes the raw response text or the exception to the NetworkCallback.
 */
package com.example.infoxmed_android.net;

import com.example.infoxmed_android.callback.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Single backend calls with a {@link NetworkCallback} (main thread).
 */
public class OkHttpUtil {

    /**
     * 通知后端停止该 link 的 SSE 回复
     */
    public static void stopSseReply(String linkId, String sessionId, int functionId, NetworkCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("linkId", linkId);
        map.put("sessionId", sessionId);
        map.put("functionId", functionId);
        // Any 2xx reply counts as success here; its body is handed over without checking a
        // server-side code.
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/stopSseReply", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
