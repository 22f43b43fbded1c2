/*
 * Bottom input bar of the function chat that inflates its layout into itself and wires an edit
 * text to a send button. refreshSendButton recomputes the button image after every text change and
 * every setCanSendStatus call: pause while a reply is pending, send when the trimmed text is
 * non-empty, disabled otherwise. A tap calls onPauseListener while a reply is pending, or
 * onSendListener with the trimmed text. Only those two members of onChatBottomListener are called
 * here. The text is not cleared on send; the host calls setEditTextContent for that.
 */
package com.example.infoxmed_android.weight.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.example.infoxmed_android.R;

/**
 * Describe:   功能聊天底部输入栏
 * Input of the function chat screen: an edit text and a send button that turns into a pause
 * button while a reply is pending.
 */
public class CustomChatEditTextBottomView extends LinearLayout {

    public interface onChatBottomListener {
        void onSendListener(String content);

        void onPauseListener();

        void onSelectFileListener();

        void onSelectPictureListener();

        void onSelectPhotosListener();

        void onDeleteAttachmentsListenerListener();

        void onDeepThinking(boolean isDeepThinking);

        void onBottomFunctionListener(int position);

        void onCancelTalking();

        void onIsTalking();

        void onCallPhoneListener();
    }

    private EditText mEtContent;
    private ImageView mIvSend;
    private onChatBottomListener mListener;
    /**
     * False while a reply is pending: the send button is then the pause button.
     */
    private boolean isCanSend = true;

    public CustomChatEditTextBottomView(Context context) {
        this(context, null);
    }

    public CustomChatEditTextBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's views inside this LinearLayout, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_chat_edittext_view, this, true);
        mEtContent = findViewById(R.id.et_content);
        mIvSend = findViewById(R.id.iv_send);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for setText from setEditTextContent, so clearing the box greys out the
                // button.
                refreshSendButton();
            }
        });
        mIvSend.setOnClickListener(v -> {
            // With no listener, a tap does nothing, not even pause.
            if (mListener == null) {
                return;
            }
            if (!isCanSend) {
                mListener.onPauseListener();
                return;
            }
            // Text is trimmed before the check, so whitespace-only input is never sent, and "  hi
            // " is sent as "hi".
            String content = mEtContent.getText().toString().trim();
            if (!content.isEmpty()) {
                mListener.onSendListener(content);
            }
        });
        // Sets the first image: an empty box with isCanSend true gives the disabled icon.
        refreshSendButton();
    }

    private void refreshSendButton() {
        // Pause takes priority over the text content.
        if (!isCanSend) {
            mIvSend.setImageResource(R.mipmap.icon_new_agent_pause);
        } else if (mEtContent.getText().toString().trim().length() > 0) {
            mIvSend.setImageResource(R.mipmap.icon_new_agent_send);
        } else {
            mIvSend.setImageResource(R.mipmap.icon_new_agent_send_disabled);
        }
    }

    public void setSendContentListener(onChatBottomListener listener) {
        this.mListener = listener;
    }

    public void setCanSendStatus(boolean canSend) {
        this.isCanSend = canSend;
        refreshSendButton();
    }

    public void setEditTextContent() {
        mEtContent.setText("");
    }
}
