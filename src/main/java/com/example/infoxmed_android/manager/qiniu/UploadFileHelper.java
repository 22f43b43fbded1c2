/*
 * Sends the bytes behind a content or file Uri as a multipart part to the backend and reports the
 * returned URL and name. upload first works out a display name and a MIME type, then wraps the Uri
 * in a RequestBody that opens the stream only when OkHttp writes the request. post sends it
 * through the shared OkHttpUtils client with the ToKen header. The reply JSON is parsed on the
 * main thread through mMainHandler, so both outcomes reach the UploadCallback there.
 */
package com.example.infoxmed_android.manager.qiniu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a file chosen for a chat message and answers its URL.
 * The cloud file store's SDK is not served here, so this uploads to the app's backend instead:
 * POST multipart/form-data (part "file") to Urls.BASEURL + "file/upload", answer {data: {url, name}}.
 */
public class UploadFileHelper {
    private final Context mContext;
    /**
     * Every callback is posted through this handler because OkHttp calls back on its own threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UploadFileHelper(Context context) {
        this.mContext = context;
    }

    public void upload(Uri uri, UploadCallback callback) {
        ContentResolver resolver = mContext.getContentResolver();
        String name = displayName(uri);
        // The resolver's type is used when it has one; otherwise mimeOf guesses from the name,
        // e.g. a name with an unknown extension is sent as application/octet-stream.
        MediaType type = MediaType.parse(mimeOf(name, resolver.getType(uri)));
        // The content is read while the request is written, off the main thread.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A null stream becomes an IOException while the request is written, so OkHttp
                // ends the call in onFailure with this message.
                InputStream in = resolver.openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                // Closing the okio Source also closes the InputStream it wraps.
                try (Source source = Okio.source(in)) {
                    sink.writeAll(source);
                }
            }
        };
        post(name, body, callback);
    }

    private void post(String name, RequestBody fileBody, UploadCallback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, fileBody)
                .build();
        OkHttpUtils.CLIENT.newCall(OkHttpUtils.postRequest(Urls.BASEURL + "file/upload", body)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so onError
                // never receives a null string.
                mMainHandler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                // The response is closed as soon as its text is read, before the switch to the
                // main thread, so only the string crosses over.
                try (Response r = response) {
                    text = r.body().string();
                }
                mMainHandler.post(() -> {
                    // {"code":0,"data":{"url","name"}}; anything else is a failed upload.
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    if (json.has("code") && json.get("code").getAsInt() == 0 && json.get("data").isJsonObject()) {
                        JsonObject data = json.getAsJsonObject("data");
                        // The part's local display name is reported when the reply's data has no
                        // "name".
                        callback.onSuccess(data.get("url").getAsString(), data.has("name") ? data.get("name").getAsString() : name);
                    } else {
                        // Any reply without code 0 and an object "data" ends here, with the
                        // server's "msg" when present, otherwise the fixed failure text.
                        callback.onError(json.has("msg") ? json.get("msg").getAsString() : "上传失败");
                    }
                });
            }
        });
    }

    private String displayName(Uri uri) {
        // file:// Uris have no provider, so the query answers null and the path gives the name.
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        // With neither a provider name nor a path segment, the part is named "file".
        return uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
    }

    /**
     * The known type is returned unchanged when present. Only when it is null is the name's
     * extension used, and failing that the generic binary type.
     */
    private static String mimeOf(String name, String known) {
        if (known != null) {
            return known;
        }
        String guessed = URLConnection.guessContentTypeFromName(name);
        return guessed == null ? "application/octet-stream" : guessed;
    }

    /**
     * Answered on the main thread.
     */
    public interface UploadCallback {
        void onSuccess(String url, String name);

        void onError(String message);
    }
}
