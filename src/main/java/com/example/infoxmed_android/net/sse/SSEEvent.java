/*
 * Immutable value for one server-sent event. The shorter constructors leave the id and the data
 * null, and only the type and the data have getters, so the id is held but never read back.
 */
package com.example.infoxmed_android.net.sse;

/**
 * One event of an SSE stream read by {@link ChatSSEClient}: its type, an optional id and the data.
 */
public class SSEEvent {

    /**
     * Names of the event kinds. Which one is raised, and when, is decided by the code that reads
     * the stream.
     */
    public enum EventType {
        OPEN, SENT_SUCCESS, LINKID, END_MESSAGE, CANCEL, MESSAGE, ERROR, CLOSED
    }

    private final EventType type;
    private final String id;
    private final String data;

    public SSEEvent(EventType type) {
        this(type, null, null);
    }

    public SSEEvent(EventType type, String data) {
        this(type, null, data);
    }

    public SSEEvent(EventType type, String id, String data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
