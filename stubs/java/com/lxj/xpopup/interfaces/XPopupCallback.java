// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Lifecycle callback of a popup, set with XPopup.Builder.setPopupCallback.
 */
public interface XPopupCallback {
    /** The popup's onCreate has run (first show only). */
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /**
     * This stub never calls this method, onKeyBoardStateChanged or onDrag, unlike the library.
     */
    boolean onBackPressed(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);

    /** A touch landed on the popup outside its content. */
    void onClickOutside(BasePopupView popupView);
}
