/*
 * The HTTP client that actually sends NetworkRequests through HttpURLConnection. The constructor
 * installs process-wide HTTPS defaults, and sendRequest posts the form-encoded parameters and
 * reads the whole reply. It turns the reply or any failure into a Response.Result with a code,
 * where -1 means no network, 2 a timeout, 4 a non-200 status, 5 an I/O error, and otherwise the
 * server's "ret" value. An interrupted request gets no callback at all.
 */
package com.galvolin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlConnectionClient extends NetworkClient {
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) GalvolinController
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		// An active network that is not available counts the same as none.
		return (networkInfo != null) && (networkInfo.isAvailable());
	}

	@Override
	protected void onRequestEnd(NetworkRequest request) {

	}

	

	@Override
	protected void onRequestStart(NetworkRequest request) {

	}

	protected UrlConnectionClient() {
		// These defaults apply to every HttpsURLConnection opened later in the process, not only
		// to this client's. Creating the verifier first loads its class, so it captures the
		// platform verifier before it is replaced.
		HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier());
		HttpsURLConnection.setDefaultSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
	}

	@Override
	protected void sendRequest(NetworkRequest request) {
		Response.Result result;
		// Without a network, nothing is sent and the result is code -1 with no data.
		if (this.isNetworkAvailable()) {
			Debug.i("NetworkClientURLConnectionImpl",
					"---------------Send Http Request---------------");
			Debug.i("NetworkClientURLConnectionImpl",
					"RequestURL : " + request.getRequestAddress());
			try {
				StringBuilder postBuilder = new StringBuilder();
				for (Map.Entry<String, String> pairs : request.getParamMap()
						.entrySet()) {
					postBuilder.append(pairs.getKey());
					postBuilder.append("=");
					// Values are URL-encoded but keys are not; {a:"1 2", b:"x"} becomes
					// "a=1+2&b=x" or "b=x&a=1+2", because HashMap order is not fixed.
					postBuilder.append(URLEncoder.encode(pairs.getValue(),
							"UTF-8"));
					postBuilder.append("&");
				}
				// Removes the trailing "&"; an empty map leaves an empty body.
				if (postBuilder.length() > 0) {
					postBuilder.deleteCharAt(postBuilder.length() - 1);
				}
				URL url = new URL(request.getRequestAddress());
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// Connecting and each read can each wait up to ten seconds before a
				// SocketTimeoutException, which gives code 2.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(10000);
				urlConnection.setRequestMethod(request.getRequestMethod());
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(
						postBuilder.toString().getBytes());
				// Checked after the body is written and again after the status arrives, so an
				// interrupt during the upload or the wait drops the reply without calling the
				// Response.
				if (request.interrupted) {
					return;
				}
				int code = urlConnection.getResponseCode();
				// An error answer's body is in the error stream, which is null when it has none
				InputStream is = code == HttpURLConnection.HTTP_OK ? urlConnection.getInputStream() : urlConnection.getErrorStream();
				if (request.interrupted) {
					return;
				}
				// Used when the body is not JSON or has no "ret" field
				int ret = 6;
				JSONObject jsonOfData = null;
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The read buffer is 1 MiB per call, and the whole body is collected in memory.
				byte buffer[] = new byte[1024 * 1024];
				int len = -1;
				while (is != null && (len = is.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				// Decoded whole, so that a character split between two reads stays intact
				String json = body.toString("UTF-8");
				Debug.i("NetworkClientURLConnectionImpl",
						"---------------Response---------------");
				Debug.i("NetworkClientURLConnectionImpl", "Code : " + code);
				Debug.i("NetworkClientURLConnectionImpl",
						"Json : " + json);
				if (code == HttpURLConnection.HTTP_OK) {
					try {
						JSONObject jsonObject = new JSONObject(
								json);
						// A JSON body without "ret" throws here, so ret keeps 6 and the raw text
						// is wrapped as {"data": body}. A body with ret but no "data" object gives
						// null data.
						ret = jsonObject.getInt("ret");
						jsonOfData = jsonObject.optJSONObject("data");
					} catch (JSONException e) {
						jsonOfData = new JSONObject();
						try {
							jsonOfData.put("data", json);
						} catch (JSONException e2) {
							Debug.i("NetworkClientURLConnectionImpl",
									"_connect throw JsonException");

							Debug.w(e2);
							jsonOfData = null;
						}

					}
					result = new Response.Result(ret, jsonOfData);
				} else {
					// Any status other than 200 gives code 4, and the body is only logged.
					result = new Response.Result(4, null);
				}
			} catch (ProtocolException e) {
				Debug.i("NetworkClientURLConnectionImpl",
						"_connect throw ProtocolException");
				Debug.w(e);
				result = new Response.Result(5, null);
			} catch (SocketTimeoutException e) {
				Debug.i("NetworkClientURLConnectionImpl",
						"_connect throw SocketTimeoutException");
				result = new Response.Result(2, null);
			} catch (IOException e) {
				Debug.i("NetworkClientURLConnectionImpl",
						"_connect throw IOException");
				Debug.w(e);
				result = new Response.Result(5, null);
			}

		} else {
			result = new Response.Result(-1, null);
		}
		// The Response is called on the thread running sendRequest, and only when one is attached
		// and the request was not interrupted meanwhile.
		if ((request.getResponse() != null) && !request.interrupted) {
			request.getResponse().onResponse(result);
		}
	}
}
