/*
 * A titled group of entries, each with a title, a key and a selected flag; Lombok @Data generates
 * the accessors.
 */
package com.example.infoxmed_android.bean.home;

import java.util.List;

import lombok.Data;

/**
 * A group of data sources of the data-source picker (raw/confirmable).
 */
@Data
public class ConfirmationSelectDataBean {

    private String title;
    private List<DataBean> selectDataBeans;

    @Data
    public static class DataBean {
        private String title;
        private String key;
        private boolean selected;
    }
}
