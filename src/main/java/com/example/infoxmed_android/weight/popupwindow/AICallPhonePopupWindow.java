/*
 * Shows a call panel whose timer counts up from the moment the panel is created until it is
 * dismissed. onCreate fills the title from the fragment's current conversation type, shows "00:00"
 * and posts the ticker once. The ticker then re-posts itself every second, and onDismiss removes
 * it, which is what ends the loop. The fragment must be given at construction because onCreate
 * reads it.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.fragment.ai.AiFragment;
import com.example.infoxmed_android.manager.chat.AIChatManager;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.Locale;

/**
 * Describe:   AI 语音通话
 * <p>
 * A full-screen call panel: the current agent's title, a running call timer and a hang-up button
 * that closes it. The voice call's audio device is not rebuilt here, so the panel plays and records
 * nothing.
 */
public class AICallPhonePopupWindow extends CenterPopupView {

    private final AiFragment mAiFragment;
    private TextView mTvCallTime;
    /**
     * Seconds since the panel was created; only the ticker changes it.
     */
    private int mSeconds = 0;

    /** Adds one second to the call time every second while the panel is shown. */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            mTvCallTime.setText(formatTime(mSeconds));
            postDelayed(this, 1000);
        }
    };

    public AICallPhonePopupWindow(@NonNull Context context, AiFragment aiFragment) {
        super(context);
        this.mAiFragment = aiFragment;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_ai_call_phone;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvTitle = findViewById(R.id.tv_call_title);
        mTvCallTime = findViewById(R.id.tv_call_time);
        TextView tvHangUp = findViewById(R.id.tv_call_hang_up);

        tvTitle.setText(AIChatManager.getTitleForFunctionId(mAiFragment.getCurrentConversationType()));
        mTvCallTime.setText(formatTime(mSeconds));
        // The first tick comes one second after creation, turning "00:00" into "00:01".
        postDelayed(mTicker, 1000);

        tvHangUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Without this the ticker would keep posting itself on a closed panel.
        removeCallbacks(mTicker);
    }

    /** mm:ss */
    private static String formatTime(int seconds) {
        // Gives whole minutes, then the remaining seconds, each at least two digits: 125 gives
        // "02:05", and 6000 gives "100:00" because the width is only a minimum.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
