/*
 * Delivers Event objects to registered objects by reflection, with no filtering by type: every
 * subscriber that has a handler gets every event and must check event.type itself. register and
 * unregister change a shared list under the instance lock. post copies that list, looks up each
 * class's two handler methods once through methodsOf, and invokes them. If a handler throws, the
 * exception is logged and delivery goes on to the next subscriber.
 */
package com.event.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls a subscriber's public onEvent(Event) on the posting thread and its public
 * onEventMainThread(Event) on the main thread. A post runs over a snapshot of the subscribers,
 * because a receiver may register or unregister others while it handles the event.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * register refuses a subscriber already present by equals, so an object registered twice still
     * gets each event only once.
     */
    private final List<Object> subscribers = new ArrayList<Object>();
    /**
     * For each class, slot 0 holds onEvent and slot 1 holds onEventMainThread, or null where the
     * class lacks that method. Entries are never removed.
     */
    private final Map<Class<?>, Method[]> methodCache = new HashMap<Class<?>, Method[]>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Event event) {
        Object[] snapshot;
        synchronized (this) {
            snapshot = subscribers.toArray();
        }
        for (final Object subscriber : snapshot) {
            Method[] methods = methodsOf(subscriber.getClass());
            if (methods[0] != null) {
                invoke(methods[0], subscriber, event);
            }
            final Method main = methods[1];
            if (main != null) {
                // When post is called on the main thread, both methods run inline, onEvent first.
                // From any other thread, onEventMainThread is queued and runs after post has
                // returned.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(main, subscriber, event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(main, subscriber, event);
                        }
                    });
                }
            }
        }
    }

    private synchronized Method[] methodsOf(Class<?> cls) {
        Method[] methods = methodCache.get(cls);
        if (methods == null) {
            methods = new Method[] {find(cls, "onEvent"), find(cls, "onEventMainThread")};
            methodCache.put(cls, methods);
        }
        return methods;
    }

    private static Method find(Class<?> cls, String name) {
        try {
            // getMethod finds only public methods, inherited ones included. setAccessible lets a
            // public method declared in a non-public class be invoked from this package.
            Method m = cls.getMethod(name, Event.class);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void invoke(Method m, Object subscriber, Event event) {
        try {
            m.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // The exception the handler itself threw is unwrapped for the log.
            Log.e("xy", "event " + event.type + " failed in " + subscriber.getClass().getName(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e("xy", "event " + event.type + " not delivered", e);
        }
    }
}
