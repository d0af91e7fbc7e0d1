/*
 * Supplies the TLS socket factory that ApiClient registers for the https scheme on port 443.
 * createDefault builds it over an empty KeyStore of the default type. Both createSocket overrides
 * take their sockets from an SSLContext initialised with the platform's default key and trust
 * managers. The layered createSocket checks the host name with the inherited verifier and closes
 * the socket before it rethrows a failed check.
 */
package com.brimemex.dc.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * getInstance throws NoSuchAlgorithmException if the platform lacks TLS, which the constructor
	 * declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// 使用系统默认的证书信任管理器
		sslContext.init(null, null, null);
	}

	public static SSLSocketFactory createDefault() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// load(null, null) initialises the store empty before it is handed to the superclass
			// constructor.
			trustStore.load(null, null);

			return new TlsSocketFactory(trustStore);
		} catch (Exception ex) {
			ex.getMessage();
		}
		// Reached only when creating the store or the factory throws.
		return null;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		try {
			getHostnameVerifier().verify(host, sslSocket);
		} catch (IOException iox) {
			try {
				sslSocket.close();
			} catch (Exception x) {
			}
			throw iox;
		}
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
