/*
 * Not part of Otto: an addition beside the Otto library (com.squareup:otto), in its package to reach
 * its package-private finder. Otto finds the @Subscribe methods of a listener's own class only; the
 * app's base fragments and actions (BaseFragment, BaseEditFragment, EntityDeleteAction, ...) declare
 * theirs for every subclass, so this bus also finds the ones its superclasses declare.
 */
package com.squareup.otto;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InheritingBus extends Bus {

    private static final HandlerFinder FINDER = new HandlerFinder() {
        @Override
        public Map<Class<?>, EventProducer> findAllProducers(final Object listener) {
            return HandlerFinder.ANNOTATED.findAllProducers(listener);
        }

        @Override
        public Map<Class<?>, Set<EventHandler>> findAllSubscribers(final Object listener) {
            final Map<Class<?>, Set<EventHandler>> handlers = new HashMap<>();
            final Set<String> overridden = new HashSet<>();
            for (Class<?> c = listener.getClass(); c != null && !c.getName().startsWith("android.")
                    && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    final Class<?>[] types = method.getParameterTypes();
                    if (method.isAnnotationPresent(Subscribe.class) && !method.isBridge() && types.length == 1
                            && overridden.add(method.getName() + types[0].getName())) {
                        Set<EventHandler> set = handlers.get(types[0]);
                        if (set == null) {
                            set = new HashSet<>();
                            handlers.put(types[0], set);
                        }
                        set.add(new EventHandler(listener, method));
                    }
                }
            }
            return handlers;
        }
    };

    public InheritingBus() {
        super(ThreadEnforcer.MAIN, DEFAULT_IDENTIFIER, FINDER);
    }
}
