/*
 * Supplies only the 我的创作 title; everything else is inherited from TitledPageActivity unchanged.
 */
package com.example.infoxmed_android.activity.my;

/**
 * 我的创作: a titled screen opened from the My page.
 */
public class MyCreationHomeActivity extends TitledPageActivity {

    @Override
    protected String getPageTitle() {
        return "我的创作";
    }
}
