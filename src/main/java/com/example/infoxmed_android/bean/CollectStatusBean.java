/*
 * Lombok @Data generates the getter and setter for code.
 */
package com.example.infoxmed_android.bean;

import lombok.Data;

/** Gson target of the add-collect answer; code 0 means done. */
@Data
public class CollectStatusBean {

    private int code;
}
