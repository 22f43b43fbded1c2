/*
 * Lombok's @Data gives every field a getter and setter, plus equals, hashCode and toString over
 * all four fields.
 */
package com.yf.module_data.home.ai;

import lombok.Data;

/**
 * A function button under the agent's input box.
 */
@Data
public class AiChatSmartBottomFunctionBean {

    private String content;
    private String iconUrl;
    private boolean check;
    private boolean click;

    /**
     * check and click start false.
     */
    public AiChatSmartBottomFunctionBean(String content) {
        this.content = content;
    }
}
