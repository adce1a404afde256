package dk.alririo.bmp.bicore.httpclient;

import java.net.URL;

/**
 * Handles the session of the HTTP client: refreshes it on a 401, or reports it expired.
 */
public interface SessionHandler {

	/**
	 * Returns true when a new session was obtained, so the request can be repeated.
	 */
	boolean refreshSession();

	void onSessionExpired(URL url, String statusMessage);
}
