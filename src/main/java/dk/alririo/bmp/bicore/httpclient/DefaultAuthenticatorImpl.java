/*
 * Lets OkHttp retry a request after an authentication challenge by refreshing the session. When a
 * challenged response arrives, authenticate counts how many responses led up to it, and once that
 * count reaches the retry limit (default 3) it reports the session as expired and returns null, so
 * OkHttp gives up. Otherwise it asks the SessionHandler to refresh. If the refresh works, the
 * client's headers are reset and reloaded onto a copy of the failed request, which OkHttp then
 * sends. If the refresh fails, the session is reported expired and null is returned.
 */
package dk.alririo.bmp.bicore.httpclient;

import dk.alririo.bmp.bicore.log.LogsHandler;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class DefaultAuthenticatorImpl implements Authenticator {
    private AbstractBIHtttpClient htttpClient;
	private SessionHandler sessionHandler;
	private int maxRetryCount;
	private static int DEFAULT_MAX_TRY_COUNT = 3;

	public DefaultAuthenticatorImpl(final AbstractBIHtttpClient htttpClient,
			final SessionHandler sessionHandler) {
		this(htttpClient, sessionHandler, DEFAULT_MAX_TRY_COUNT);
	}

	public DefaultAuthenticatorImpl(final AbstractBIHtttpClient htttpClient,
			final SessionHandler sessionHandler, final int maxRetryCount) {
		this.htttpClient = htttpClient;
		this.sessionHandler = sessionHandler;
		this.maxRetryCount = maxRetryCount;
	}

    /**
     * Counts the response plus every earlier response linked through priorResponse. A first
     * challenge gives 1, and after one retried request it gives 2.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

	@Override
	public Request authenticate(final Route route, final Response response)
			throws IOException {
        LogsHandler.logDevMessage(DefaultAuthenticatorImpl.class.getSimpleName(), "Authenticating for response: " + response);
        LogsHandler.logDevMessage(DefaultAuthenticatorImpl.class.getSimpleName(), "Challenges: " + response.challenges());
        // With the default limit of 3, counts 1 and 2 lead to a refresh and one more try, while
        // the third challenged response stops the chain.
        if (responseCount(response) >= maxRetryCount) {
            LogsHandler.logDevMessage(DefaultAuthenticatorImpl.class.getSimpleName(), "Max retries reached: " + maxRetryCount);
            sessionHandler.onSessionExpired(response.request().url().url(), response.message());
            return null;
        }
		boolean sessionRefreshed = sessionHandler.refreshSession();
		if (sessionRefreshed) {
			htttpClient.resetHeaders();
			return htttpClient.loadRequestHeaders(response.request().newBuilder()).build();
		}
        sessionHandler.onSessionExpired(response.request().url().url(), response.message());
		return null;
	}
}
