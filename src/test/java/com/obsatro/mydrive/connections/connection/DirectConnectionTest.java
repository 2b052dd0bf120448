/*
 * Checks that DirectConnection.execute returns the whole body of a reply that a local
 * MockWebServer sends in small chunks.
 */
package com.obsatro.mydrive.connections.connection;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A reply read over a plain HTTP connection, from a local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectConnectionTest {

    @Test
    public void aChunkedReplyKeepsItsWholeBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The 23-character body goes out in 8-byte chunks, which makes three chunks (8 + 8 +
            // 7). The reply must join them, newline included.
            server.enqueue(new MockResponse().setChunkedBody("{\"state\":1}\n{\"state\":2}", 8));
            server.start();
            HttpRequest request = new HttpRequest();
            request.url = server.url("/status").url();
            request.method = HttpMethod.GET;

            // get() blocks until the request has completed.
            HttpReply reply = new DirectConnection().execute(request).get();

            assertEquals("{\"state\":1}\n{\"state\":2}", reply.getData().get());
        }
    }
}
