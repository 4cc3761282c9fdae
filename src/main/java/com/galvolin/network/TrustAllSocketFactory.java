/*
 * An SSLSocketFactory backed by its own TLS SSLContext. The context is initialised with one trust
 * manager built from this factory, no key managers, and a fresh SecureRandom. Only the layered
 * createSocket(Socket, String, int, boolean) and the unconnected createSocket() go to the
 * context's factory; the other overloads and the cipher-suite getters return null.
 */
package com.galvolin.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustAllSocketFactory extends SSLSocketFactory{


	  /**
	   * Created when the object is constructed, so getInstance can throw NoSuchAlgorithmException
	   * from the constructor.
	   */
	  SSLContext sslContext = SSLContext.getInstance("TLS");

	  public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	    super();

	    TrustManager tm = new SocketFactoryTrustManager(this);

	    // A null key manager array means the context offers no client certificate.
	    sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
	  }


	  @Override
	  public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
	    // This wraps an already connected socket in TLS, which is how HttpsURLConnection uses a
	    // default factory.
	    return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	  }

	  @Override
	  public Socket createSocket() throws IOException {
	    return sslContext.getSocketFactory().createSocket();
	  }

	@Override
	public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return null;
	}


	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return null;
	}


	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return null;
	}


	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return null;
	}


	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return null;
	}



	}
