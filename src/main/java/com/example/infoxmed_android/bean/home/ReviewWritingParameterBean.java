/*
 * Holds one parameter entry, with accessors, equals, hashCode and toString generated by Lombok's
 * @Data. Each entry has an int type and requiredFields, title, key and value strings, and two
 * lists of second-level items: selectable options or title/hint pairs.
 */
package com.example.infoxmed_android.bean.home;

import java.util.List;

import lombok.Data;

@Data
public class ReviewWritingParameterBean {

    private int type;
    private int requiredFields;
    private String title;
    private String key;
    private String value;
    private List<ReviewWritingParameterLevelTwoSelectionBean> reviewWritingParameterLevelTwoSelectionBeans;
    private List<ReviewWritingParameterLevelTwoBean> reviewWritingParameterLevelTwoBeans;

    @Data
    public static class ReviewWritingParameterLevelTwoSelectionBean {
        private int selection;
        private String selectionTitle;
        /**
         * Options start enabled unless a setter clears this flag.
         */
        private boolean enable = true;
    }

    @Data
    public class ReviewWritingParameterLevelTwoBean {
        private String title;
        private String hintTitle;
    }

}
