package com.example.infoxmed_android.adapter.home.chat;

/**
 * Taps inside a chat list row, reported by RecyclerviewChatAdapter and ChatAdapter to their screen.
 */
public interface OnAiItemClickListener {
    void onItemPPTClick(String attachment, String key);

    /**
     * A suggested question was tapped; content is its text.
     */
    void onItemQuestionClick(String content);

    void onPracticeSiteClick();

    void onStartPracticingClick();

    void onTemplateRefresh();
}
