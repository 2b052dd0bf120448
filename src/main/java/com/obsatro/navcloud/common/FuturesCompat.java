/*
 * Wraps Guava's transform and transformAsync, always passing the direct executor. The function
 * therefore runs on the thread that completes the input future, or at once on the caller's thread
 * if the future is already done.
 */
package com.obsatro.navcloud.common;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class FuturesCompat {

    public static <I, O> ListenableFuture<O> transformCompat(ListenableFuture<I> input, Function<? super I, ? extends O> function) {
        return Futures.transform(input, function, MoreExecutors.directExecutor());
    }

    public static <I, O> ListenableFuture<O> transformAsyncCompat(ListenableFuture<I> input, AsyncFunction<? super I, ? extends O> function) {
        return Futures.transformAsync(input, function, MoreExecutors.directExecutor());
    }
}
