package com.obsatro.mydrive.commons.eventbus;

import com.google.common.eventbus.EventBus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Guava event bus (handlers marked with {@code @Subscribe}) that also hands every new subscriber
 * the current state of the data models on it: a registered object whose methods carry
 * {@link ProvideCurrentStateEvent} is a state provider, and when any object registers, each
 * provider's current state (when not null) is delivered to that object alone, at once.
 */
public class StickyEventBus {

    /**
     * Marks a public no-argument method that returns the current state of its object.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ProvideCurrentStateEvent {
    }

    private final String mName;
    private final EventBus mEventBus;
    /** Registered providers and their state methods, in registration order. */
    private final Map<Object, List<Method>> mProviders = new LinkedHashMap<>();

    public StickyEventBus(String name) {
        mName = name;
        mEventBus = new EventBus(name);
    }

    public void register(Object subscriber) {
        List<Object> states = new ArrayList<>();
        synchronized (mProviders) {
            List<Method> stateMethods = findStateMethods(subscriber.getClass());
            if (!stateMethods.isEmpty()) {
                mProviders.put(subscriber, stateMethods);
            }
            for (Map.Entry<Object, List<Method>> provider : mProviders.entrySet()) {
                for (Method method : provider.getValue()) {
                    Object state = invoke(method, provider.getKey());
                    if (state != null) {
                        states.add(state);
                    }
                }
            }
            mEventBus.register(subscriber);
        }
        if (!states.isEmpty()) {
            // A bus of its own carries the states to the new subscriber only.
            EventBus direct = new EventBus(mName + "-current-state");
            direct.register(subscriber);
            for (Object state : states) {
                direct.post(state);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mProviders) {
            mProviders.remove(subscriber);
            mEventBus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        mEventBus.post(event);
    }

    private static List<Method> findStateMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(ProvideCurrentStateEvent.class) && method.getParameterTypes().length == 0
                    && !method.isBridge()) {
                methods.add(method);
            }
        }
        return methods;
    }

    private static Object invoke(Method method, Object target) {
        try {
            method.setAccessible(true);
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Current state of " + target + " not available", e.getCause());
        }
    }
}
