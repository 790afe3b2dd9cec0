// Stand-in for the RuStore push SDK (the notification part of a push message), which no registry
// serves: the title and the body that PushNotificationReceiver reads.
package Kd;

public final class a_2 {
    public final String a;
    public final String b;

    public a_2(String title, String body) {
        this.a = title;
        this.b = body;
    }
}
