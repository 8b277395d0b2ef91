package com.evvinex.caredroid.careapp.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the application event bus. The bus adds a check against the main thread: when called
 * from another thread, the call is posted to the UI thread instead. It also delivers to the
 * subscriber methods a registered object inherits (the base fragments hold them), which the
 * bus it extends finds only on the object's own class.
 */
public final class EventProvider {

    /** No-args constructor to prevent default ones. */
    private EventProvider() {
    }

    /**
     * A single shared instance, so every poster and subscriber goes through the same bus.
     */
    private static final AndroidBus bus = new AndroidBus();

    public static Bus getBus() {
        return bus;
    }

    static class AndroidBus extends Bus {

        /**
         * Bound to the main looper, so anything posted through it runs on the UI thread whatever
         * thread created the bus.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Registered object -> the subscriber methods its superclasses declare. */
        private final Map<Object, List<Method>> inherited = new LinkedHashMap<>();

        private AndroidBus() {
        }

        @Override
        public void register(final Object object) {
            super.register(object);
            final List<Method> methods = new ArrayList<>();
            for (Class<?> c = object.getClass().getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                            && !isOverridden(object.getClass(), c, method)) {
                        method.setAccessible(true);
                        methods.add(method);
                    }
                }
            }
            if (!methods.isEmpty()) {
                inherited.put(object, methods);
            }
        }

        @Override
        public void unregister(final Object object) {
            super.unregister(object);
            inherited.remove(object);
        }

        /** Whether a class below <b>declaring</b> declares the method again (the bus then calls that one). */
        private static boolean isOverridden(final Class<?> clazz, final Class<?> declaring, final Method method) {
            for (Class<?> c = clazz; c != declaring; c = c.getSuperclass()) {
                try {
                    c.getDeclaredMethod(method.getName(), method.getParameterTypes());
                    return true;
                } catch (NoSuchMethodException e) {
                    // not declared here
                }
            }
            return false;
        }

        /**
         * Runs the bus call directly when on the main thread, otherwise re-posts it on the main thread.
         * @param event the event handed to the bus
         */
        @Override
        public final void post(final Object event) {
            // Compares loopers rather than thread ids. A background thread with no looper gets
            // null here, so it takes the re-post branch.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
                for (Map.Entry<Object, List<Method>> entry : new ArrayList<>(inherited.entrySet())) {
                    for (Method method : entry.getValue()) {
                        if (method.getParameterTypes()[0].isInstance(event) && inherited.containsKey(entry.getKey())) {
                            try {
                                method.invoke(entry.getKey(), event);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to " + method, e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            } else {
                // Posting is asynchronous, so an event sent from a background thread reaches the
                // bus after this call returns, in handler order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the override again, which now runs on the main looper and goes
                        // straight to the super call. It cannot loop.
                        post(event);
                    }
                });
            }
        }

    }

}
