/*
 * Holds only the numeric code; Lombok generates its accessors.
 */
package com.example.infoxmed_android.bean;

import lombok.Data;

/**
 * The remove-collect answer; code 0 means done.
 */
@Data
public class PharmacopoeiaBean {

    private int code;
}
