/*
 * The constructor fills only the question fields, so result, isRight, isCollect and isTag start at
 * their defaults, null and 0, and are set as the user works. ExamPaperNoAnswerFragment matches
 * result against the letters 'A', 'B' and so on, by the position of each option.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

/**
 * One question as it is practised: the question, the user's answer and its marks.
 */
@lombok.Data
public class QuickExerciseOptionsBean {

    private int id;
    private String title;
    private int type;
    private List<Data> options;
    private String answer_key;
    private String answer_parse;
    /**
     * The user's answer, null until answered.
     */
    private String result;
    private int isRight;
    private int isCollect;
    private int isTag;

    public QuickExerciseOptionsBean(int id, String title, int type, List<Data> options, String answer_key, String answer_parse) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.options = options;
        this.answer_key = answer_key;
        this.answer_parse = answer_parse;
    }

    @lombok.Data
    public static class Data {
        private String title;
    }
}
