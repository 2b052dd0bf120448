/*
 * Gets tokens and user ids from an identity provider: logon sends a password grant,
 * refreshAccessToken sends a refresh_token grant, and getUserId sends a GET to the token-info URL
 * with the access token as a query parameter. Each request goes through
 * IamHttpClient.retrieveResponse, which adds Basic client credentials, retries through
 * RetryableOperation and turns HTTP status codes into exceptions. The
 * IdentityProviderResponseParser then turns the response body into an IamToken or a user id. One
 * connection factory, chosen from the access-token URL's scheme alone, serves both URLs.
 */
package com.obsatro.navcloud.common.iam;

import com.obsatro.navcloud.common.HttpURLConnectionFactory;
import com.obsatro.navcloud.common.HttpUrlConnectionSupport;
import com.obsatro.navcloud.common.HttpsURLConnectionFactory;
import com.obsatro.navcloud.common.RetryableOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLSocketFactory;

@ParametersAreNonnullByDefault
public class IamClient {

	/**
	 * 15 seconds each, that is 15000 ms.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(15);
	private static final int DEFAULT_READ_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(15);

	private final URL serverAccessTokenUrl;
	private final URL serverTokenInfoUrl;
	private final IdentityProviderResponseParser responseParser;
	private IamHttpClient httpClient;

	private IamClient(URL serverAccessTokenUrl, URL serverTokenInfoUrl, String clientId,
			String clientSecret, Base64Encoder base64Encoder,
			IdentityProviderResponseParser responseParser, @Nullable SSLSocketFactory sslSocketFactory) {
		this.serverAccessTokenUrl = serverAccessTokenUrl;
		this.serverTokenInfoUrl = serverTokenInfoUrl;
		this.responseParser = responseParser;
		// HTTPS is decided from the access-token URL only; if it is HTTPS, the token-info URL must
		// be HTTPS as well, or HttpsURLConnectionFactory rejects it with IllegalArgumentException.
		this.httpClient = new IamHttpClient(clientId, clientSecret, base64Encoder, sslSocketFactory, HttpsURLConnectionFactory.isSecure(serverAccessTokenUrl));
	}

	public static IamClient create(URL serverAccessTokenUrl, URL serverTokenInfoUrl,
			String clientId, String clientSecret,
			Base64Encoder base64Encoder, IdentityProviderResponseParser responseParser, @Nullable SSLSocketFactory sslSocketFactory) {
		return new IamClient(serverAccessTokenUrl, serverTokenInfoUrl, clientId, clientSecret, base64Encoder, responseParser, sslSocketFactory);
	}

	public IamToken logon(String username, String password) throws IOException,
			BadCredentialException, IamException {
		try {
			// URL-encoding keeps & or = in a credential from splitting the form fields; a password
			// "a&b" is sent as "a%26b".
			String data = String.format("grant_type=password&username=%s&password=%s",
					URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));

			String response = httpClient.retrieveResponse(serverAccessTokenUrl, "POST", data);

			return responseParser.getToken(response);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every JVM, so this mapping is reached only if the
			// encoding lookup itself fails.
			throw new BadCredentialException(e.getMessage());
		}
	}

	public String getUserId(String accessToken) throws IOException, BadCredentialException,
			IamException {
		// The query is joined with "?", so the token-info URL is expected to carry no query of its
		// own; a null token becomes the literal text "null".
		String response = httpClient
				.retrieveResponse(new URL(serverTokenInfoUrl.toString() + "?access_token="
						+ URLEncoder.encode(String.valueOf(accessToken), "UTF-8")), "GET", null);

		return responseParser.getUserId(response);
	}

	public IamToken refreshAccessToken(String refreshToken) throws IOException,
			BadCredentialException, IamException {
		// As in getUserId, String.valueOf sends a null refresh token as the text "null".
		String data = String.format("grant_type=refresh_token&refresh_token=%s",
				URLEncoder.encode(String.valueOf(refreshToken), "UTF-8"));

		String response = httpClient.retrieveResponse(serverAccessTokenUrl, "POST", data);
		return responseParser.getToken(response);
	}

    /**
     * Simple client to fetch responses from IAM.
     */
    public static class IamHttpClient {
        /**
         * Base interval in milliseconds. With three tries, the formula in RetryableOperation
         * sleeps 0 ms before the second attempt and 5000 ms before the third.
         */
        private static final int REFRESH_RETRY_BACKOFF_INTERVAL = 5000;
        private final String clientId;
        private final String clientSecret;
        private final Base64Encoder base64Encoder;
        private final HttpURLConnectionFactory connectionFactory;

        /**
         * Creates a new IAM HTTP client instance.
         * @param clientId Client identifier, must not be {@code null}.
         * @param clientSecret Client identifier secret, must not be {@code null}.
         * @param base64Encoder Base-64 encoder implementation to use.
         * @param sslSocketFactory SSL socket factory to use, not required if the connection is not secure.
         * @param isSecureConnection A flag indicating if the connection is secure.
         */
        public IamHttpClient(String clientId, String clientSecret, Base64Encoder base64Encoder,
				@Nullable SSLSocketFactory sslSocketFactory, boolean isSecureConnection) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.base64Encoder = base64Encoder;

