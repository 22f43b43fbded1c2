/*
 * contentData is an untyped list so the page can mix row classes such as HeadData and CommonData,
 * and readers must check each row's type by its position. certificationType starts as NONE rather
 * than null, and login and vip are plain flags.
 */
package com.example.infoxmed_android.bean.my;

import com.example.infoxmed_android.bean.HomeCustomMenuBean;

import java.util.List;

import lombok.Data;

/**
 * What the "My" page shows. contentData holds the rows in order: HeadData at 0, CommonData at 2.
 */
@Data
public class MyFragmentBean {

    private List<Object> contentData;
    private boolean login;
    private boolean vip;
    private CertificationType certificationType = CertificationType.NONE;

    public enum CertificationType {
        NURSE, TEACHING, RESEARCHER, ENTERPRISE, PHARMACIST, TECHNICIAN, STUDENT, DOCTOR, NONE
    }

    @Data
    public static class HeadData {
        private String name;
        private String headUrl;
        private boolean checkIn;
    }

    @Data
    public static class CommonData {
        private List<HomeCustomMenuBean.DataBean> data1;
    }
}
