// Stand-in for the Parse LiveQuery Android client's per-query handle (not served by any registry).
package com.parse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Only event callbacks can be registered on this handle. The library's handle also takes
 * subscribe, unsubscribe and error callbacks, which this stub has no way to register or fire.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private final ParseQuery<T> query;
    private final int requestId;
    private final List<HandleEventsCallback<T>> eventsCallbacks = new ArrayList<>();
    private final Map<Event, List<HandleEventCallback<T>>> eventCallbacks = new EnumMap<>(Event.class);

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        synchronized (this) {
            eventsCallbacks.add(callback);
        }
        return this;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        synchronized (this) {
            List<HandleEventCallback<T>> list = eventCallbacks.get(event);
            if (list == null) {
                list = new ArrayList<>();
                eventCallbacks.put(event, list);
            }
            list.add(callback);
        }
        return this;
    }

    public int getRequestId() {
        return requestId;
    }

    ParseQuery<T> getQuery() {
        return query;
    }

    void didReceiveEvent(Event event, T object) {
        List<HandleEventsCallback<T>> all;
        List<HandleEventCallback<T>> single;
        synchronized (this) {
            all = new ArrayList<>(eventsCallbacks);
            List<HandleEventCallback<T>> list = eventCallbacks.get(event);
            single = list == null ? new ArrayList<HandleEventCallback<T>>() : new ArrayList<>(list);
        }
        for (HandleEventsCallback<T> callback : all) {
            callback.onEvents(query, event, object);
        }
        for (HandleEventCallback<T> callback : single) {
            callback.onEvent(query, object);
        }
    }
}
