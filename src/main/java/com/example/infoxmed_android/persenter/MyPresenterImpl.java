/*
 * Sends a POST through the shared OkHttp client and parses a successful JSON body with Gson into
 * the requested class. It then gives the MyView either that bean or an error message. Every
 * outcome goes through one Handler bound to the main Looper, because OkHttp runs enqueue callbacks
 * on a worker thread. The view is therefore only touched on the UI thread.
 */
package com.example.infoxmed_android.persenter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.view.MyView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts to the backend and hands the parsed bean (or the error message) to the view on the main
 * thread.
 */
public class MyPresenterImpl {

    private final MyView mView;
    /**
     * Bound to the main Looper rather than the current thread, so the view callbacks reach the UI
     * thread whichever thread built the presenter.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyPresenterImpl(MyView view) {
        mView = view;
    }

    /**
     * POST {@code body} to Urls.BASEURL + path and parse the answer as {@code resultType}.
     */
    public void getpost(String path, RequestBody body, Class<?> resultType) {
        // enqueue returns at once. Later, exactly one of onFailure or onResponse runs on an OkHttp
        // worker thread.
        OkHttpUtils.CLIENT.newCall(OkHttpUtils.postRequest(Urls.BASEURL + path, body)).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> mView.error(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes a message such as "HTTP 404", and the body is
                        // never read.
                        String message = "HTTP " + response.code();
                        mainHandler.post(() -> mView.error(message));
                        return;
                    }
                    // A body that does not fit resultType throws JsonParseException and ends in
                    // error instead of success.
                    Object bean = new Gson().fromJson(responseBody.string(), resultType);
                    mainHandler.post(() -> mView.success(bean));
                } catch (IOException | JsonParseException e) {
                    // Failures from reading the body and from parsing both reach mView.error with
                    // the exception's message, which can be null.
                    mainHandler.post(() -> mView.error(e.getMessage()));
                }
            }
        });
    }
}
