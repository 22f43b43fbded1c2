/*
 * The nesting has sources in data, each source with a title and matched sentences whose ids the
 * answer links use, beside a top-level count. Lombok @Data generates accessors at every level.
 */
package com.example.infoxmed_android.bean.home.ai;

import java.util.List;

import lombok.Data;

/**
 * Evidence behind an answer (message type 50). number is how many items the source found.
 */
@Data
public class WSResponseEvidenceAgentsListBean {

    private int number;
    private List<DataBean> data;

    @Data
    public static class DataBean {
        private String title;
        private List<MatchSentencesBean> match_sentences;

        /**
         * id is what the answer's markdown links point to.
         */
        @Data
        public static class MatchSentencesBean {
            private String id;
        }
    }
}
