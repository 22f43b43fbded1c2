/*
 * Stores one bubble's data as fields with Lombok getters and setters. content and attachment are
 * typed Object, so each reader decides what they hold. Fields left unset stay 0, false or null.
 */
package com.yf.module_data.home.ai;

import lombok.Getter;
import lombok.Setter;

/**
 * A chat bubble of the function chat screen. messageId holds the session id.
 */
@Getter
@Setter
public class ChartMessageBean {

    private String messageId;
    private String linkId;
    private int functionId;
    private int functionType;
    private int messageType;
    private String title;
    private String headUrl;
    /**
     * The question this bubble answers.
     */
    private String sendContent;
    private Object content;
    private Object attachment;
    private int isNew;
    private boolean stop;
    private boolean need;
    /**
     * Only the newest outline keeps its edit/generate buttons; older ones are turned off.
     */
    private boolean showEditAndGenerate = true;
    private String workFlowTopHint;
    private String workFlowBottomHint;
}
