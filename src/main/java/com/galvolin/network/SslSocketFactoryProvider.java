/*
 * Gives a TrustAllSocketFactory, or the platform's default HTTPS socket factory if building it
 * throws.
 */
package com.galvolin.network;

import com.galvolin.utils.Debug;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryProvider {

	public static SSLSocketFactory getSocketFactory() {
		try {
			return new TrustAllSocketFactory();
		} catch (Exception e) {
			Debug.e(e);
			return HttpsURLConnection.getDefaultSSLSocketFactory();
		}
	}
}
