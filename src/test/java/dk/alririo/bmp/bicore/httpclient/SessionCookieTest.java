package dk.alririo.bmp.bicore.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each client builds its own cookie jar; a new one must still send the session cookie that an
 * earlier one received, to that host only, and drop cookies that have expired.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCookieTest {

	private static class Client extends AbstractBIHtttpClient {
	}

	private static CookieJar newClientCookieJar() {
		return new Client().getOkHttpClientBuilder(RuntimeEnvironment.getApplication()).build().cookieJar();
	}

	@Test
	public void newClientSendsStoredSessionCookieToItsHostOnly() {
		HttpUrl login = HttpUrl.parse("http://localhost:8080/WeatherNews/rest/Login/AuthenticateWNI");
		newClientCookieJar().saveFromResponse(login, Arrays.asList(
				Cookie.parse(login, "JSESSIONID=abc; Path=/WeatherNews; HttpOnly"),
				Cookie.parse(login, "old=1; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")));

		List<Cookie> sent = newClientCookieJar().loadForRequest(
				HttpUrl.parse("http://localhost:8080/WeatherNews/rest/Catalog/Sync"));
		assertEquals(1, sent.size());
		assertEquals("JSESSIONID=abc", sent.get(0).name() + "=" + sent.get(0).value());
		assertTrue(newClientCookieJar().loadForRequest(
				HttpUrl.parse("http://otherhost:8080/WeatherNews/rest/Catalog/Sync")).isEmpty());
	}
}
