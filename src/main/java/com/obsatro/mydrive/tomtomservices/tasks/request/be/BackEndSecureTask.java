package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.DirectSslConnection;
import com.obsatro.mydrive.connections.tasks.request.RestTask;

import java.security.cert.Certificate;

/**
 * A REST task against the services back end over TLS, trusting the given certificate.
 */
public abstract class BackEndSecureTask extends RestTask {

    protected BackEndSecureTask(final Certificate certificate) {
        super(new DirectSslConnection(certificate));
    }

    protected BackEndSecureTask(final AbstractHttpConnection connection) {
        super(connection);
    }
}
