/*
 * Sends an association request carrying the given muid and session cookies, then maps the HTTP
 * outcome to a three-valued result.
 */
package com.obsatro.mydrive.pndconnection.tasks;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndAssocRequestTask;

import java.net.HttpCookie;
import java.util.List;

public class LetPndAssociateTask {

    public static LetPndAssociateResult execute(String muid, List<HttpCookie> assocRequestCookies) {
        final TaskRequestResult result = PndAssocRequestTask.execute(muid, assocRequestCookies);
        // A failed request or a missing status code falls through to GENERAL_ERROR. Otherwise 201
        // CREATED means SUCCESS, 403 FORBIDDEN is reported as BUSINESSRULE_VIOLATION, and any
        // other status is GENERAL_ERROR.
        if (result.resultCode == TaskRequestResultCode.SUCCESS && result.httpStatusCode.isPresent()) {
            switch (result.httpStatusCode.get()) {
                case CREATED:
                    return LetPndAssociateResult.SUCCESS;
                case FORBIDDEN:
                    return LetPndAssociateResult.BUSINESSRULE_VIOLATION;
                default:
                    return LetPndAssociateResult.GENERAL_ERROR;
            }
        }
        return LetPndAssociateResult.GENERAL_ERROR;
    }


    public static enum LetPndAssociateResult {
        SUCCESS,
        BUSINESSRULE_VIOLATION,
        GENERAL_ERROR
    }

}
