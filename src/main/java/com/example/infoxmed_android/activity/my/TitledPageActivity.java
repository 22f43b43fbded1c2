/*
 * Base for screens that are just a layout under a title bar. Subclasses give the title and may
 * override the shared plain layout; the back icon finishes the activity.
 */
package com.example.infoxmed_android.activity.my;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.util.TitleBuilder;

/**
 * A titled screen opened from the My page (and 我的PPT); the back icon closes it.
 */
public abstract class TitledPageActivity extends BaseActivity {

    protected abstract String getPageTitle();

    @Override
    public int intiLayout() {
        return R.layout.activity_my_plain_page;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText(getPageTitle())
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(v -> finish());
    }

    /**
     * Nothing to load; subclasses inherit this empty step unless they override it.
     */
    @Override
    public void initData() {
    }
}
