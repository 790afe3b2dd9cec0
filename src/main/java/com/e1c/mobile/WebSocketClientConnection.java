/*
 * Bridges a Java-WebSocket client to native code. Every open, message, close and error event is
 * forwarded to a static native method together with the nativePtr handle given at creation. Native
 * code creates instances through connect and later calls send and close; the Keep annotations keep
 * these from being removed or renamed. The lock guards nativePtr, so onClose and onError, which
 * run on the library's threads, skip forwarding once close has cleared the handle.
 */
package com.e1c.mobile;

import androidx.annotation.Keep;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class WebSocketClientConnection
    extends WebSocketClient
{
    @Keep
    private WebSocketClientConnection(URI serverUri, long nativePtr) {
        super(serverUri);
        this.nativePtr = nativePtr;
    }
    
    @Override
    public final void onOpen(ServerHandshake handshakedata)
    {
        NativeOnWebSocketOnOpenEvent(nativePtr);
    }
    @Override
    public final void onMessage(String message)
    {
        NativeOnWebSocketOnMessageEvent(nativePtr, message);
    }
    @Override
    public final void onMessage(ByteBuffer bytes)
    {
        // array() hands over the buffer's whole backing array, whatever its position and limit.
        NativeOnWebSocketOnBinaryMessageEvent(nativePtr, bytes.array());
    }
    @Override
    public final void onClose(int code, String reason, boolean remote)
    {
        synchronized (lock)
        {
            long ptr = this.nativePtr;
            // A zero handle means close has already run, so the native side is not told about a
            // closing it asked for.
            if (ptr != 0)
            {
                NativeOnWebSocketClose(ptr, reason);
            }
        }
    }
    @Override
    public final void onError(Exception ex)
    {
        ex.getMessage();
        synchronized (lock)
        {
            long ptr = this.nativePtr;
            if (ptr != 0)
            {
                NativeOnWebSocketError(ptr, ex.getMessage());
            }
        }
    }
    
    @Keep
    @Override
    public void send(String text) {
        // Sending before the handshake completes is reported as a close, and sending on a dropped
        // connection as an error. Both go to native code instead of throwing to the caller.
        try {
            super.send(text);
        }
        catch (NotYetConnectedException e) {
            NativeOnWebSocketClose(nativePtr, e.getMessage());
        }
        catch (WebsocketNotConnectedException e) {
            NativeOnWebSocketError(nativePtr, e.getMessage());
        }
    }
    
    @Keep
    @Override
    public void send(byte[] data) {
        try {
            super.send(data);
        }
        catch (NotYetConnectedException e) {
            NativeOnWebSocketClose(nativePtr, e.getMessage());
        }
        catch (WebsocketNotConnectedException e) {
            NativeOnWebSocketError(nativePtr, e.getMessage());
        }
    }
    
    @Keep
    public void close() {
        synchronized (lock)
        {
            // The handle is zeroed under the lock before the shutdown below, so the onClose that
            // the shutdown triggers does not call back into native code.
            nativePtr = 0;
        }
        // If the connection is already closed, close only clears the handle and sends nothing.
        WebSocketImpl engine = (WebSocketImpl) getConnection();
        // 1000 is the normal closure status code, sent by WebSocketClient.close once the client has started
        if (engine.getReadyState() != ReadyState.CLOSED)
            super.close();
    }
    
    @Keep
    public static WebSocketClientConnection connect(String url, long nativePtr)
    {
        try {
            // Any failure, from a malformed URI to a TLS setup error, is logged and makes connect
            // return null, so native callers must check for null.
            WebSocketClientConnection client = new WebSocketClientConnection(new URI(url), nativePtr);
            // Disable the connection-lost check and stop its timer
            client.setConnectionLostTimeout(0);
            // Only wss URLs get a custom socket; ws URLs use the library's default socket.
            if (url.startsWith("wss")) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null gives an empty key store, so the factory built from it holds
                // no certificates of its own.
                keyStore.load(null, null);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Replace the first X509 trust manager with the application's own
                for (int i = 0; i < trustManagers.length; i++) {
                    if (trustManagers[i] instanceof X509TrustManager) {
                        trustManagers[i] = new CombinedTrustManager(null, null, true, null);
                        break;
                    }
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                Socket socket = sslContext.getSocketFactory().createSocket();
                // Only TLS 1.1 and 1.2 are enabled, so a server offering only other versions fails
                // the handshake.
                String[] protocols = {"TLSv1.1", "TLSv1.2"};
                ((SSLSocket) socket).setEnabledProtocols(protocols);
                socket.setTcpNoDelay(false);
                client.setSocket(socket);
            }
            // connect starts the connection on a background thread and returns at once; onOpen or
            // onError later report the outcome.
            client.connect();
            return client;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static native void NativeOnWebSocketOnOpenEvent(long nativePtr);
    public static native void NativeOnWebSocketOnMessageEvent(long nativePtr, String message);
    public static native void NativeOnWebSocketOnBinaryMessageEvent(long nativePtr, byte[] bytes);
    public static native void NativeOnWebSocketClose(long nativePtr, String reason);
    public static native void NativeOnWebSocketError(long nativePtr, String message);
    
    /**
     * The handle passed to every native callback. Zero means close has detached it.
     */
    public long nativePtr;
    public final Object lock = new Object();
}
