/*
 * Each entry names a session by sessionId and carries its title, its last chat time and a
 * functionId; Lombok supplies the accessors.
 */
package com.example.infoxmed_android.bean.home.ai;

import java.util.List;

import lombok.Data;

/**
 * A page of the chat history list.
 */
@Data
public class ChatHistoryChildrenBean {

    private int code;
    private List<DataBean> data;

    @Data
    public static class DataBean {
        private String sessionId;
        private String sessionTitle;
        /**
         * Epoch millis.
         */
        private long lastChatTime;
        private int functionId;
    }
}
