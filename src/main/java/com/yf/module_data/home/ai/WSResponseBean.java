/*
 * Gson fills each field from the JSON key of the same name; a key that is absent leaves its field
 * at 0 or null. Here ts is a long.
 */
package com.yf.module_data.home.ai;

import lombok.Getter;
import lombok.Setter;

/**
 * One message of the SSE stream, as Gson reads it. content and attachment are any JSON value.
 */
@Getter
@Setter
public class WSResponseBean {

    private String sessionId;
    private int functionId;
    private int messageType;
    private String linkId;
    private long ts;
    private Object content;
    private String reasoningContent;
    private Object attachment;
}
