/*
 * Bottom sheet for the research assistant that hosts either a mind-map view or an original-text
 * view as a fragment, chosen by template. The constructor stores the template, id and content;
 * onCreate sets the title and controls and puts the matching fragment into frameLayoutFunction
 * through the host activity's fragment manager. The content getters read back from whichever
 * fragment was created. On dismiss, it cancels the shared SSE client's connections.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.fragment.ai.ResearchAssistantViewMidMapFragment;
import com.example.infoxmed_android.fragment.ai.ResearchAssistantViewOriginalFragment;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * Describe:   科研助理功能弹窗（思维导图 / 查看原文）
 */
public class ResearchAssistantFunctionPopupWindow extends BottomPopupView {



    private int template;
    private String sId;
    private String content;

    /**
     * Set only when template is not 0, so onDismiss skips cancellation for template 0.
     */
    private ChatSSEClient mSseClient;

    /**
     * Assigned only when template is 1; getMidMapContent must only be called in that case.
     */
    private ResearchAssistantViewMidMapFragment researchAssistantViewMidMapFragment;

    /**
     * Assigned only when template is 2; getOriginaContent must only be called in that case.
     */
    private ResearchAssistantViewOriginalFragment researchAssistantViewOriginalFragment;


    public ResearchAssistantFunctionPopupWindow(@NonNull Context context, int template, String sId, String content) {
        super(context);
        this.template = template;
        this.sId = sId;
        this.content = content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // 模板为 0 时不初始化内容
        if (template == 0) {
            return;
        }
        mSseClient = ChatSSEClient.getInstance();
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView imageView = findViewById(R.id.imageView);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        TextView tvDownload = findViewById(R.id.tv_download);
        TextView tvFullscreen = findViewById(R.id.tv_fullscreen);
        // The popup's context must be a FragmentActivity, or this cast throws ClassCastException.
        // The fragments are attached to that activity, not to the popup.
        FragmentActivity activity = (FragmentActivity) getContext();

        // Templates other than 1 and 2 show the layout as inflated, with no fragment and no click
        // handlers.
        switch (template) {
            case 1:
                tvTitle.setText("思维导图");
                imageView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                researchAssistantViewMidMapFragment = ResearchAssistantViewMidMapFragment.newInstance(sId, content);

                tvDownload.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        researchAssistantViewMidMapFragment.mDownload();
                    }
                });
                tvFullscreen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the sheet before the fragment goes fullscreen.
                        dismiss();
                        researchAssistantViewMidMapFragment.mFullscreen();
                    }
                });
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state; if that state is restored, the transaction may be lost.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutFunction, researchAssistantViewMidMapFragment).commitAllowingStateLoss();
                break;
            case 2:
                tvTitle.setText("查看原文");
                imageView.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                researchAssistantViewOriginalFragment = ResearchAssistantViewOriginalFragment.newInstance(sId, content);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutFunction, researchAssistantViewOriginalFragment).commitAllowingStateLoss();
                break;
        }

    }


    @Override
    protected int getMaxHeight() {
        // 屏幕高度的 90%，并扣除状态栏高度和预留间距（24dp），避免遮住状态栏
        int screenHeight = ScreenUtils.getScreenHeight();
        // Example: a 2400px screen with an 80px status bar and 24dp = 72px gives min(2160, 2248) =
        // 2160. On a short 800px screen with a 60px bar and 48px spacing, the second bound wins:
        // min(720, 692) = 692.
        int maxHeightByRatio = (int) (screenHeight * 0.9f);
        int statusBarHeight = BarUtils.getStatusBarHeight();
        int reservedSpacePx = ConvertUtils.dp2px(24);
        int maxHeightByStatusBar = screenHeight - statusBarHeight - reservedSpacePx;
        // 取两者最小值，保证既不超过 90% 也不进入状态栏
        return Math.min(maxHeightByRatio, maxHeightByStatusBar);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (mSseClient != null) {
            mSseClient.CancelLinks("");
        }
    }

    /**
     * Reads from the mind-map fragment created for template 1.
     */
    public String getMidMapContent(){
       return researchAssistantViewMidMapFragment.getContent();
    }

    public String getOriginaContent(){
        return researchAssistantViewOriginalFragment.getContent();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_research_assistant_function;
    }
}
