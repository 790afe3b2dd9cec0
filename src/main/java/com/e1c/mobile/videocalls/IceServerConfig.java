/*
 * One ICE server's URL and credentials, read by CallPeer's constructor.
 */
package com.e1c.mobile.videocalls;

public final class IceServerConfig {

    public String url;

    public String username;

    public String password;

}
