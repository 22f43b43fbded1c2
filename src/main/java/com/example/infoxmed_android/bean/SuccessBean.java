/*
 * Lombok @Data adds accessors for code and msg.
 */
package com.example.infoxmed_android.bean;

import lombok.Data;

/**
 * A plain {code, msg} answer.
 */
@Data
public class SuccessBean {

    private int code;
    private String msg;
}
