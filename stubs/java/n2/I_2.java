// Stand-in for play-services-ads (its activity starter), which no registry serves.
package n2;

import android.content.Context;
import android.content.Intent;

public final class I_2 {
    public static void o(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
