/*
 * Carries an event id plus optional payload fields, with Lombok generating a getter and setter for
 * each. Fields not set by a constructor or setter keep their defaults: 0 for ints and null for the
 * others.
 */
package com.yf.module_data.event;

import lombok.Getter;
import lombok.Setter;

/**
 * EventBus event. id tells the subscribers what happened; the other fields carry what that id needs.
 */
@Getter
@Setter
public class EventMessageBean {

    private int id;
    private String message;
    private int messages;
    private Object object;
    private Object object1;
    private Object object2;
    private Object object3;
    private int startTime;
    private int endTime;
    private String language;

    public EventMessageBean(int id) {
        this.id = id;
    }

    public EventMessageBean(int id, int messages) {
        this.id = id;
        this.messages = messages;
    }
}
