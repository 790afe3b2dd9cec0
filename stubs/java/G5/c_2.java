// Stand-in for the RuStore push SDK (a received push message), which no registry serves: its id,
// its data and its notification part (null when the push has none), as PushNotificationReceiver
// reads them.
package G5;

import java.util.Map;

import Kd.a_2;

public final class c_2 {
    public final String a;
    public final Map<String, String> b;
    public final a_2 c;

    public c_2(String messageId, Map<String, String> data, a_2 notification) {
        this.a = messageId;
        this.b = data;
        this.c = notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage(messageId=" + a + ", data=" + b + ")";
    }
}