            // The socket factory is needed only for HTTPS and is ignored otherwise.
            if (isSecureConnection) {
                if (sslSocketFactory == null) {
					throw new IllegalArgumentException("A SSLSocketFactory must be passed for secure endpoints");
				}
                this.connectionFactory = new HttpsURLConnectionFactory(sslSocketFactory);
			} else {
                this.connectionFactory = HttpURLConnectionFactory.INSTANCE;
			}
		}

        public String retrieveResponse(final URL url, final String methodType, @Nullable final String data)
                throws IOException, BadCredentialException, IamException {

			// retry the IAM operation on certain exceptions
			RetryableOperation<String> retryableOperation = RetryableOperation.<String>create(new Callable<String>() {

				// Each attempt opens and closes its own connection, so a retry never reuses a
				// failed one.
				@Override
				public String call() throws Exception {
					HttpURLConnection con = null;
					OutputStream os = null;
					try {
						con = connectionFactory.createConnection(url);
						con.setRequestMethod(methodType);
						if (data != null) {
							// Only requests with a body enable output; the token-info GET passes
							// null and sends none.
							con.setDoOutput(true);
						}
						con.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
						con.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
						// Headers must be set before getOutputStream starts the request, because
						// HttpURLConnection rejects request properties once it is connected.
						setHeaders(con);

						if (data != null) {
							os = con.getOutputStream();
							os.write(data.getBytes("UTF-8"));
						}

						int responseCode = HttpUrlConnectionSupport.retrieveResponseCode(con);
						switch (responseCode){
							case HttpURLConnection.HTTP_OK:
								return urlConnectionToString(con);
							// For 400 and 401 the error body, when it can be read, is added to the
							// message; otherwise a fixed message is used.
							case HttpURLConnection.HTTP_BAD_REQUEST:
								try {
									String responseString = urlConnectionToString(con, true);
									throw new BadCredentialException(
												"Wrong credentials are provided: " + responseString);
								} catch (IOException e){
									throw new BadCredentialException("Wrong credentials are provided");
								}
							case HttpURLConnection.HTTP_UNAUTHORIZED:
								try {
									String responseString = urlConnectionToString(con, true);
									throw new BadCredentialException("Access Denied: " + responseString);
								} catch (IOException e){
									throw new BadCredentialException("Access Denied. Cannot get message.");
								}
							// 500 and 503 become IamException carrying the status, which the retry
							// list covers.
							case HttpURLConnection.HTTP_INTERNAL_ERROR:
							case HttpURLConnection.HTTP_UNAVAILABLE:
								throw new IamException("Internal server error", responseCode);
							// Any other status, including redirects and success codes other than
							// 200, is reported with its code.
							default:
								throw new IamException("Unexpected response received", responseCode);
						}
					} finally {
						if (con != null) {
							con.disconnect();
							if (os != null) {
								os.close();
							}
						}
					}
				}
			}).withExponentialBackoff(REFRESH_RETRY_BACKOFF_INTERVAL);

			try {
				// IamException and IOException, subclasses included, are retried.
				// BadCredentialException ends the call at once, since repeating bad credentials
				// cannot succeed.
				return retryableOperation.retry(3, IamException.class, IOException.class);
			} catch (IamException exception) {
				throw exception;
			} catch (IOException exception){
				throw exception;
			} catch (BadCredentialException exception) {
				throw exception;
			} catch (Exception e) {
				// any other exception is unexpected here
				throw new RuntimeException(e);
			}
		}

        private void setHeaders(HttpURLConnection con) throws IOException {
			// Sends Basic auth over the UTF-8 bytes of "clientId:clientSecret"; for id "app" and
			// secret "s" the encoded text is "app:s".
			con.setRequestProperty(
					"Authorization",
					String.format("Basic %s", base64Encoder.encode(String.format("%s:%s", clientId,
							clientSecret).getBytes("UTF-8"))));

			con.setRequestProperty("ContentType", "application/x-www-form-urlencoded");
			con.setRequestProperty("Accept", "application/json");
		}

        protected String urlConnectionToString(HttpURLConnection urlConnection)
				throws IOException {
			return urlConnectionToString(urlConnection, false);
		}

        protected String urlConnectionToString(HttpURLConnection urlConnection, boolean useErrorStream)
				throws IOException {

			// Without an error body this throws IOException, which the 400 and 401 branches catch
			// in order to use their fixed messages.
			if (useErrorStream && urlConnection.getErrorStream() == null) {
				throw new IOException("No error body received");
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						useErrorStream ? urlConnection.getErrorStream() : urlConnection.getInputStream(),
						"UTF-8"));

				StringBuilder sb = new StringBuilder();

				String line;
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line with no separators.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				return sb.toString();
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}
}
