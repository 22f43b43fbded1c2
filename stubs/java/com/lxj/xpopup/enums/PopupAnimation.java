// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.enums;

/**
 * Show/dismiss animation names. The stand-in shows popups without animating and does not keep the choice.
 */
public enum PopupAnimation {
    ScrollAlphaFromRightBottom,
    TranslateAlphaFromTop
}
