/*
 * Runs a task repeatedly, sleeping between attempts, until it reports success or the attempt limit
 * is passed, and returns whether the last attempt succeeded.
 */
package com.obsatro.mydrive.tomtomservices.util;

public final class RetryStrategy {

    private RetryStrategy() {
    }

    public interface RetryTask {
        /**
         * @return true if retry was successfull.
         */
        boolean runTask();
    }

    public static boolean retry(final RetryTask runnable,
                                final int amountOfRetries,
                                final long delayMillis) throws
                                                        InterruptedException {
        int retries = 0;
        boolean retrySuccessfull = false;
        while (shouldRetry(amountOfRetries, retries, retrySuccessfull)) {
            retries++;
            retrySuccessfull = runnable.runTask();
            // There is no sleep after a success or after the final attempt.
            if (shouldRetry(amountOfRetries, retries, retrySuccessfull)) {
                Thread.sleep(delayMillis);
            }
        }
        return retrySuccessfull;
    }

    private static boolean shouldRetry(final int amountOfRetries,
                                       final int currentRetries,
                                       final boolean success) {
        return !success && !maxReached(amountOfRetries, currentRetries);
    }

    private static boolean maxReached(final int amountOfRetries, final int currentRetries) {
        // The strict comparison gives amountOfRetries + 1 attempts: with 2 the task runs three
        // times with two sleeps, with 0 it runs once, and a negative limit runs nothing and
        // returns false.
        return currentRetries > amountOfRetries;
    }

}
