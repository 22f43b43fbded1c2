/*
 * Two lists, diseases and drugs, each entry an id with a name; Lombok @Data generates accessors
 * for the outer class and both nested classes.
 */
package com.example.infoxmed_android.bean;

import java.util.List;

import lombok.Data;

/**
 * Diseases and drugs recognised in an answer (message type 57).
 */
@Data
public class EntityRecognitionBean {

    private List<DiseasesBean> diseases;
    private List<DrugsBean> drugs;

    @Data
    public static class DiseasesBean {
        private String id;
        private String disease_name;
    }

    @Data
    public static class DrugsBean {
        private String id;
        private String med_name;
    }
}
