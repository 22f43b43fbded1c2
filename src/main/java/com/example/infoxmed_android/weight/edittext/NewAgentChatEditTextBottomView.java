/*
 * Bottom input bar of the agent chat, built from a view binding inflated into itself. The
 * constructor fills the agents row from AGENT_TITLES, wires every button to onChatBottomListener
 * and sets the send icon. The host then supplies the listeners, the function id source and the
 * functions row data through setters. Sending is gated by isCanSend (pause mode) and
 * isSendComplete, both fed back by the host and both rendered by refreshSendButton. Two view-tree
 * listeners are added on attach and removed on detach: a pre-draw one that keeps the search mode
 * in step with the function id, and an optional global-layout one from initKeyboardListener that
 * detects the soft keyboard.
 */
package com.example.infoxmed_android.weight.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.AiCharAssistantAdapter;
import com.example.infoxmed_android.base.adapter.BaseViewHolder;
import com.example.infoxmed_android.databinding.LayoutNewAgentEdittextViewBinding;
import com.example.infoxmed_android.manager.chat.AiChatDataManager;
import com.example.infoxmed_android.weight.popupwindow.ConfirmationSelectDataPopupWindow;
import com.lxj.xpopup.XPopup;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:   智能体聊天底部输入栏
 * Input bar of the agent chat: the agents row, the research functions row, the translation bar, the
 * input box with attachment / deep thinking / search mode / phone / voice / send buttons, and the
 * attachment choices. Every action goes to the onChatBottomListener.
 */
public class NewAgentChatEditTextBottomView extends LinearLayout {

    public interface onChatBottomListener {
        void onSendListener(String content);

        void onPauseListener();

        void onSelectFileListener();

        /**
         * 拍照
         */
        void onSelectPictureListener();

        /**
         * 相册
         */
        void onSelectPhotosListener();

        void onDeleteAttachmentsListenerListener();

        void onDeepThinking(boolean active);

        /**
         * Receives the tapped position in the functions row, not an id.
         */
        void onBottomFunctionListener(int type);

        void onCancelTalking();

        void onIsTalking();

        void onCallPhoneListener();

        void onDisableTranslation();

        /**
         * @param type true: 翻译成中文, false: 翻译成英文
         */
        void onSwitchingTranslationType(boolean type);
    }

    /**
     * Gives the host's current function id.
     */
    public interface OnGetFunctionIdListener {
        /**
         * Read each time the search mode or the data selection needs the id; with no listener set,
         * the id counts as 0.
         */
        int getFunctionId();
    }

    /**
     * The agents of the agents row, and their titles, in the same order.
     */
    private static final int[] AGENT_IDS = {8, 110, 3, 2, 6};
    /**
     * Index i must match AGENT_IDS[i], because the agents click handler indexes AGENT_IDS by row
     * position.
     */
    private static final int[] AGENT_TITLES = {
            R.string.ai_chart_intelligent_question_answering,
            R.string.ai_chart_research_assistant,
            R.string.ai_chart_library_assistant,
            R.string.ai_chart_business_assistant,
            R.string.ai_chart_confirming_agent};

    private LayoutNewAgentEdittextViewBinding binding;
    private TextView mTvDeepThinking;
    /**
     * Kept in a field so setBottomFunction can replace its rows later; the agents adapter needs no
     * field because its rows are fixed.
     */
    private AiCharAssistantAdapter mBottomFunctionAdapter;
    private onChatBottomListener mListener;
    private OnGetFunctionIdListener mFunctionIdListener;
    /**
     * Called with the agent's function id in place of the adapter's own extra argument.
     */
    private BaseViewHolder.OnItemClickListener<AiChatSmartBottomFunctionBean> mAssistantItemClickListener;

