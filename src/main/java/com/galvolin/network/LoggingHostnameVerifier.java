/*
 * Verifies HTTPS host names by logging each host and then delegating to the platform default
 * verifier captured at class load.
 */
package com.galvolin.network;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoggingHostnameVerifier implements HostnameVerifier {

	// Captured before this verifier is installed as the default
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Each check is logged at info level with the host name and then decided entirely by the
		// delegate.
		Log.i("RestUtilImpl", "Approving certificate for " + hostname);
		return DEFAULT_VERIFIER.verify(hostname, session);
	}

}
