/*
 * Supplies its own empty-state layout and the 我的PPT string title to TitledPageActivity, which adds
 * the back-icon title bar and loads no data.
 */
package com.example.infoxmed_android.activity.home;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.my.TitledPageActivity;

/**
 * 我的PPT：a title bar over the empty state; no PPT list is loaded.
 */
public class DocumentPPTActivity extends TitledPageActivity {

    /**
     * Replaces the parent's shared plain layout with the PPT empty-state layout.
     */
    @Override
    public int intiLayout() {
        return R.layout.activity_document_ppt;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.chat_activity_document_ppt_title);
    }
}