    /**
     * False while a reply is pending: the send button is then the pause button.
     */
    private boolean isCanSend = true;
    /**
     * False from a send until its reply has ended; nothing is sent meanwhile.
     */
    private boolean isSendComplete = true;
    /**
     * Toggled by the deep thinking chip and only reported through onDeepThinking; nothing else
     * here reads it.
     */
    private boolean isDeepThinking = false;
    /**
     * Direction of the translation bar: true 英→中, false 中→英.
     */
    private boolean isTranslationType = false;
    /**
     * Switches the edit text between 1–4 lines and 6–10 lines.
     */
    private boolean isInputOpen = false;
    /**
     * Whether this view lifts itself above the soft keyboard (off where the host pads for it).
     */
    private boolean isKeyboardListener = true;
    /**
     * Last keyboard state seen, so the layout listener acts only when the state changes.
     */
    private boolean isKeyboardShown = false;
    /**
     * Keyboard height in pixels while shown, 0 otherwise; updateInputLayout uses it as the bottom
     * padding.
     */
    private int mKeyboardHeight;
    /**
     * Null until initKeyboardListener runs; attach and detach add and remove it only when it is
     * set.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;

    /**
     * Shows the search mode only for agents 6 and 8; a change cancels that frame so it is laid out
     * again.
     */
    private final ViewTreeObserver.OnPreDrawListener mSearchModePreDrawListener = () -> !refreshSearchMode();

    public NewAgentChatEditTextBottomView(Context context) {
        this(context, null);
    }

