/*
 * Builds and holds a single OkHttpClient with a persistent cookie jar, fixed timeouts and a
 * default authenticator, and optionally pins it to a certificate socket factory. init builds the
 * client from scratch, and reconfigure rebuilds it only when the security mode or the certificate
 * has changed. The setters derive new clients with newBuilder. A header map guarded by the
 * instance lock is copied onto each request through loadRequestHeaders.
 */
package dk.alririo.bmp.bicore.httpclient;

import android.content.Context;
import android.support.annotation.NonNull;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Class that sets up OkHttp as a general communication tool. Abstract class
 * that is extended by {@link BIHttpClient} to facilitate the use of the
 * single instance implementation.
 */
public abstract class AbstractBIHtttpClient {
	/**
	 * These are mutable statics, so changing them affects every client built afterwards.
	 */
	public static int DEFAULT_CONNECT_TIMEOUT = 60;
	public static int DEFAULT_TIMEOUT = 60;
	
	protected OkHttpClient mHttpClient;
	protected int mTimeout = DEFAULT_TIMEOUT;
	/**
	 * -1 means no certificate, which matches the value init and reconfigure use for plain mode.
	 */
	protected int mCertificate = -1;
	protected boolean mHttpsMode = false;
	protected boolean includeBmpSecurity = false;

	private Map<String, String> headers = new HashMap<String, String>();

	/**
	 * With security on, the certificate comes from BmpApplication. A result of -1 still gives a
	 * plain client.
	 */
	protected void init(Context context, boolean includeBmpSecurity) {
		this.includeBmpSecurity = includeBmpSecurity;
		int certRef = includeBmpSecurity ? BmpApplication.getInstance().getCurrentCertificate() : -1; 
		mTimeout = DEFAULT_TIMEOUT;
		
		// Plain mode: no custom socket factory is set, and mCertificate is left unchanged.
		if (certRef == -1) {
			mHttpClient = getOkHttpClientBuilder(context).build();
			mHttpsMode = false;
		} else {
			// If creating the socket factory throws, the exception is only printed. mHttpClient
			// keeps its previous value, which is null on a first init, and mHttpsMode is
			// unchanged.
			try {
				OkHttpClient.Builder builder = getOkHttpClientBuilder(context)
						.sslSocketFactory(Utils.getCertifiedSSLSocketFactoryNew(context ,certRef));
				
				builder = Tls12SocketFactory.enableTls12OnPreLollipop(builder);		
				mHttpClient = builder.build();
				
				mCertificate = certRef;
				mHttpsMode = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		resetHeaders();
	}

	/**
	 * Unlike the other init, this one leaves the headers, includeBmpSecurity and mCertificate
	 * untouched.
	 */
	protected void init(Context context, SSLSocketFactory socketFactory){	
		mTimeout = DEFAULT_TIMEOUT;
		
		if (socketFactory == null) {
			mHttpClient = getOkHttpClientBuilder(context).build();
			mHttpsMode = false;
		} else {
			try {
				OkHttpClient.Builder builder = getOkHttpClientBuilder(context)
						.sslSocketFactory(socketFactory);	
				
				builder = Tls12SocketFactory.enableTls12OnPreLollipop(builder);
				mHttpClient = builder.build();
				mHttpsMode = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Example: if the client is in HTTPS mode with certificate 3 and the current certificate is
	 * now 5, the mode is the same, so only the socket factory is replaced. If the current
	 * certificate is -1, the mode flips and a full init runs instead.
	 */
	protected void reconfigure(Context context, boolean includeBmpSecurity) {
		this.includeBmpSecurity = includeBmpSecurity;
		int certRef = includeBmpSecurity ? BmpApplication.getInstance().getCurrentCertificate() : -1; 
		
		boolean httpsMode = certRef != -1;
		if (mHttpsMode != httpsMode) {
			// The full init resets the headers itself, which is why this branch returns early.
			init(context, includeBmpSecurity);
			return;
		} else {
			if (mCertificate != certRef) {
				try {
					// newBuilder keeps the existing cookie jar, timeouts and authenticator, and
					// swaps only the socket factory.
					mHttpClient = mHttpClient.newBuilder()
							.sslSocketFactory(Utils.getCertifiedSSLSocketFactoryNew(context, certRef))
							.build();
		
					mCertificate = certRef;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
		resetHeaders();
	}

	/**
	 * A full init later rebuilds from getOkHttpClientBuilder, which installs
	 * DefaultAuthenticatorImpl and replaces this authenticator.
	 */
	public void setAuthenticator(Authenticator authenticator) {
		mHttpClient = mHttpClient.newBuilder().authenticator(authenticator)
				.build();
	}

	@NonNull
	protected OkHttpClient.Builder getOkHttpClientBuilder(Context context) {
		PersistentCookieJar cookieJar = new PersistentCookieJar(
				new SetCookieCache(),
				new SharedPrefsCookiePersistor(context));

		// Each call makes a new cookie jar backed by SharedPreferences. The connect timeout is
		// fixed, while read and write use mTimeout.
		return new OkHttpClient.Builder()
				.cookieJar(cookieJar)
				.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(mTimeout, TimeUnit.SECONDS)
				.writeTimeout(mTimeout, TimeUnit.SECONDS)
				.authenticator(new DefaultAuthenticatorImpl(this, BmpApplication.getInstance()));
	}

	/**
	 * The client is rebuilt only when the value actually changes. A later init sets mTimeout back
	 * to DEFAULT_TIMEOUT.
	 */
	public void setTimeout(int seconds) {
		if (mTimeout != seconds) {
			mTimeout = seconds;
			refreshHttpClientTimeout(mTimeout);
		}
	}

	protected void refreshHttpClientTimeout(int secondsInterval) {
		// Before the first init there is no client, so the value is only stored.
		if (mHttpClient != null) {
			mHttpClient = mHttpClient.newBuilder()
				.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(secondsInterval, TimeUnit.SECONDS)
				.writeTimeout(secondsInterval, TimeUnit.SECONDS)
				.build();
		}
	}

	/**
	 * With security on, the header set is replaced by BmpApplication's headers. Otherwise it is
	 * emptied.
	 */
	protected void resetHeaders() {
		if (includeBmpSecurity) {
			setHeaders(BmpApplication.getInstance().getHTTPHeaders());
		} else {
			clearHeaders();
		}
	}

	/**
	 * The entries are copied, so later changes to the passed map do not affect this client. A null
	 * map just clears the headers.
	 */
	public synchronized void setHeaders(Map<String, String> headers) {
		this.headers.clear();
		if (headers != null)
			this.headers.putAll(headers);
	}

	public synchronized void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public synchronized void removeHeader(String key) {
		headers.remove(key);
	}

	public synchronized void clearHeaders() {
		headers.clear();
	}

	/**
	 * Request.Builder.header replaces any value already set under the same name.
	 */
	protected Request.Builder loadRequestHeaders(Request.Builder builder) {
		for (String header : headers.keySet())
			builder.header(header, headers.get(header));
		return builder;
	}
}
