/*
 * Uses @lombok.Data in full because the nested class is itself named Data, which would clash with
 * an import of lombok.Data. Here options are plain strings, unlike the option objects in
 * QuickExerciseOptionsBean.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

/**
 * The key-point exercise answer: a page of questions.
 */
@lombok.Data
public class QuickExerciseBean {

    private int code;
    private List<Data> data;

    @lombok.Data
    public static class Data {
        private int question_id;
        private int category_id;
        private String question_title;
        private int question_type;
        /**
         * Option texts such as "A. ...".
         */
        private List<String> options;
        private String answer_key;
        private String answer_parse;
    }
}
