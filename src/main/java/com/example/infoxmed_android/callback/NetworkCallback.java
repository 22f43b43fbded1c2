/*
 * data is untyped, so each caller casts it to the type it expects.
 */
package com.example.infoxmed_android.callback;

/**
 * Result of a plain network call, delivered on the main thread.
 */
public interface NetworkCallback {
    void onSuccess(Object data);

    void onError(Exception e);
}
