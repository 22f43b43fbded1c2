/*
 * Subscribes itself to the default EventBus and appends each posted EventMessageBean to a list
 * that tests then query. It is used either as a JUnit rule, which registers before the test and
 * unregisters after it, or by calling register and unregister around the part to watch.
 */
package com.example.infoxmed_android;

import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Records the EventMessageBeans posted on the app's EventBus, in order: as a rule for the whole test,
 * or between register() and unregister(). It subscribes on the posting thread (ThreadMode.POSTING), so
 * an event is recorded when it is posted, from whichever thread posts it.
 */
public class EventRecorder extends ExternalResource {
    /**
     * Copy-on-write because posting threads add to the list while the test thread reads it.
     */
    public final List<EventMessageBean> posted = new CopyOnWriteArrayList<>();

    @Override
    protected void before() {
        register();
    }

    @Override
    protected void after() {
        unregister();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(EventMessageBean event) {
        // Every EventMessageBean posted reaches here, whatever its id.
        posted.add(event);
    }

    /** The ids of the recorded events, in order. */
    public List<Integer> ids() {
        // Posted ids 3, 7, 3 give [3, 7, 3].
        return posted.stream().map(EventMessageBean::getId).collect(Collectors.toList());
    }

    /** The recorded events with that id, in order. */
    public List<EventMessageBean> withId(int id) {
        // With those events, withId(3) gives the two id-3 events in posting order.
        return posted.stream().filter(e -> e.getId() == id).collect(Collectors.toList());
    }
}
