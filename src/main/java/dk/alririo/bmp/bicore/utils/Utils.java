/*
 * Checks whether the device has a connected network, and builds a TLS socket factory whose trust
 * store holds one certificate read from a raw resource. The connectivity check goes through a
 * lazily created shared instance. The socket factory comes from a static method that needs no
 * instance.
 */
package dk.alririo.bmp.bicore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Connectivity and TLS helpers.
 */
public class Utils {

	private static Utils mInstance;

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static Utils getInstance() {
		if (mInstance == null) {
			mInstance = new Utils();
		}
		return mInstance;
	}

	/**
	 * @return true when the device has a connected network
	 */
	public boolean getInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, so the method
		// returns false instead of failing.
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Socket factory that trusts only the X.509 certificate in the given raw resource.
	 */
	public static SSLSocketFactory getCertifiedSSLSocketFactoryNew(Context context, int certificateResource) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream starts an empty key store; the store must be loaded before
		// setCertificateEntry will accept an entry.
		keyStore.load(null, null);
		InputStream in = context.getResources().openRawResource(certificateResource);
		try {
			Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
			keyStore.setCertificateEntry("server", certificate);
		} finally {
			// The resource stream is closed even when the certificate fails to parse.
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust managers are built from this one-entry store, so server chains are checked
		// only against the certificate stored as "server".
		tmf.init(keyStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// With null key managers no client certificate is offered, and a null random source leaves
		// the default in place.
		sslContext.init(null, tmf.getTrustManagers(), null);
		return sslContext.getSocketFactory();
	}
}
