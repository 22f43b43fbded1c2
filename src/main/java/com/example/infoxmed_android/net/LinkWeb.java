package com.example.infoxmed_android.net;

/**
 * H5 page addresses.
 */
public class LinkWeb {
    /**
     * 活动中心，后面直接拼接 token
     */
    public static String activityHome = "https://h5.medapp.example/app-vue-h5pages/#/activity?token=";
}
