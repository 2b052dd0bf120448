/*
 * Decodes server responses through frame crypto built from a MAC key and an encryption key, while
 * request bodies go out as plain bytes. All response handlers it returns, JSON and streaming,
 * share one FrameCryptoSupport.Factory made in the constructor. Callers learn the frame format
 * through an extra Accept value. Both processRequest overloads refuse to run, so request handling
 * must not be routed through this handler.
 */
package com.obsatro.navcloud.client.security;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.obsatro.navcloud.client.FrameResponseHandler;
import com.obsatro.navcloud.client.JsonResponseHandler;
import com.obsatro.navcloud.client.SecureStreamResponseHandler;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.http.HttpClient;

import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;

/**
 * This handler adjusts the behaviour of AuthenticationHandler in such way that the responses
 * are encrypted and the requests are not.
 */
class SemiAuthenticationHandler extends AuthenticationHandler {
	
	/**
	 * Built once per handler and shared by every response handler it returns.
	 */
	private FrameCryptoSupport.Factory frameCryptoFactory;

	SemiAuthenticationHandler(SecretKey macKey, SecretKey encryptionKey) {
		super(true, null);
		// The factory takes the encryption key first and the MAC key second, the reverse of this
		// constructor's parameter order.
		this.frameCryptoFactory = new FrameCryptoSupport.Factory(encryptionKey, macKey);
	}

	/**
	 * Every call throws UnsupportedOperationException, whatever the arguments.
	 */
	@Override
	public HttpClient.ClientParameters processRequest(@Nullable byte[] body, String method, URI uri, @Nullable String contentType) {
		throw new UnsupportedOperationException("processRequest method shouldn't be called on the SemiAuthenticationHandler");
	}
	
	@Override
	public Map<String, String> processRequest(String method, URI uri, String contentType) {
		throw new UnsupportedOperationException("processRequest method shouldn't be called on the SemiAuthenticationHandler");
	}

	@Override
	public List<String> getExtraAcceptHeaderValues() {
		// A new one-element list is built on each call, holding only the frame media type.
		return Lists.newArrayList(FrameResponseHandler.FRAME.toString());
	}

	@Override
	public JsonResponseHandler getResponseHandler(Gson gson) {
		return new FrameResponseHandler(frameCryptoFactory, gson);
	}

	@Override
	public StreamResponseHandler getResponseHandler(Gson gson, StreamResponseHandler.StreamCallback listener) {
		return new SecureStreamResponseHandler(frameCryptoFactory, gson, listener);
	}

	@Override
	public OutputStream convertOutputStream(OutputStream os) {
		// The stream is returned unchanged, so request bodies are written without encryption.
		return os;
	}

}
