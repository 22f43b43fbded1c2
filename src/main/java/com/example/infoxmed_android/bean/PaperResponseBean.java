/*
 * A list of papers, each with a title and a link; Lombok @Data supplies the accessors.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

import lombok.Data;

/**
 * Papers found for "查找原文"; each link ends in "id=N".
 */
@Data
public class PaperResponseBean {

    private List<PaperBean> papers;

    @Data
    public static class PaperBean {
        private String title;
        private String link;
    }
}
