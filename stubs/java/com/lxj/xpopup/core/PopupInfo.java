// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * The options a popup is shown with, those the stand-in acts on. XPopup.Builder fills one and hands it
 * to the popup in asCustom; a popup shown without a builder uses these defaults.
 */
public class PopupInfo {
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public boolean isClickThrough = false;
    public boolean isCenterHorizontal = false;
    public int offsetX = 0;
    public int offsetY = 0;
    /** The anchor of an attach popup. */
    public View atView = null;
    public XPopupCallback xPopupCallback = null;
}
