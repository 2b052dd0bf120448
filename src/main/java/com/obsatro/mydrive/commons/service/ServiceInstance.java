/*
 * Holds one service slot: a name, declared type and priority fixed at construction, plus an
 * instance set later. isMatching compares types by identity, so a subtype never matches.
 */
package com.obsatro.mydrive.commons.service;

import com.obsatro.mydrive.commons.service.annotation.Produces;

import java.lang.reflect.Field;

/** Class holding the state of a service instance. */
public class ServiceInstance {
    private final String name;
    private final Class<?> clazz;
    private Object instance;
    private final int priority;

    public ServiceInstance(Field field) {
        this.name = field.getName();
        this.clazz = field.getType();
        // The field must carry Produces; otherwise getAnnotation returns null and this throws
        // NullPointerException.
        this.priority = field.getAnnotation(Produces.class).priority();
    }

    ServiceInstance(String name, Class<?> clazz, int priority) {
        this.name = name;
        this.clazz = clazz;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public Object getService() {
        return this.instance;
    }

    public void setService(Object instance) {
        this.instance = instance;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isMatching(Class<?> clazz) {
        return this.clazz == clazz;
    }

    public boolean isMatching(Class<?> clazz, int priority) {
        if (this.clazz != clazz) {
            return false;
        }
        // The comparison is strict: a slot with priority 5 matches a requested priority of 4 but
        // not 5.
        return this.priority > priority;
    }
}
