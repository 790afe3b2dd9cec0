// Stand-in for play-services-ads (the SDK's singletons, here unused by the ad launch), which no
// registry serves.
package k2;

public final class i {
    public static final i A = new i();

    public Object a;
    public Object c;
}
