/*
 * A code plus a list of literature items. Only the nested DataBean is Serializable, so an item can
 * be put into a Bundle but the outer bean cannot.
 */
package com.example.infoxmed_android.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The literature list answer.
 */
@Data
public class LiteratureBean {

    private int code;
    private List<DataBean> data;

    /**
     * Serializable: selected items travel in a Bundle.
     */
    @Data
    public static class DataBean implements Serializable {
        private int id;
        private String title;
        private String author;
        private String source;
    }
}
