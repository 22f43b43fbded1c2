/*
 * Keeps the chat's NestedScrollView at its bottom. autoScroll defers the scroll until after
 * layout, and initKeyboardListener calls it whenever the soft keyboard reports a positive height.
 */
package com.example.infoxmed_android.manager.chat;

import android.app.Activity;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.example.infoxmed_android.weight.edittext.CustomChatEditTextBottomView;

/**
 * Scrolling of ChatActivity: keeps the newest message in view, also when the keyboard opens.
 */
public class NewChatActivityManager {

    private final Activity mActivity;
    private final NestedScrollView mNestedScrollView;

    public NewChatActivityManager(Activity activity, CustomChatEditTextBottomView bottomView, NestedScrollView nestedScrollView) {
        mActivity = activity;
        mNestedScrollView = nestedScrollView;
    }

    /**
     * Scrolls to the bottom once the pending layout (a new or grown message) is done.
     */
    public void autoScroll() {
        // Posting runs after the pending layout pass, so getBottom already includes the row just
        // added or grown; scrolling at once would stop short of it.
        mNestedScrollView.post(() -> {
            View child = mNestedScrollView.getChildAt(0);
            if (child != null) {
                mNestedScrollView.scrollTo(0, child.getBottom());
            }
        });
    }

    /**
     * 键盘弹出时滚动到底部
     */
    public void initKeyboardListener() {
        KeyboardUtils.registerSoftInputChangedListener(mActivity, height -> {
            // A height of 0 means the keyboard closed, and then the view is left where it is.
            if (height > 0) {
                autoScroll();
            }
        });
    }
}
