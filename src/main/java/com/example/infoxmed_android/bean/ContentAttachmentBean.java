/*
 * Pairs the evidence lists of an answer with its recognised entities so both travel as one
 * attachment object. The constructor sets both fields without checks, so either may be null, and
 * Lombok @Data adds the accessors.
 */
package com.example.infoxmed_android.bean;

import com.example.infoxmed_android.bean.home.ai.WSResponseEvidenceAgentsListBean;

import java.util.List;

import lombok.Data;

/**
 * Attachment of an evidence answer: the evidence it links to and the recognised diseases and drugs.
 */
@Data
public class ContentAttachmentBean {

    private List<WSResponseEvidenceAgentsListBean> wsResponseEvidenceAgentsListBeanList;
    private EntityRecognitionBean entityRecognitionBean;

    public ContentAttachmentBean(List<WSResponseEvidenceAgentsListBean> wsResponseEvidenceAgentsListBeanList,
                                 EntityRecognitionBean entityRecognitionBean) {
        this.wsResponseEvidenceAgentsListBeanList = wsResponseEvidenceAgentsListBeanList;
        this.entityRecognitionBean = entityRecognitionBean;
    }
}
