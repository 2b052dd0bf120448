/*
 * Runs a Callable or a Runnable up to a given number of times, trying again while the thrown
 * exception matches the retry list. It is built by a static create method, optionally given
 * exponential backoff, then run through retry, which returns the callable's result or null for a
 * runnable.
 */
package com.obsatro.navcloud.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class RetryableOperation<T> {

	private Runnable runnable;
	private Callable<T> callable;
	/**
	 * Milliseconds, multiplied into the sleep time only when exponential backoff is on.
	 */
	private int backoffInterval = 500;
	private boolean exponentialBackoff;

	public static <T> RetryableOperation<T> create(Callable<T> callable) {
		return new RetryableOperation<T>().withCallable(callable);
	}

	public static RetryableOperation<?> create(Runnable runnable) {
		return new RetryableOperation<Void>().withRunnable(runnable);
	}
	
	public T retry(int numTries, Class<? extends Exception>...retryOnExceptions) throws Exception {
		
		if (callable == null && runnable == null) {
			throw new IllegalStateException("Either runnable or callable must be set");
		}
		
		Set<Class<? extends Exception>> exceptions = new HashSet<Class<? extends Exception>>();
		exceptions.addAll(Arrays.asList(retryOnExceptions));
		
		// If numTries is zero or less, nothing runs and retry returns null.
		for (int i=0; i<numTries; i++) {
			try {
				
				if (exponentialBackoff && i > 0) {
					// The cast truncates before multiplying. With an interval of 500: attempt
					// index 1 sleeps (int)(1/2)=0 ms, index 2 sleeps (int)(3/2)*500=500 ms, index
					// 3 sleeps (int)(7/2)*500=1500 ms.
					Thread.sleep((int) ((Math.pow(2, i) - 1) / 2) * backoffInterval);
				}
				
				if (callable != null) {
					return callable.call();
				} else if (runnable != null) {
					runnable.run();
					// A runnable has no result, so success yields null.
					return null;
				}
				break;
			} catch (Exception e) {
				// With no exceptions listed, every exception is retried. Otherwise the exception must
				// be an instance of a listed class, so subclasses of a listed exception are retried too.
				if (exceptions.isEmpty() || isListed(exceptions, e)) {
					
					// last retry, throw the exception
					if (i == numTries-1) {
						// The final attempt rethrows the original exception unchanged.
						throw e;
					}
				} else {
					// An exception outside the list propagates at once, skipping any remaining
					// attempts.
					throw e;
				}
			}
		}
		
		return null;
	}

	private static boolean isListed(Set<Class<? extends Exception>> exceptions, Exception e) {
		for (Class<? extends Exception> listed : exceptions) {
			if (listed.isInstance(e)) {
				return true;
			}
		}
		return false;
	}

	private RetryableOperation<T> withCallable(Callable<T> callable) {
		this.callable = callable;
		return this;
	}
	
	private RetryableOperation<T> withRunnable(Runnable runnable) {
		this.runnable = runnable;
		return this;
	}
	
	public RetryableOperation<T> withExponentialBackoff(int backOffInterval) {
		this.exponentialBackoff = true;
		this.backoffInterval = backOffInterval;
		return this;
	}
}
