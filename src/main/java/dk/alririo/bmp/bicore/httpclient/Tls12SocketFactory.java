package dk.alririo.bmp.bicore.httpclient;

import android.os.Build;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * TLS 1.2 exists but is off by default before Lollipop; there the client asks for it explicitly.
 */
public class Tls12SocketFactory {

	public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
		// The range is API 16 up to 21; LOLLIPOP_MR1 itself is excluded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(TlsVersion.TLS_1_2)
					.build();
			// This replaces every connection spec, so only TLS 1.2 with the modern suites is
			// offered and cleartext is refused.
			client.connectionSpecs(Collections.singletonList(cs));
		}
		return client;
	}
}
