/*
 * Turns one back-end login request into one of three outcomes. execute hands the context, session
 * and credentials to LoginRequestTask, then callSuccessful decides whether the server gave a
 * usable answer and tokensRetrievedByLoginCall decides whether that answer was a login. A usable
 * answer that is not a login also wipes the session's cookies.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import android.content.Context;

import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.datamodel.UserCredentials;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.LoginRequestTask;

import java.net.HttpCookie;
import java.util.ArrayList;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Class for login for Logging into mydrive
 */
public class LoginTask {

    /**
     * Possible results of the login task.
     */
    public enum LoginTaskResult {
        /**
         * Only when the request ended in SUCCESS with HTTP status CREATED.
         */
        LOGGED_IN,
        UNKNOWN_USERNAME_OR_PASSWORD,
        /**
         * Any result code other than SUCCESS, and a VALIDATION_FAILURE that carries no HTTP
         * status.
         */
        SERVICE_UNAVAILABLE
    }


    /**
     * Executes login request task
     * @param context
     * @param credentials
     * @param session
     * @return result of login
     */
    public static LoginTaskResult execute(Context context, UserCredentials credentials, BackEndSession session) {
        Logger.d("getServiceRightsObservable LoginTask");

        TaskRequestResult taskRequestResult = LoginRequestTask.execute(context, session, credentials);

        if (callSuccessful(taskRequestResult)) {
            if (tokensRetrievedByLoginCall(taskRequestResult)) {
                return LoginTaskResult.LOGGED_IN;
            } else {
                // Drops any tokens the session held, and BackEndSession.setCookies also writes the
                // empty list to persistent data.
                session.setCookies(new ArrayList<HttpCookie>());
                return LoginTaskResult.UNKNOWN_USERNAME_OR_PASSWORD;
            }
        } else {
            return LoginTaskResult.SERVICE_UNAVAILABLE;
        }
    }


    private static boolean callSuccessful(TaskRequestResult taskRequestResult) {
        // && binds tighter than ||, so this is SUCCESS, or VALIDATION_FAILURE with a status code.
        // For example, VALIDATION_FAILURE with 401 counts, while CONNECTION_FAILURE does not.
        return TaskRequestResultCode.SUCCESS == taskRequestResult.resultCode ||
                TaskRequestResultCode.VALIDATION_FAILURE == taskRequestResult.resultCode &&
                        taskRequestResult.getHttpStatusCode().isPresent();
    }


    private static boolean tokensRetrievedByLoginCall(TaskRequestResult taskRequestResult) {
        // A SUCCESS with 200 instead of 201 is treated as rejected credentials.
        return TaskRequestResultCode.SUCCESS == taskRequestResult.resultCode &&
                taskRequestResult.getHttpStatusCode().get() == HttpStatusCode.CREATED;
    }

}
