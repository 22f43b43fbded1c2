// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A popup whose content sits just below the builder's atView anchor: aligned with the anchor's left
 * edge (or centred on it when isCenterHorizontal is set), then moved by offsetX/offsetY, and kept on
 * the screen.
 */
public class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    void placeContent(FrameLayout.LayoutParams lp) {
        lp.gravity = Gravity.TOP | Gravity.START;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo.atView;
        View content = getPopupContentView();
        if (anchor == null || content == null) return;
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = anchorLocation[0] - ownLocation[0] + popupInfo.offsetX;
        if (popupInfo.isCenterHorizontal) {
            x += (anchor.getWidth() - width) / 2;
        }
        // The content always sits below the anchor and is only kept on the screen sideways, unlike
        // the library, which shows it above the anchor when there is not room below.
        int y = anchorLocation[1] - ownLocation[1] + anchor.getHeight() + popupInfo.offsetY;
        x = Math.max(0, Math.min(x, getWidth() - width));
        content.layout(x, y, x + width, y + height);
    }
}
