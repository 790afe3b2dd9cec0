package com.e1c.mobile;

import javax.net.ssl.SSLSocketFactory;

/**
 * A cached SSL setup of HTTPConnectionImpl: when it was last used, the native handle of the request
 * that uses it, its hostname verifier and socket factory; every field starts zero or null.
 */
public final class SocketConfig
{
    public long lastUsed;
    public long nativeHandle;
    public PlatformHostnameVerifier hostnameVerifier;
    public SSLSocketFactory socketFactory;
}
