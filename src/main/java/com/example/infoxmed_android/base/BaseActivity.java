/*
 * Base for the app's activities: onCreate can let the layout draw under a transparent status bar,
 * then sets the content view and calls the subclass hooks in a fixed order, so initView() finds
 * its views before initData() fills them. Every touch passes through dispatchTouchEvent, which
 * hides the soft keyboard when a press lands outside the focused EditText, unless a subclass turns
 * that off.
 */
package com.example.infoxmed_android.base;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Base screen: onCreate sets the layout from intiLayout(), then runs initView() and initData().
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime class, so each subclass gets its own tag without declaring one.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * When true, a touch outside the focused EditText hides the soft keyboard.
     */
    private boolean isDisappearKeyboard = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses opt in by overriding isUseFullScreenMode; the default false keeps the normal
        // system-window insets.
        if (isUseFullScreenMode()) {
            // 内容延伸到状态栏下方，状态栏透明
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(intiLayout());
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    /**
     * 是否沉浸式（布局延伸到状态栏下方）
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    public void setDisappearKeyboard(boolean disappearKeyboard) {
        isDisappearKeyboard = disappearKeyboard;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag that starts inside the field and ends outside it
        // keeps the keyboard open; getRawX/getRawY are screen coordinates, matching the global
        // visible rect.
        if (isDisappearKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // 点击位置在输入框之外时隐藏键盘
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    KeyboardUtils.hideSoftInput(this);
                }
            }
        }
        // Always forwarded, so the touch still reaches the views whether or not the keyboard was
        // hidden.
        return super.dispatchTouchEvent(ev);
    }
}
