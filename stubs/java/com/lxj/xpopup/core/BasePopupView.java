// A small stand-in for the XPopup library (com.lxj.xpopup), not the library itself: written from the
// app's calls, with only the members the app uses.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A popup shown over the Activity's content: a full-size FrameLayout added to the Activity's
 * content frame (android.R.id.content, or the decor view) that holds the layout of
 * {@link #getImplLayoutId()}. That layout is inflated on the first show, just before
 * {@link #onCreate()}. This base class centres the content; subclasses place it elsewhere.
 * Shown and dismissed at once, without animation.
 */
public class BasePopupView extends FrameLayout {

    /** Shadow drawn behind the content when PopupInfo.hasShadowBg is set. */
    private static final int SHADOW_COLOR = 0x7F000000;

    /** Options handed over by XPopup.Builder.asCustom; defaults otherwise. */
    public PopupInfo popupInfo = new PopupInfo();

    private View contentView;
    private boolean created = false;
    private boolean isShow = false;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /** Layout of the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Runs once, on the first show, after the content has been inflated. */
    protected void onCreate() {
    }

    /** Runs after the popup has been removed from the screen. */
    protected void onDismiss() {
    }

    /** Largest height of the content in pixels; 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** The inflated content (null before the first show). */
    public View getPopupContentView() {
        return contentView;
    }

    /** The Activity this popup was built with. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Adds the popup over the Activity's content, creates it the first time, and runs the callback's
     * onCreated (first time), beforeShow and onShow. Showing a popup that is already shown only runs
     * beforeShow and onShow again.
     */
    public BasePopupView show() {
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (getParent() == null) {
            Activity activity = getActivity();
            View content = activity.findViewById(android.R.id.content);
            ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) activity.getWindow().getDecorView();
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                addView(contentView);
            }
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        if (contentView != null) {
            placeContent((FrameLayout.LayoutParams) contentView.getLayoutParams());
            contentView.requestLayout();
        }
        if (callback != null) callback.beforeShow(this);
        isShow = true;
        // The callback's onShow runs at once here, while the library runs it only after the show
        // animation has finished.
        if (callback != null) callback.onShow(this);
        return this;
    }

    /** Removes the popup from the screen, then runs onDismiss() and the callback's onDismiss. */
    public void dismiss() {
        if (!isShow) return;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.beforeDismiss(this);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        isShow = false;
        onDismiss();
        // The callback's onDismiss runs at once here, while the library runs it only after the
        // dismiss animation has finished.
        if (callback != null) callback.onDismiss(this);
    }

    /** Dismisses a shown popup, shows a hidden one. */
    public void toggle() {
        if (isShow) {
            dismiss();
        } else {
            show();
        }
    }

    /** Sets where the content sits inside the full-size popup. */
    void placeContent(FrameLayout.LayoutParams lp) {
        lp.gravity = Gravity.CENTER;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = getMaxHeight();
        if (contentView != null && maxHeight > 0 && contentView.getMeasuredHeight() > maxHeight) {
            contentView.measure(MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Touches the content leaves unhandled end here. One outside the content is a click outside
     * (dismissing when PopupInfo.isDismissOnTouchOutside); unless PopupInfo.isClickThrough, the
     * popup keeps the touch from the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean outside = contentView == null
                    || event.getX() < contentView.getLeft() || event.getX() > contentView.getRight()
                    || event.getY() < contentView.getTop() || event.getY() > contentView.getBottom();
            if (outside) {
                if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onClickOutside(this);
                if (popupInfo.isDismissOnTouchOutside) dismiss();
            }
        }
        return !popupInfo.isClickThrough;
    }
}
