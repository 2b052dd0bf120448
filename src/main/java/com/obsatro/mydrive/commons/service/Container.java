package com.obsatro.mydrive.commons.service;

import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The service container. {@link Component} classes are registered by class and made at once;
 * plain services are registered as instances under a type. {@link #start()} activates the
 * components one by one, each as soon as what it {@link Consumes} is there: its public
 * {@code @Consumes} fields get the service of exactly their type with the highest priority (a
 * {@link Many} field gets every service of its element type, once each component producing that
 * type is active), then its {@code @Activate} methods run, then its public {@code @Produces}
 * fields (which may be set inside {@code @Activate}) become services for the others.
 * {@link #shutDown()} runs the {@code @Deactivate} methods in the reverse order of activation,
 * then the shutdown hooks. A service that no one provides is reported as a
 * {@link ComponentException}.
 */
public class Container {

    private final List<Object> mComponents = new ArrayList<>();
    private final List<Object> mActive = new ArrayList<>();
    private final List<ServiceInstance> mServices = new ArrayList<>();
    private final List<Runnable> mShutdownHooks = new ArrayList<>();

    public Container() {
    }

    /**
     * Makes an instance of the component class with its no-argument constructor.
     */
    public void register(Class<?> componentClass) {
        if (!componentClass.isAnnotationPresent(Component.class)) {
            throw new ComponentException(componentClass.getName() + " is not a @Component");
        }
        try {
            mComponents.add(componentClass.getConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw new ComponentException("Cannot create " + componentClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ComponentException("Cannot create " + componentClass.getName(), e);
        }
    }

    /**
     * Offers the instance to the components as a service of the given type.
     */
    public <T> void register(Class<T> type, T instance, int priority) {
        ServiceInstance service = new ServiceInstance(type.getName(), type, priority);
        service.setService(instance);
        mServices.add(service);
    }

    public void addShutdownHook(Runnable hook) {
        mShutdownHooks.add(hook);
    }

    /**
     * The service of exactly this type with the highest priority, or null when there is none.
     */
    public <T> T getService(Class<T> type) {
        ServiceInstance best = findBest(type);
        return best == null ? null : type.cast(best.getService());
    }

    public void start() {
        List<Object> waiting = new ArrayList<>(mComponents);
        while (!waiting.isEmpty()) {
            Object ready = null;
            for (Object component : waiting) {
                if (missingService(component, waiting) == null) {
                    ready = component;
                    break;
                }
            }
            if (ready == null) {
                Object component = waiting.get(0);
                throw new ComponentException("No service " + missingService(component, waiting).getTypeName()
                        + " for " + component.getClass().getName());
            }
            waiting.remove(ready);
            activate(ready);
        }
    }

    public void shutDown() {
        RuntimeException failure = null;
        List<Object> active = new ArrayList<>(mActive);
        Collections.reverse(active);
        for (Object component : active) {
            try {
                invokeAll(component, Deactivate.class);
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                }
            }
            mActive.remove(component);
        }
        for (Runnable hook : mShutdownHooks) {
            hook.run();
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * The first consumed type the component cannot get yet, or null when it can be activated. A
     * Many field waits for the other components that produce its element type.
     */
    private Type missingService(Object component, List<Object> waiting) {
        for (Field field : component.getClass().getFields()) {
            if (!field.isAnnotationPresent(Consumes.class)) {
                continue;
            }
            if (field.getType() == Many.class) {
                Class<?> element = manyElementType(field);
                for (Object other : waiting) {
                    if (other != component && produces(other, element)) {
                        return field.getGenericType();
                    }
                }
            } else if (findBest(field.getType()) == null) {
                return field.getType();
            }
        }
        return null;
    }

    private void activate(Object component) {
        for (Field field : component.getClass().getFields()) {
            if (field.isAnnotationPresent(Consumes.class)) {
                Object value = field.getType() == Many.class
                        ? new ServiceList(findAll(manyElementType(field)))
                        : findBest(field.getType()).getService();
                setField(field, component, value);
            }
        }
        invokeAll(component, Activate.class);
        mActive.add(component);
        for (Field field : component.getClass().getFields()) {
            if (field.isAnnotationPresent(Produces.class)) {
                Object value = getField(field, component);
                if (value != null) {
                    ServiceInstance service = new ServiceInstance(field);
                    service.setService(value);
                    mServices.add(service);
                }
            }
        }
    }

    private ServiceInstance findBest(Class<?> type) {
        ServiceInstance best = null;
        for (ServiceInstance service : mServices) {
            if (best == null ? service.isMatching(type) : service.isMatching(type, best.getPriority())) {
                best = service;
            }
        }
        return best;
    }

    /** Every service of the type, highest priority first. */
    private List<Object> findAll(Class<?> type) {
        List<ServiceInstance> matching = new ArrayList<>();
        for (ServiceInstance service : mServices) {
            if (service.isMatching(type)) {
                matching.add(service);
            }
        }
        Collections.sort(matching, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        List<Object> services = new ArrayList<>();
        for (ServiceInstance service : matching) {
            services.add(service.getService());
        }
        return services;
    }

    private static boolean produces(Object component, Class<?> type) {
        for (Field field : component.getClass().getFields()) {
            if (field.isAnnotationPresent(Produces.class) && field.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> manyElementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return (Class<?>) element;
            }
            if (element instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) element).getRawType();
            }
        }
        throw new ComponentException("Many field " + field.getName() + " needs a service type");
    }

    private static void invokeAll(Object component, Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Method method : component.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                try {
                    method.invoke(component);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof ComponentException) {
                        throw (ComponentException) cause;
                    }
                    throw new ComponentException(component.getClass().getName() + "." + method.getName()
                            + " failed", cause);
                } catch (IllegalAccessException e) {
                    throw new ComponentException("Cannot call " + method, e);
                }
            }
        }
    }

    private static void setField(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new ComponentException("Cannot set " + field, e);
        }
    }

    private static Object getField(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new ComponentException("Cannot read " + field, e);
        }
    }

    /** What a Many field receives. */
    private static final class ServiceList implements Many<Object> {
        private final List<Object> mServices;

        ServiceList(List<Object> services) {
            mServices = Collections.unmodifiableList(services);
        }

        @Override
        public Iterator<Object> iterator() {
            return mServices.iterator();
        }
    }
}
