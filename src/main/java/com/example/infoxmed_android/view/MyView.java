/*
 * The screen's two callbacks. MyPresenterImpl calls them on the main thread, and the screen casts
 * the Object it gets in success to the class it asked for.
 */
package com.example.infoxmed_android.view;

/**
 * Screen side of {@link com.example.infoxmed_android.persenter.MyPresenterImpl}.
 */
public interface MyView {
    /**
     * The parsed response bean.
     */
    void success(Object data);

    /**
     * Receives an exception message, which may be null, or a text such as "HTTP 500".
     */
    void error(String error);
}
