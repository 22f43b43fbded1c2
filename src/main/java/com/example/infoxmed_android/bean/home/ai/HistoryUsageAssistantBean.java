/*
 * Pairs a functionId with its title; Lombok generates the accessors.
 */
package com.example.infoxmed_android.bean.home.ai;

import lombok.Data;

/**
 * An assistant in the recently-used list.
 */
@Data
public class HistoryUsageAssistantBean {

    private int functionId;
    private String title;
}
