package com.example.infoxmed_android.activity.home;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.util.TitleBuilder;

/**
 * 我的PPT：a title bar over the empty state; no PPT list is loaded.
 */
public class DocumentPPTActivity extends BaseActivity {

    @Override
    public int intiLayout() {
        return R.layout.activity_document_ppt;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText(getString(R.string.chat_activity_document_ppt_title))
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(v -> finish());
    }

    @Override
    public void initData() {
    }
}
