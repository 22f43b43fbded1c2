/*
 * Supplies only the 个人设置 title; the layout and back navigation come from TitledPageActivity.
 */
package com.example.infoxmed_android.activity.my;

/**
 * 个人设置: a titled screen opened from the My page.
 */
public class PersonalSettingsActivity extends TitledPageActivity {

    @Override
    protected String getPageTitle() {
        return "个人设置";
    }
}
