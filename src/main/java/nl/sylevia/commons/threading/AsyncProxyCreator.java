/*
 * Wraps an object in a dynamic proxy that implements every interface of its class and its
 * superclasses, so that void calls made through the proxy run later on a NamedQueue instead of on
 * the caller's thread. createAsyncProxy collects the interfaces with getAllInterfaces and installs
 * an AsyncInvocationHandler. The handler answers hashCode, toString and equals at once from the
 * wrapped object and rejects methods that return a value. For every other call it queues a
 * Runnable that invokes the method reflectively, and it logs any failure instead of passing it
 * back to the caller.
 */
package nl.sylevia.commons.threading;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.logging.Logger;

@Log(tag = "AsyncProxyCreator")
public final class AsyncProxyCreator {

    private AsyncProxyCreator() {
    }

    public static <T> T createAsyncProxy(final T syncInterface, final NamedQueue namedQueue) {
        // The proxy implements only interfaces, so T has to be an interface type of the wrapped
        // object, or the caller's assignment of the result fails with a ClassCastException.
        return (T) Proxy.newProxyInstance(syncInterface.getClass().getClassLoader(),
                getAllInterfaces(syncInterface.getClass()), new AsyncInvocationHandler(syncInterface, namedQueue));
    }

    private static Class<?>[] getAllInterfaces(final Class<?> clazz) {
        Preconditions.checkArgument(clazz != null);

        // A set is used because the same interface can be reached through several classes or
        // parent interfaces, and Proxy.newProxyInstance rejects a repeated interface.
        final Set<Class<?>> interfaces = Sets.newHashSet();
        getAllInterfacesRecursive(clazz, interfaces);
        return interfaces.toArray(new Class<?>[0]);
    }

    private static void getAllInterfacesRecursive(Class<?> clazz, final Set<Class<?>> interfaces) {
        // For an interface argument getSuperclass returns null, so a recursive call on an
        // interface runs the loop once and only descends into its parent interfaces.
        while (clazz != null) {
            for (final Class<?> i : clazz.getInterfaces()) {
                interfaces.add(i);

                // and maybe the interface extends some more interfaces...
                getAllInterfacesRecursive(i, interfaces);
            }

            // walk up through the complete class hierarchy
            clazz = clazz.getSuperclass();
        }
    }

    private static class AsyncInvocationHandler<T> implements InvocationHandler {
        private final T mSyncInterface;
        private final NamedQueue mNamedQueue;

        public AsyncInvocationHandler(final T syncInterface, final NamedQueue namedQueue) {
            mSyncInterface = syncInterface;
            mNamedQueue = namedQueue;
        }

        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            if (isHashCodeMethod(method, args)) {
                return mSyncInterface.hashCode();
            } else if (isToStringMethod(method, args)) {
                return mSyncInterface.toString();
            } else if (isEqualsMethod(method, args)) {
                // The proxy is compared with itself first, because the wrapped object's equals
                // would only see the proxy and would normally answer false.
                return proxy == args[0] || mSyncInterface.equals(args[0]);
            }
            // The check happens on each call, not when the proxy is created, so a proxy with
            // non-void methods is built without error and fails only when such a method is called.
            if (!method.getReturnType().equals(Void.TYPE)) {
                throw new IllegalArgumentException("It's impossible to use AsyncProxy with methods returning values, class=" + mSyncInterface.getClass().toString() + " method=" + method.getName());
            }
            // The call is only queued here; if the queue has already been shut down,
            // NamedQueue.execute drops it with a warning and the method never runs.
            mNamedQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(mSyncInterface, args);
                    } catch (IllegalArgumentException e) {
                        Logger.e(e, e.getMessage());
                    } catch (IllegalAccessException e) {
                        Logger.e(e, e.getMessage());
                    } catch (InvocationTargetException e) {
                        Logger.e(e, e.getMessage());
                    }
                }
            });
            // Null is a valid result because only void methods get this far.
            return null;
        }

        private boolean isEqualsMethod(final Method method, final Object[] args) {
            return isMethod(method, args, "equals", 1, boolean.class);
        }

        private boolean isToStringMethod(final Method method, final Object[] args) {
            return isMethod(method, args, "toString", 0, String.class);
        }

        private boolean isHashCodeMethod(final Method method, final Object[] args) {
            return isMethod(method, args, "hashCode", 0, int.class);
        }

        private boolean isMethod(final Method method, final Object[] args, final String expectedMethodName,
                                 final int expectedParams, final Class<?> expectedReturnType) {
            boolean isMethod = true;
            // The argument count is skipped for zero-parameter methods because a proxy passes null
            // args to methods without parameters, and args.length would then throw.
            if (expectedParams == 0) {
                isMethod = method.getName().equals(expectedMethodName) && method.getReturnType().equals(expectedReturnType);
            } else {
                isMethod = method.getName().equals(expectedMethodName) && args.length == expectedParams && method.getReturnType().equals(expectedReturnType);
            }
            return isMethod;
        }
    }
}
