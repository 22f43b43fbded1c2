/*
 * Returns the text of the most recent toast under Robolectric, or null when none has been shown.
 */
package com.example.infoxmed_android;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** Reads the toasts the app shows. */
public final class Toasts {
    private Toasts() {
    }

    /** Text of the last toast (utilcodex shows it in its own view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the android.R.id.message view inside the toast's own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
