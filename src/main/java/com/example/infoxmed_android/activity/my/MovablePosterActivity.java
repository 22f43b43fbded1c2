/*
 * Supplies only the 积分中心 title; the layout, back icon and empty data step come from
 * TitledPageActivity.
 */
package com.example.infoxmed_android.activity.my;

/**
 * 积分中心: a titled screen opened from the My page.
 */
public class MovablePosterActivity extends TitledPageActivity {

    @Override
    protected String getPageTitle() {
        return "积分中心";
    }
}
