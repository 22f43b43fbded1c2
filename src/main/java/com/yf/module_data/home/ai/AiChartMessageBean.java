/*
 * Holds one message as plain fields, with Lombok generating getters and setters. content and
 * attachment are typed Object, so any decoded value fits and each reader must check its type.
 */
package com.yf.module_data.home.ai;

import lombok.Getter;
import lombok.Setter;

/**
 * A chat bubble of the agent screen, and the message sent over SSE. messageId holds the session id.
 */
@Getter
@Setter
public class AiChartMessageBean {

    private String messageId;
    private String linkId;
    private int functionId;
    private int functionType;
    private int messageType;
    private String ts;
    private Object content;
    private Object attachment;
    private String userId;
    private int isNew;
    private String reasoningContent;
    private String headUrl;
    private String title;
    private boolean stop;
    /**
     * True for a bubble loaded from the chat history.
     */
    private boolean history;
}
