/*
 * A mutable holder for one connection's token and server, tagged by a fixed kind and flag.
 */
package helpers;

/**
 * Holds the credentials of one connection: its token and its server. Kind and flag tell the
 * holders apart; the callers read only token and server.
 */
public final class ClientHealthCheck {
    public final int kind;
    public final boolean flag;
    /**
     * Stays null until a caller sets it.
     */
    public String token;
    public String server;

    public ClientHealthCheck(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
