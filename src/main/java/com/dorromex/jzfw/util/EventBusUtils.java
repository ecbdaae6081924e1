package com.dorromex.jzfw.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the default EventBus.
 */
public class EventBusUtils {

    /**
     * A subscriber already registered is left as it is (views may run their set-up twice).
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // A subscriber that was never registered is skipped rather than handed to EventBus.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(EventMessage<?> event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The payload of a posted event: code tells subscribers which event it is, and data carries
     * its value and may be null.
     */
    public static class EventMessage<T> {

        private final int code;
        private final T data;

        public EventMessage(int code, T data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }
    }
}
