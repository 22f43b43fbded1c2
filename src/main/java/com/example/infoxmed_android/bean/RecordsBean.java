/*
 * Carries a question id, whether it was answered right, the user's answer and the answer key; the
 * constructor sets all four, and Lombok adds the accessors.
 */
package com.example.infoxmed_android.bean;

import lombok.Data;

/**
 * One answered question in the exercise record upload.
 */
@Data
public class RecordsBean {

    private int id;
    private int isRight;
    private String result;
    private String answerKey;

    public RecordsBean(int id, int isRight, String result, String answerKey) {
        this.id = id;
        this.isRight = isRight;
        this.result = result;
        this.answerKey = answerKey;
    }
}
