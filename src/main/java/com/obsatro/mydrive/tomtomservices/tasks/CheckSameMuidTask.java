/*
 * Asks the connected PND for its hello, with retries, and compares the MUID it reports with the
 * one held in the BackEndSession. The retry task stores each attempt in mHelloResult, so
 * determineHelloSuccess inspects the last attempt. When that hello is usable, its device details
 * are written into the session after the comparison.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndHelloRequestTask;
import com.obsatro.mydrive.pndconnection.xml.pnd.hello.PndHello;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;
import com.obsatro.mydrive.tomtomservices.util.RetryStrategy;

import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.Logger;

public class CheckSameMuidTask {

    public enum PndHelloTaskResult {
        SAME_PND,
        DIFFERENT_PND,
        GENERAL_ERROR
    }

    private final BackEndSession mSession;

    /**
     * Overwritten by every retry attempt; null until the first attempt runs.
     */
    private PndHelloRequestTask.PndHelloResult mHelloResult;

    public static PndHelloTaskResult doCheck(final BackEndSession backEndSession) {
        return new CheckSameMuidTask(backEndSession).execute();
    }

    public CheckSameMuidTask(final BackEndSession backEndSession) {
        mSession = backEndSession;
    }

    /**
     * Passes 60 attempts and a 2000 ms back-off to RetryStrategy.
     */
    public PndHelloTaskResult execute() {
        final boolean success =
                retryHelloExecution(60, TimeUnit.SECONDS.toMillis(2));

        return determineHelloSuccess(success);
    }

    /**
     * A usable hello yields SAME_PND or DIFFERENT_PND and is stored in either case; anything else
     * is GENERAL_ERROR and leaves the session untouched. The comparison reads the session MUID
     * before storePndInfo passes the hello's MUID to the session.
     */
    private PndHelloTaskResult determineHelloSuccess(boolean success) {
        PndHelloTaskResult result;
        if (success && helloSuccessfull()) {
            if (isSamePnd()) {
                result = PndHelloTaskResult.SAME_PND;
            } else {
                result = PndHelloTaskResult.DIFFERENT_PND;
            }
        } else {
            result = PndHelloTaskResult.GENERAL_ERROR;
        }
        if (result != PndHelloTaskResult.GENERAL_ERROR) {
            storePndInfo(mHelloResult.hello.get());
        }
        return result;
    }

    private void storePndInfo(PndHello hello) {
        mSession.setPndInfo(hello.getMuid(), hello.getDeviceModel(), hello.getCsl(), hello.getHome2(),
                            hello.getShop(), hello.getSoftwareVersion());
        Logger.v("DeviceInformation: muid = %s, DeviceType = %s, BackEndHost = %s",
                 hello.getMuid(), hello.getDeviceModel(), hello.getCsl());
    }

    /**
     * An interruption counts as failure, so execute reports GENERAL_ERROR.
     */
    private boolean retryHelloExecution(final int maxAttempts, final long backOffTimeMs) {
        try {
            return RetryStrategy.retry(createHelloRetryTask(), maxAttempts, backOffTimeMs);
        } catch (final InterruptedException e) {
            Logger.w("Interrupted while retrying Pnd Hello scneario");
            return false;
        }
    }

    private boolean isSamePnd() {
        return mHelloResult.hello.get().getMuid().equals(mSession.getMuid());
    }

    /**
     * Requires a present hello with a non-null MUID, so that isSamePnd and storePndInfo can call
     * get() and equals on it.
     */
    private boolean helloSuccessfull() {
        return ((mHelloResult != null && mHelloResult.resultCode != null &&
                       mHelloResult.hello.isPresent()) || (mHelloResult.hello.isPresent() &&
                       TaskRequestResultCode.SUCCESS == mHelloResult.resultCode)) && mHelloResult.hello.get().getMuid() !=
                       null;
    }

    private RetryStrategy.RetryTask createHelloRetryTask() {
        return new RetryStrategy.RetryTask() {
            @Override
            public boolean runTask() {
                mHelloResult = PndHelloRequestTask.execute();
                // Only a SUCCESS result code stops the retries.
                return executeWasSuccesful(mHelloResult);
            }

            protected boolean executeWasSuccesful(TaskRequestResult result) {
                return TaskRequestResultCode.SUCCESS.equals(result.getResultCode());
            }
        };
    }
}
