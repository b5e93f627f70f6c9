package com.event.bus;

import java.util.HashMap;
import java.util.Map;

/**
 * One bus message: its type and the values the receiver reads by key.
 */
public final class Event {
    public final EventType type;
    public final Map<String, Object> data = new HashMap<String, Object>();

    private Event(EventType type) {
        this.type = type;
    }

    public static Event create(EventType type) {
        return new Event(type);
    }
}
