/*
 * Handles the JSON a page sends through jsCallApp, acting only on the imgToBase64 type. Its data
 * URL is decoded and written as a new image file, and the saved path or a failure notice is shown
 * as a toast on the main thread. Any other type is ignored without a message.
 */
package com.example.infoxmed_android.manager.webview;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.hjq.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理 H5 页面通过 info.jsCallApp(json) 发来的消息。消息格式为 {"type": ..., "data": ...}；
 * 思维导图页在 $createImgToBase64() 之后回传 {"type":"imgToBase64","data":"data:image/png;base64,..."}，
 * 图片保存到应用的图片目录并提示结果。
 */
public class JsCallAppManager {

    public static final String TYPE_IMG_TO_BASE64 = "imgToBase64";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void handleMessage(Context context, String json, WebView webView) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing type, which matches no type, so nothing happens.
            String type = jsonObject.optString("type");
            if (TYPE_IMG_TO_BASE64.equals(type)) {
                File file = saveImage(context, jsonObject.optString("data"));
                showToast(file != null ? "图片已保存至：" + file.getAbsolutePath() : "图片保存失败");
            }
        } catch (JSONException e) {
            // Malformed JSON shows the same failure text as a save that failed.
            showToast("图片保存失败");
        }
    }

    /**
     * 把 base64 图片（可带 "data:image/png;base64," 前缀）写入 getExternalFilesDir(Pictures)，失败返回 null。
     */
    private File saveImage(Context context, String dataUrl) {
        // Everything after the first comma is taken as the payload; with no comma the whole string
        // is treated as base64.
        int comma = dataUrl.indexOf(',');
        String base64 = comma >= 0 ? dataUrl.substring(comma + 1) : dataUrl;
        // Example: "data:image/jpeg;base64,..." is saved as .jpg. A bare base64 string or any
        // other image type is saved as .png.
        String suffix = dataUrl.startsWith("data:image/jpeg") || dataUrl.startsWith("data:image/jpg") ? ".jpg" : ".png";
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base64.isEmpty() || dir == null) {
            return null;
        }
        // The millisecond timestamp gives each save its own file, so earlier images are kept.
        File file = new File(dir, "mind_map_" + System.currentTimeMillis() + suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return file;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    // jsCallApp 运行在 WebView 的后台线程，提示切回主线程
    private void showToast(String text) {
        mainHandler.post(() -> ToastUtils.show(text));
    }
}
