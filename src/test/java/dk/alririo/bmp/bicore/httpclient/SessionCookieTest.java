/*
 * Checks the HTTP client's cookie handling and connection release under Robolectric. The first
 * test saves cookies through one client's cookie jar and reads them back through separate, newly
 * built jars, so what it asserts must come from storage those jars share. The second starts a
 * PortServer on its default port, makes a download that the server refuses with 409, and then
 * checks that every pooled connection is idle. The server is stopped in a finally block so a
 * failed assertion does not leave it running for later tests.
 */
package dk.alririo.bmp.bicore.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import dk.alririo.bmp.bicore.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import portserver.PortServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each client builds its own cookie jar; a new one must still send the session cookie that an
 * earlier one received, to that host only, and drop cookies that have expired. A refused request
 * gives its connection back to the client's pool.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCookieTest {

	/**
	 * Concrete subclass with nothing added; it exists only so the abstract client can be
	 * instantiated to reach its builder.
	 */
	private static class Client extends AbstractBIHtttpClient {
	}

	/**
	 * Builds a whole OkHttp client on each call and returns only its cookie jar, so every call
	 * gives a different jar object.
	 */
	private static CookieJar newClientCookieJar() {
		return new Client().getOkHttpClientBuilder(RuntimeEnvironment.getApplication()).build().cookieJar();
	}

	@Test
	public void newClientSendsStoredSessionCookieToItsHostOnly() {
		HttpUrl login = HttpUrl.parse("http://localhost:8080/WeatherNews/rest/Login/AuthenticateWNI");
		// The second cookie expired in 1970, so it must be dropped on save or filtered on load.
		newClientCookieJar().saveFromResponse(login, Arrays.asList(
				Cookie.parse(login, "JSESSIONID=abc; Path=/WeatherNews; HttpOnly"),
				Cookie.parse(login, "old=1; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")));

		// The sync path lies under /WeatherNews, so JSESSIONID matches by path; old=1 with Path=/
		// would match too, so only its expiry keeps the result at one cookie.
		List<Cookie> sent = newClientCookieJar().loadForRequest(
				HttpUrl.parse("http://localhost:8080/WeatherNews/rest/Catalog/Sync"));
		assertEquals(1, sent.size());
		assertEquals("JSESSIONID=abc", sent.get(0).name() + "=" + sent.get(0).value());
		// Same port and path on another host must get nothing, because cookies are tied to the
		// host that set them.
		assertTrue(newClientCookieJar().loadForRequest(
				HttpUrl.parse("http://otherhost:8080/WeatherNews/rest/Catalog/Sync")).isEmpty());
	}

	@Test
	public void refusedDownloadGivesItsConnectionBackToThePool() throws Exception {
		PortServer server = PortServer.start(PortServer.DEFAULT_PORT);
		try {
			Context context = RuntimeEnvironment.getApplication();
			BIHttpClient client = BIHttpClient.getInstance(context, true);
			try {
				client.getData(context.getString(R.string.running_instance) + "/login", File.createTempFile("media", ".png"));
				// Reached only if getData returned normally instead of throwing for the refused
				// request.
				fail();
			} catch (HTTPException e) {
				assertEquals(409, e.getErrorCode());
			}
			ConnectionPool pool = client.mHttpClient.connectionPool();
			// Equal counts mean no connection is still held by an open response body; an unclosed
			// 409 response would leave one connection counted but not idle.
			assertEquals(pool.connectionCount(), pool.idleConnectionCount());
		} finally {
			server.stop();
		}
	}
}