    public NewAgentChatEditTextBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the inflated layout a child of this LinearLayout.
        binding = LayoutNewAgentEdittextViewBinding.inflate(LayoutInflater.from(context), this, true);
        mTvDeepThinking = binding.getRoot().findViewById(R.id.tv_deep_thinking);
        initRecyclerViews();
        initListeners();
        // Sets the first icon: with an empty box it is the disabled one.
        refreshSendButton();
    }

    private void initRecyclerViews() {
        // One bean per title; the titles are turned into strings here, once, at construction.
        List<AiChatSmartBottomFunctionBean> agents = new ArrayList<>();
        for (int title : AGENT_TITLES) {
            agents.add(new AiChatSmartBottomFunctionBean(getContext().getString(title)));
        }
        // Created with no data; setData below fills it after the layout manager and adapter are
        // attached.
        AiCharAssistantAdapter assistantAdapter = new AiCharAssistantAdapter(getContext(), R.layout.item_ai_char_assistant, null);
        assistantAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<AiChatSmartBottomFunctionBean>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {
                if (mAssistantItemClickListener != null) {
                    // The agent's function id is handed on as o.
                    mAssistantItemClickListener.onItemClick(holder, position, itemData, AGENT_IDS[position]);
                }
                // Checked right after the host handles the tap, so a function id the host just
                // changed shows in the search mode without waiting for the pre-draw check.
                refreshSearchMode();
            }

            @Override
            public void onItemLongClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {
                if (mAssistantItemClickListener != null) {
                    mAssistantItemClickListener.onItemLongClick(holder, position, itemData, AGENT_IDS[position]);
                }
            }
        });
        binding.assistantRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.assistantRecyclerView.setAdapter(assistantAdapter);
        assistantAdapter.setData(agents);

        mBottomFunctionAdapter = new AiCharAssistantAdapter(getContext(), R.layout.item_ai_char_assistant, null);
        mBottomFunctionAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener<AiChatSmartBottomFunctionBean>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {
                if (mListener != null) {
                    // Only the row position is reported; it indexes the list given to
                    // setBottomFunction.
                    mListener.onBottomFunctionListener(position);
                }
            }

            @Override
            public void onItemLongClick(BaseViewHolder holder, int position, AiChatSmartBottomFunctionBean itemData, Object o) {

            }
        });
        binding.bottomRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.bottomRecyclerView.setAdapter(mBottomFunctionAdapter);
    }

    private void initListeners() {
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit so the icon follows whether there is text.
                refreshSendButton();
            }
        });
        //发送 / 暂停
        binding.ivSend.setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            if (!isCanSend) {
                mListener.onPauseListener();
                return;
            }
            String content = binding.editText.getText().toString().trim();
            // Both gates apply: nothing is sent while the previous send is incomplete or the
            // trimmed text is empty. The text stays in the box for the host to clear.
            if (isSendComplete && !content.isEmpty()) {
                mListener.onSendListener(content);
            }
        });
        //附件
        binding.ivAttachments.setOnClickListener(v -> binding.attachmentLinearLayout.setVisibility(
                binding.attachmentLinearLayout.getVisibility() == VISIBLE ? GONE : VISIBLE));
        binding.tvFile.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelectFileListener();
            }
        });
        binding.tvPicture.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelectPictureListener();
            }
        });
        binding.tvPhotos.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelectPhotosListener();
            }
        });
        binding.imageViewDismiss.setOnClickListener(v -> {
            // The preview is hidden before the host is told, so it disappears even with no
            // listener set.
            binding.customImageGroupView.setVisibility(GONE);
            if (mListener != null) {
                mListener.onDeleteAttachmentsListenerListener();
            }
        });
        //深度思考
        mTvDeepThinking.setOnClickListener(v -> {
            // The chip's look and the reported value come from the same toggled flag, so they stay
            // in step.
            isDeepThinking = !isDeepThinking;
            mTvDeepThinking.setBackgroundResource(isDeepThinking ? R.drawable.bg_new_agent_chip_selected : R.drawable.bg_new_agent_chip);
            mTvDeepThinking.setTextColor(ContextCompat.getColor(getContext(), isDeepThinking ? R.color.color_4485FC : R.color.color_333333));
            if (mListener != null) {
                mListener.onDeepThinking(isDeepThinking);
            }
        });
        //数据源选择（智能体 6、8）
        binding.mSearchModeSelectorView.setOnClickListener(v -> showSelectDataPopup());
        binding.tvPhone.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCallPhoneListener();
            }
        });
        //语音输入 / 键盘输入
        binding.ivSpeak.setOnClickListener(v -> setVoiceInput(true));
        binding.ivEditText.setOnClickListener(v -> setVoiceInput(false));
        // Press-and-hold recording: a press starts it, moving outside the button switches the hint
        // to cancel, and a release or cancel hides the animation.
        binding.tvSpeak.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    binding.tvVoiceHint.setText(R.string.chat_input_voice_hint);
                    binding.linearLayoutTalkingAnimation.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onIsTalking();
                    }
                    // Returning true on down is needed to receive the move and up events that
                    // follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    binding.tvVoiceHint.setText(isOutside(v, event) ? R.string.chat_input_voice_cancel_hint : R.string.chat_input_voice_hint);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    binding.linearLayoutTalkingAnimation.setVisibility(GONE);
                    // Only a cancel event, or a release outside the button, reports
                    // onCancelTalking; a release inside the button sends no callback from here.
                    if ((event.getAction() == MotionEvent.ACTION_CANCEL || isOutside(v, event)) && mListener != null) {
                        mListener.onCancelTalking();
                    }
                    return true;
            }
            // Other actions are not consumed.
            return false;
        });
        //中英切换
        binding.ivHandover.setOnClickListener(v -> {
            // The two labels swap together: true shows English then Chinese, false the reverse;
            // the new flag is then reported.
            isTranslationType = !isTranslationType;
            binding.tvContentConversion1.setText(isTranslationType ? R.string.chat_input_english : R.string.chat_input_chinese);
            binding.tvContentConversion2.setText(isTranslationType ? R.string.chat_input_chinese : R.string.chat_input_english);
            if (mListener != null) {
                mListener.onSwitchingTranslationType(isTranslationType);
            }
        });
        //关闭翻译
        binding.getRoot().findViewById(R.id.iv_close_translation).setOnClickListener(v -> {
            // Hides the translation bar and brings the functions row back before telling the host.
            setShowResearchFunctionsEc(false);
            setShowBottomFunctionView(true);
            if (mListener != null) {
                mListener.onDisableTranslation();
            }
        });
        //展开 / 收起输入框
        binding.imageviewOpen.setOnClickListener(v -> {
            isInputOpen = !isInputOpen;
            // Open allows 6 to 10 lines; closed allows 1 to 4.
            binding.editText.setMinLines(isInputOpen ? 6 : 1);
            binding.editText.setMaxLines(isInputOpen ? 10 : 4);
        });
    }

    private boolean isOutside(View v, MotionEvent event) {
        // Coordinates are relative to the button, so anything below 0 or past its width or height
        // is outside; for example, x = -5 or y = height + 1 both count.
        return event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
    }

    /**
     * Swaps the text box for the hold-to-talk button and the speak icon for the keyboard icon;
     * each pair is always shown opposite to each other.
     */
    private void setVoiceInput(boolean voice) {
        binding.editText.setVisibility(voice ? GONE : VISIBLE);
        binding.tvSpeak.setVisibility(voice ? VISIBLE : GONE);
        binding.ivSpeak.setVisibility(voice ? GONE : VISIBLE);
        binding.ivEditText.setVisibility(voice ? VISIBLE : GONE);
        // The keyboard is hidden only when switching to voice; switching back does not show it.
        if (voice) {
            KeyboardUtils.hideSoftInput(binding.editText);
        }
    }

    /**
     * Opens the data-source picker at the shown mode. The picked sources are kept for the current
     * function, and the picked mode is shown.
     */
    private void showSelectDataPopup() {
        // Read before the popup opens, so the picked sources are stored under the id that was
        // current when it opened.
        int functionId = getFunctionId();
        ConfirmationSelectDataPopupWindow popupWindow = new ConfirmationSelectDataPopupWindow(getContext(), binding.mSearchModeSelectorView.getSelectedIndex());
        popupWindow.setListener(new ConfirmationSelectDataPopupWindow.onListener() {
            @Override
            public void OnListener(List<String> select) {
                // A new AiChatDataManager is made for each pick and given the captured id.
                new AiChatDataManager(getContext()).setSelectionLibrary(functionId, select);
            }

            @Override
            public void onModeSelected(int newIndex) {
                binding.mSearchModeSelectorView.setSelectedIndex(newIndex);
            }
        });
        new XPopup.Builder(getContext()).asCustom(popupWindow).show();
    }

    private int getFunctionId() {
        // 0 without a listener, which hides the search mode.
        return mFunctionIdListener == null ? 0 : mFunctionIdListener.getFunctionId();
    }

    /**
     * @return true when the search mode's visibility changed
     */
    private boolean refreshSearchMode() {
        int functionId = getFunctionId();
        int visibility = functionId == 6 || functionId == 8 ? VISIBLE : GONE;
        // Returning false when nothing changed lets the pre-draw listener allow the frame; only a
        // real change cancels one, so the relayout cannot repeat forever.
        if (binding.mSearchModeSelectorView.getVisibility() == visibility) {
            return false;
        }
        binding.mSearchModeSelectorView.setVisibility(visibility);
        return true;
    }

    private void refreshSendButton() {
        ImageView ivSend = binding.ivSend;
        // Pause wins. Otherwise the send icon needs both a completed previous send and non-blank
        // text; for example, text "  " gives the disabled icon.
        if (!isCanSend) {
            ivSend.setImageResource(R.mipmap.icon_new_agent_pause);
        } else if (isSendComplete && binding.editText.getText().toString().trim().length() > 0) {
            ivSend.setImageResource(R.mipmap.icon_new_agent_send);
        } else {
            ivSend.setImageResource(R.mipmap.icon_new_agent_send_disabled);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on every attach and removed on every detach, so repeated attach cycles do not
        // stack listeners.
        getViewTreeObserver().addOnPreDrawListener(mSearchModePreDrawListener);
        // If initKeyboardListener ran while the view was detached, the keyboard listener is
        // registered here instead.
        if (mKeyboardLayoutListener != null) {
            getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mSearchModePreDrawListener);
        if (mKeyboardLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    public void setSendContentListener(onChatBottomListener listener) {
        this.mListener = listener;
    }

    public void setOnGetFunctionIdkListener(OnGetFunctionIdListener listener) {
        this.mFunctionIdListener = listener;
        // Checked at once, since the new source may give a different function id.
        refreshSearchMode();
    }

    /**
     * Taps on the agents row; the agent's function id (Integer) comes as o.
     */
    public void setOnAssistantItemClickListener(BaseViewHolder.OnItemClickListener<AiChatSmartBottomFunctionBean> listener) {
        this.mAssistantItemClickListener = listener;
    }

    public void setBottomFunction(List<AiChatSmartBottomFunctionBean> list) {
        // Replaces the functions row; taps then report positions in this list.
        mBottomFunctionAdapter.setData(list);
    }

    /**
     * 科室（商务助手）
     */
    public void setTitleRightShow(boolean show) {
        binding.tvChoosingDepartment.setVisibility(show ? VISIBLE : GONE);
        // Also checks the search mode against the current function id.
        refreshSearchMode();
    }

    public void setShowAttachmentButton(boolean show) {
        binding.ivAttachments.setVisibility(show ? VISIBLE : GONE);
        // Hiding the button also closes the choices, so they cannot stay open without it.
        if (!show) {
            binding.attachmentLinearLayout.setVisibility(GONE);
        }
    }

    public void setSettingPhone(boolean show) {
        binding.tvPhone.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowBottomFunctionView(boolean show) {
        binding.bottomRecyclerView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowResearchFunctionsEc(boolean show) {
        binding.linResearchFunctionsEc.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Lifts the bar above the soft keyboard (true) or puts it back in place (false).
     */
    public void updateInputLayout(boolean keyboardShown) {
        // Only the bottom padding changes. mKeyboardHeight is 0 until a keyboard has been seen, so
        // calling this with true before then adds no padding.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), keyboardShown ? mKeyboardHeight : 0);
    }

    /**
     * Closes the attachment choices once one was picked.
     */
    public void setResetUploadAttachmentButton() {
        binding.attachmentLinearLayout.setVisibility(GONE);
    }

    public void setUploadSuccess() {
        binding.customImageGroupView.setVisibility(VISIBLE);
    }

    /**
     * Clears the attachment shown in the bar after a send.
     */
    public void setResetExternalResetAttachment() {
        binding.customImageGroupView.setVisibility(GONE);
        binding.attachmentLinearLayout.setVisibility(GONE);
    }

    public void setCanSendStatus(boolean canSend) {
        this.isCanSend = canSend;
        refreshSendButton();
    }

    public void setSendComplete(boolean complete) {
        this.isSendComplete = complete;
        // Rendered at once so the icon reflects the new gate.
        refreshSendButton();
    }

    public void setFocusable() {
        binding.editText.requestFocus();
        // Focus comes first so the keyboard opens for this edit text.
        KeyboardUtils.showSoftInput(binding.editText);
    }

    public void setEditTextContent() {
        binding.editText.setText("");
    }

    public EditText getEditText() {
        return binding.editText;
    }

    public void setBottomTextView(String content) {
        binding.editText.setText(content);
        // Moves the cursor to the end of the new text.
        binding.editText.setSelection(binding.editText.getText().length());
    }

    public void setKeyboardListener(boolean keyboardListener) {
        // Read on every keyboard change, so it can be switched while the listener is active.
        this.isKeyboardListener = keyboardListener;
    }

    /**
     * Watches layout changes to tell when the soft keyboard shows or hides; closes the attachment
     * choices when it shows and, if set to, lifts the bar above it.
     */
    public void initKeyboardListener() {
        // Calling this again does nothing, so only one listener is ever made.
        if (mKeyboardLayoutListener != null) {
            return;
        }
        mKeyboardLayoutListener = () -> {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            // Keyboard height is the part of the root view below the visible frame; for example, a
            // root of 2400 px with a frame bottom of 1500 gives 900.
            int height = getRootView().getHeight() - rect.bottom;
            // Gaps under 150dp below the visible frame are not counted as a keyboard.
            boolean shown = height > ConvertUtils.dp2px(150);
            // Global layout fires often; acting only when the state changes avoids repeated
            // padding updates.
            if (shown == isKeyboardShown) {
                return;
            }
            isKeyboardShown = shown;
            mKeyboardHeight = shown ? height : 0;
            if (shown) {
                // The choices close when the keyboard opens even if the bar is not lifted.
                binding.attachmentLinearLayout.setVisibility(GONE);
            }
            if (isKeyboardListener) {
                updateInputLayout(shown);
            }
        };
        // If the view is not yet attached, onAttachedToWindow registers the listener instead.
        if (isAttachedToWindow()) {
            getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
    }
}
