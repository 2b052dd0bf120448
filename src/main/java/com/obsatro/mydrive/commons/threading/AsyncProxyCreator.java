/*
 * Wraps an object in a dynamic proxy that implements every interface of its class and
 * superclasses, and hands each void method call to a NamedQueue. The call returns at once, and the
 * real method runs later on the queue's executor. hashCode, toString and equals are answered
 * synchronously from the wrapped object. Any other method with a non-void return type throws
 * IllegalArgumentException on the caller's thread. Exceptions raised while a queued call runs are
 * logged and never reach the caller.
 */
package com.obsatro.mydrive.commons.threading;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

/*
 * Creates asynchronous proxy base on the provided interface. The proxy takes one
 * parameter, which is an object implementing a particular interface.
 * The methods in the passed instance are executed asynchronously, which means
 * that they will be executed on the queue provided as the second argument. As
 * the first argument any class can be passed, only the interfaces of that class
 * will be visible from the outside of the proxy.
 *
 * Major limitation: the methods of the object can accept parameters, but they
 * must return void.
 *
 */
@Log(tag = "AsyncProxyCreator")
public final class AsyncProxyCreator {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private AsyncProxyCreator() {
    }

    /**
     * The proxy implements interfaces only; a caller that binds T to a concrete class gets a
     * ClassCastException where the result is assigned, because the cast to T is erased here.
     */
    public static <T> T createAsyncProxy(T instance, NamedQueue namedQueue) {
        return (T) Proxy.newProxyInstance(
                instance.getClass().getClassLoader(),
                getAllInterfaces(instance.getClass()),
                new AsyncProxyCreator.AsyncInvocationHandler<T>(instance, namedQueue)
        );
    }

    /**
     * Collects the interfaces into a set first because Proxy.newProxyInstance rejects an array
     * that names the same interface twice, which happens when a class and its superclass both
     * implement it.
     */
    private static Class<?>[] getAllInterfaces(Class<?> clazz) {
        Preconditions.checkArgument(clazz != null);

        Set<Class<?>> interfaceSet = Sets.newHashSet();
        getAllInterfacesRecursive(clazz, interfaceSet);
        return interfaceSet.toArray(new Class[0]);
    }

    private static void getAllInterfacesRecursive(Class<?> clazz, Set<Class<?>> interfaceSet) {
        while (clazz != null) {
            Class<?>[] clazzInterfaces = clazz.getInterfaces();
            for (Class<?> interface_ : clazzInterfaces) {
                interfaceSet.add(interface_);
                getAllInterfacesRecursive(interface_, interfaceSet);
            }

            clazz = clazz.getSuperclass();
        }
    }

    private static class AsyncInvocationHandler<T> implements InvocationHandler {

        /**
         * The wrapped object on which each queued call is finally invoked.
         */
        private final T mSyncInterface;
        private final NamedQueue mNamedQueue;

        public AsyncInvocationHandler(T syncInterface, NamedQueue namedQueue) {
            mSyncInterface = syncInterface;
            mNamedQueue = namedQueue;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            if (isHashCodeMethod(method, args)) {
                return mSyncInterface.hashCode();
            } else if (isToStringMethod(method, args)) {
                return mSyncInterface.toString();
            } else if (isEqualsMethod(method, args)) {
                // Equal when compared with the proxy itself, or with anything the wrapped object
                // considers equal.
                return proxy == args[0] || mSyncInterface.equals(args[0]);
            }
            // Checked before queuing, because once the call is deferred the handler has no result
            // to give back.
            if (!method.getReturnType().equals(Void.TYPE)) {
                throw new IllegalArgumentException("It's impossible to use AsyncProxy with " +
                                                   "methods returning values, class=" +
                                                   mSyncInterface.getClass().toString() + " method=" +
                                                   method.getName());
            }
            mNamedQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the queue thread with the original arguments array; an exception
                        // thrown by the target arrives wrapped in InvocationTargetException and is
                        // only logged.
                        method.invoke(mSyncInterface, args);
                    } catch (IllegalArgumentException exception) {
                        Logger.e(exception, exception.getMessage());
                    } catch (IllegalAccessException exception) {
                        Logger.e(exception, exception.getMessage());
                    } catch (InvocationTargetException exception) {
                        Logger.e(exception, exception.getMessage());
                    }
                }
            });
            // The proxy ignores the return value of a void method, so null is enough.
            return null;
        }

        private boolean isEqualsMethod(Method method, Object[] args) {
            return isMethod(method, args, "equals", 1, boolean.class);
        }

        private boolean isToStringMethod(Method method, Object[] args) {
            return isMethod(method, args, "toString", 0, String.class);
        }

        private boolean isHashCodeMethod(Method method, Object[] args) {
            return isMethod(method, args, "hashCode", 0, int.class);
        }

        /**
         * For zero-argument methods the args array is not inspected, because the proxy passes null
         * rather than an empty array when a method has no parameters.
         */
        private boolean isMethod(Method method, Object[] args, String name, final int argsExpectedSize, Class returnType) {
            if (argsExpectedSize == 0) {
                return method.getName().equals(name) && method.getReturnType().equals(returnType);
            }
            return method.getName().equals(name)
                   && args.length == argsExpectedSize
                   && method.getReturnType().equals(returnType);
        }

    }

}
