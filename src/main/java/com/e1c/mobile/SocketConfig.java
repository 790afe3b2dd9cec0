package com.e1c.mobile;

import javax.net.ssl.SSLSocketFactory;

/**
 * Mutable holder for connection settings; every field starts zero or null.
 */
public final class SocketConfig
{
    public long connectTimeout;
    public long readTimeout;
    public AllowAllHostnameVerifier options;
    public SSLSocketFactory socketFactory;
}
