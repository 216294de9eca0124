package com.mellelix.co.react.event;

/**
 * A message for the React Native side: an event key ("awesome_cancel" or "awesome_getlink")
 * followed by its payload.
 */
public class ReactEvent {
    /**
     * Key and payload share this one string and are fixed at construction, so build a new event
     * for each post.
     */
    private final String message;

    public ReactEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
