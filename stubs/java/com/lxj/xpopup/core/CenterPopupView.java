// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A popup whose content sits in the middle of the screen.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }
}
