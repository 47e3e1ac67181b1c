/*
 * Wraps the socket factory of a TLSv1.2 SSLContext so that every socket it creates has only
 * TLSv1.2 enabled. Each createSocket overload forwards its arguments to the delegate and then
 * passes the new socket to enableTls12, while the cipher suite queries go straight to the
 * delegate. The delegate is built once in the constructor and shared by all calls.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    /**
     * Passing null to init uses the platform's default key managers, trust managers and random
     * source; an unavailable protocol throws NoSuchAlgorithmException to the caller.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, null, null);
        this.delegate = sslContext.getSocketFactory();
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The socket is not connected yet, and its protocols are restricted before any handshake
        // takes place.
        Socket socket = this.delegate.createSocket();
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localAddress, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        Socket socket = this.delegate.createSocket(address, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket; with autoClose true, closing the returned socket
        // also closes the one passed in.
        Socket sslSocket = this.delegate.createSocket(socket, host, port, autoClose);
        enableTls12(sslSocket);
        return sslSocket;
    }

    /**
     * Sockets that are not SSLSockets, and null, are returned untouched. For an SSLSocket the
     * enabled list becomes exactly TLSv1.2, so a newer version is turned off even where supported.
     * setEnabledProtocols throws IllegalArgumentException if the socket does not support the
     * version.
     */
    public static void enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
    }
}
