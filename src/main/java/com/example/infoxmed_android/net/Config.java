/*
 * One shared instance gives the chat and reconnect SSE addresses; ChatDataManager.sendQuestion
 * opens its stream on the chat one.
 */
package com.example.infoxmed_android.net;

/**
 * SSE addresses, built from {@link Urls#BASEURL} when asked for.
 */
public class Config {

    private static final Config instance = new Config();

    public static Config getInstance() {
        return instance;
    }

    /**
     * 新对话的 SSE 地址
     */
    public String getNewSseUrl() {
        return Urls.BASEURL + "infoxmed20/sse/chat";
    }

    /**
     * 断点续传（重连）的 SSE 地址
     */
    public String getReconnectSseUrl() {
        return Urls.BASEURL + "infoxmed20/sse/reconnect";
    }
}
