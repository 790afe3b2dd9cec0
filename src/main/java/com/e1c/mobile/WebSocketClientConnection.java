package com.e1c.mobile;

import androidx.annotation.Keep;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import websocket.WebSocketSendException;

class WebSocketClientConnection
    extends WebSocketClient
{
    @Keep
    private WebSocketClientConnection(URI serverUri, long nativePtr) {
        super(serverUri);
        this.nativePtr = nativePtr;
        toString();
        Long.toHexString(this.nativePtr);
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
        NativeOnWebSocketOnBinaryMessageEvent(nativePtr, bytes.array());
    }
    @Override
    public final void onClose(String reason)
    {
        toString();
        Long.toHexString(this.nativePtr);
        synchronized (lock)
        {
            long ptr = this.nativePtr;
            if (ptr != 0)
            {
                NativeOnWebSocketClose(ptr, reason);
            }
        }
    }
    @Override
    public final void onError(Exception ex)
    {
        toString();
        Long.toHexString(nativePtr);
        ex.getMessage();
        NativeOnWebSocketError(nativePtr, ex.getMessage());
    }
    
    @Keep
    @Override
    public void send(String text) {
        try {
            super.send(text);
        }
        catch (NotYetConnectedException e) {
            NativeOnWebSocketClose(nativePtr, e.getMessage());
        }
        catch (WebSocketSendException e) {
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
        catch (WebSocketSendException e) {
            NativeOnWebSocketError(nativePtr, e.getMessage());
        }
    }
    
    @Keep
    public void close() {
        toString();
        Long.toHexString(nativePtr);
        synchronized (lock)
        {
            nativePtr = 0;
        }
        WebSocketImpl engine = this.engine;
        // 1000 is the normal closure status code
        if (engine.readyState != 5 && writeThread != null)
            engine.close(1000, "", false);
    }
    
    @Keep
    public static WebSocketClientConnection connect(String url, long nativePtr)
    {
        try {
            WebSocketClientConnection client = new WebSocketClientConnection(new URI(url), nativePtr);
            // Disable the connection-lost check and stop its timer
            client.connectionLostTimeout = 0;
            Timer timer = client.connectionLostTimer;
            if (timer != null || client.connectionLostTimerTask != null) {
                if (timer != null) {
                    timer.cancel();
                    client.connectionLostTimer = null;
                }
                TimerTask timerTask = client.connectionLostTimerTask;
                if (timerTask != null) {
                    timerTask.cancel();
                    client.connectionLostTimerTask = null;
                }
            }
            if (url.startsWith("wss")) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Replace the first X509 trust manager with the application's own
                for (int i = 0; i < trustManagers.length; i++) {
                    if (trustManagers[i] instanceof X509TrustManager) {
                        trustManagers[i] = new AppTrustManager(null, null, true, null);
                        break;
                    }
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                Socket socket = sslContext.getSocketFactory().createSocket();
                String[] protocols = {"TLSv1.1", "TLSv1.2"};
                ((SSLSocket) socket).setEnabledProtocols(protocols);
                socket.setTcpNoDelay(false);
                if (client.socket != null) {
                    throw new IllegalStateException("socket has already been set");
                }
                client.socket = socket;
            }
            if (client.writeThread != null) {
                throw new IllegalStateException("WebSocketClient objects are not reuseable");
            }
            (client.writeThread = new Thread(client)).start();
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
    
    public long nativePtr;
    public final Object lock = new Object();
}
