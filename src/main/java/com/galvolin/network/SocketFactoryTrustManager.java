/*
 * An X509TrustManager whose client and server checks return without throwing for any chain, and
 * which reports no accepted issuers.
 */
package com.galvolin.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts every certificate, for the TrustAllSocketFactory. */
public class SocketFactoryTrustManager implements X509TrustManager {

	public SocketFactoryTrustManager(TrustAllSocketFactory factory) {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
