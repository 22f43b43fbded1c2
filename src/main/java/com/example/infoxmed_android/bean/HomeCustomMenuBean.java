/*
 * Menu entries with a title, icon, number and group; Lombok @Data generates the accessors, and
 * MyFragmentBean.CommonData reuses DataBean.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

import lombok.Data;

/**
 * The user's function menu.
 */
@Data
public class HomeCustomMenuBean {

    private List<DataBean> data;

    @Data
    public static class DataBean {
        private String title;
        private String icon;
        private int number;
        /**
         * "我的内容" or another group name.
         */
        private String group;
    }
}
