package com.mellelix.co.react;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide bus that carries {@link com.mellelix.co.react.event.ReactEvent}s from the native
 * side to the screen that forwards them to React Native (SplashActivity).
 */
public class ReactEventBus {
    private static ReactEventBus instance;
    /**
     * Built on its own instead of EventBus.getDefault(), so subscribers on the default bus never
     * see these events.
     */
    private final EventBus bus = EventBus.builder().build();

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized ReactEventBus getInstance() {
        if (instance == null) {
            instance = new ReactEventBus();
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        // The event is not sticky. It reaches only subscribers registered at the moment of
        // posting.
        bus.post(event);
    }
}
